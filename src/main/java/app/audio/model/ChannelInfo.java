package app.audio.model;

public class ChannelInfo
{
  public String name;
  public int type;
  public String url;
  
  /**
   * Argument order is name, url, type, which differs from the field order.
   */
  public ChannelInfo(String paramString1, String paramString2, int paramInt)
  {
    this.name = paramString1;
    this.url = paramString2;
    this.type = paramInt;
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
