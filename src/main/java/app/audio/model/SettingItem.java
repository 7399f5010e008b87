package app.audio.model;

public class SettingItem
{
  public String key;
  public String summary;
  public int type;
  public String value;
  
  /**
   * Argument order is key, value, summary, type. Afterwards only value changes, through its
   * setter.
   */
  public SettingItem(String paramString1, String paramString2, String paramString3, int paramInt)
  {
    this.key = paramString1;
    this.value = paramString2;
    this.summary = paramString3;
    this.type = paramInt;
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
  
  public void setValue(String paramString)
  {
    this.value = paramString;
  }

  // The rows' icon is passed as the type and their title as the key.

  public int getIconRes()
  {
    return this.type;
  }

  public String getTitle()
  {
    return this.key;
  }
}
