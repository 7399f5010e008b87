/*
 * Holds a text label with a width and a height; height has no getter and is read through its
 * public field.
 */
package app.audio.model;

public class SizedLabel
{
  public int width;
  public int height;
  public String text;
  
  public SizedLabel(int width, int height, String text)
  {
    this.width = width;
    this.height = height;
    this.text = text;
  }
  
  public String getText()
  {
    return this.text;
  }
  
  public int getWidth()
  {
    return this.width;
  }
}
