/*
 * Holds one settings row: a key, its current value, a summary and an integer type. Only value has
 * a setter, though every field is public.
 */
package app.audio.model;

public class SettingItem
{
  public String key;
  public String summary;
  public int type;
  public String value;
  
  public SettingItem(String key, String value, String summary, int type)
  {
    this.key = key;
    this.value = value;
    this.summary = summary;
    this.type = type;
  }
  
  public String getKey()
  {
    return this.key;
  }
  
  public String getSummary()
  {
    return this.summary;
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }

  // The rows' icon is passed as the type and their title as the key.

  public int getIconRes()
  {
    // This returns the same number as getType, so a row's icon and its type are one value and
    // cannot differ.
    return this.type;
  }

  /**
   * This returns the same string as getKey.
   */
  public String getTitle()
  {
    return this.key;
  }
}
