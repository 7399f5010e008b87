/*
 * Describes one language choice by its list index, display name, code and selected flag.
 */
package app.audio.model;

public class LanguageItem
{
  public String code;
  public int index;
  public String name;
  public boolean selected;
  
  public LanguageItem(int index, String name, String code, boolean selected)
  {
    this.index = index;
    this.name = name;
    this.code = code;
    this.selected = selected;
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
  
  /**
   * This touches only this item, so any other item that was selected keeps its own flag.
   */
  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
}
