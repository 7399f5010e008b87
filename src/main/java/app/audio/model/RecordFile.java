package app.audio.model;

import android.view.View;

/**
 * path and title start empty rather than null. date, name, size and url start null, and url has no
 * getter. size and date are held as text, not numbers.
 */
public class RecordFile
{
  public String date;
  public int index;
  public String name;
  public String path = "";
  public boolean selected = false;
  public String size;
  public String title = "";
  public String url;
  public View view;
  public int id;
  public String wh;
  public String duration;
  public String timestamp;
  
  public RecordFile() {}
  
  /**
   * Binds the view. The other fields keep their defaults.
   */
  public RecordFile(View paramView)
  {
    setView(paramView);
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
  
  public void setView(View paramView)
  {
    this.view = paramView;
  }
  
  public void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }
  
  public void setDate(String paramString)
  {
    this.date = paramString;
  }
  
  public void setIndex(int paramInt)
  {
    this.index = paramInt;
  }
  
  public void setTitle(String paramString)
  {
    this.title = paramString;
  }
  
  public void setPath(String paramString)
  {
    this.path = paramString;
  }
  
  public void setName(String paramString)
  {
    this.name = paramString;
  }
  
  public void setUrl(String paramString)
  {
    this.url = paramString;
  }
  
  public void setSize(String paramString)
  {
    this.size = paramString;
  }

  public void setId(int paramInt)
  {
    this.id = paramInt;
  }

  public void setWh(String paramString)
  {
    this.wh = paramString;
  }

  public void setDuration(String paramString)
  {
    this.duration = paramString;
  }

  public void setTimestamp(String paramString)
  {
    this.timestamp = paramString;
  }
}
