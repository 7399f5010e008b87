package app.audio.model;

import android.view.View;

/**
 * title and description start empty rather than null. A screenshot row (id, name, path) is read
 * as index, title and label: the label is the path, the name of its shared element.
 */
public class NoteInfo
{
  public String description = "";
  public int index;
  public String label;
  public boolean selected = false;
  public String title = "";
  public View view;
  public int id;
  public String name;
  public String path;
  public String timestamp;
  
  public NoteInfo() {}
  
  /**
   * Binds the row view. The other fields keep their defaults.
   */
  public NoteInfo(View paramView)
  {
    setView(paramView);
  }
  
  public View getView()
  {
    return this.view;
  }
  
  public int getIndex()
  {
    return this.index;
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public boolean isSelected()
  {
    return this.selected;
  }
  
  public void setView(View paramView)
  {
    this.view = paramView;
  }
  
  public void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }
  
  public void setIndex(int paramInt)
  {
    this.index = paramInt;
  }
  
  public void setTitle(String paramString)
  {
    this.title = paramString;
  }
  
  public void setDescription(String paramString)
  {
    this.description = paramString;
  }
  
  public void setLabel(String paramString)
  {
    this.label = paramString;
  }

  public void setId(int paramInt)
  {
    this.id = paramInt;
    this.index = paramInt;
  }

  public void setName(String paramString)
  {
    this.name = paramString;
    this.title = paramString;
  }

  public void setPath(String paramString)
  {
    this.path = paramString;
    this.label = paramString;
  }

  public String getPath()
  {
    return this.path;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setTimestamp(String paramString)
  {
    this.timestamp = paramString;
  }
}
