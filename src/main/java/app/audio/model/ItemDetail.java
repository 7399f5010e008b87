/*
 * A plain record of title, subtitle, description and count; count starts at zero and the strings
 * stay null until they are assigned.
 */
package app.audio.model;

public class ItemDetail
{
  public int count = 0;
  public String description;
  public String subtitle;
  public String title;
  
  public ItemDetail() {}
  
  public String getTitle()
  {
    return this.title;
  }
  
  public int getCount()
  {
    return this.count;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public String getSubtitle()
  {
    return this.subtitle;
  }
}
