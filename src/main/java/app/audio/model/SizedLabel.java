package app.audio.model;

/**
 * height is set only by the constructor and has no getter.
 */
public class SizedLabel
{
  public int width;
  public int height;
  public String text;
  
  public SizedLabel(int paramInt1, int paramInt2, String paramString)
  {
    this.width = paramInt1;
    this.height = paramInt2;
    this.text = paramString;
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
