package app.audio.model;

public class LanguageItem
{
  public String code;
  public int index;
  public String name;
  public boolean selected;
  
  /**
   * Argument order is index, name, code, selected. Only selected can change afterwards, through
   * its setter.
   */
  public LanguageItem(int paramInt, String paramString1, String paramString2, boolean paramBoolean)
  {
    this.index = paramInt;
    this.name = paramString1;
    this.code = paramString2;
    this.selected = paramBoolean;
  }
  
  public String getCode()
  {
    return this.code;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public boolean isSelected()
  {
    return this.selected;
  }
  
  public void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }
}
