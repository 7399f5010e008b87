/*
 * Describes one recorded file in a list: its name, title, path, URL, size, date, duration and wh
 * as strings, with an optional bound View and a selection flag.
 */
package app.audio.model;

import android.view.View;

public class RecordFile
{
  public String date;
  public int index;
  public String name;
  /**
   * path starts empty rather than null, so getPath returns a string even before setPath is called.
   */
  public String path = "";
  public boolean selected = false;
  public String size;
  /**
   * title starts empty for the same reason as path; the other string fields start null.
   */
  public String title = "";
  public String url;
  public View view;
  /**
   * id is kept apart from index, because setId does not touch index, so the two can differ.
   */
  public int id;
  public String wh;
  public String duration;
  public String timestamp;
  
  public RecordFile() {}
  
  /**
   * This binds the row's View only. Every other field keeps its default: empty path and title,
   * false selection and zero index.
   */
  public RecordFile(View view)
  {
    setView(view);
  }
  
  public View getView()
  {
    return this.view;
  }
  
  public String getDate()
  {
    return this.date;
  }
  
  public int getIndex()
  {
    return this.index;
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getSize()
  {
    return this.size;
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
  
  public void setDate(String date)
  {
    this.date = date;
  }
  
  public void setIndex(int index)
  {
    this.index = index;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public void setSize(String size)
  {
    this.size = size;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setWh(String wh)
  {
    this.wh = wh;
  }

  public void setDuration(String duration)
  {
    this.duration = duration;
  }

  public void setTimestamp(String timestamp)
  {
    this.timestamp = timestamp;
  }
}
