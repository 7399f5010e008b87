/*
 * Holds one list row with an optional bound View and a selection flag, filled either directly or
 * through the screenshot-row setters.
 */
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
  
  public NoteInfo(View view)
  {
    setView(view);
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
  
  public void setView(View view)
  {
    this.view = view;
  }
  
  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
  
  public void setIndex(int index)
  {
    this.index = index;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }

  /**
   * The id is also copied into index, so a row filled through setId reports it from getIndex. A
   * later setIndex changes only index and leaves id as it was.
   */
  public void setId(int id)
  {
    this.id = id;
    this.index = id;
  }

  /**
   * The name is mirrored into title, so getTitle returns it. Passing null makes title null even
   * though it starts empty.
   */
  public void setName(String name)
  {
    this.name = name;
    this.title = name;
  }

  /**
   * Both path and label are set here. A later setLabel changes only label, so getPath and getLabel
   * can then return different strings.
   */
  public void setPath(String path)
  {
    this.path = path;
    this.label = path;
  }

  public String getPath()
  {
    return this.path;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setTimestamp(String timestamp)
  {
    this.timestamp = timestamp;
  }
}
