/*
 * Holds a channel's name, URL and integer type; the constructor takes the URL before the type,
 * unlike the field order.
 */
package app.audio.model;

public class ChannelInfo
{
  public String name;
  public int type;
  public String url;
  
  public ChannelInfo(String name, String url, int type)
  {
    this.name = name;
    this.url = url;
    this.type = type;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public String getUrl()
  {
    return this.url;
  }
}
