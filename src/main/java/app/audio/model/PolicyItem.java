package app.audio.model;

import java.io.Serializable;

/**
 * Serializable, so it can travel in an Intent or Bundle. Argument order is type, title, content.
 */
public class PolicyItem
  implements Serializable
{
  public String content;
  public String title;
  public int type;
  
  public PolicyItem(int paramInt, String paramString1, String paramString2)
  {
    this.type = paramInt;
    this.title = paramString1;
    this.content = paramString2;
  }
  
  public String getContent()
  {
    return this.content;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public String getTitle()
  {
    return this.title;
  }
}
