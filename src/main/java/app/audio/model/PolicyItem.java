/*
 * Holds a title and content tagged with an integer type; because the class is Serializable, all
 * three fields are written when an instance is serialized.
 */
package app.audio.model;

import java.io.Serializable;

public class PolicyItem
  implements Serializable
{
  public String content;
  public String title;
  public int type;
  
  public PolicyItem(int type, String title, String content)
  {
    this.type = type;
    this.title = title;
    this.content = content;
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
