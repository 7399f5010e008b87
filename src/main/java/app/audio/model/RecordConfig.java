package app.audio.model;

/**
 * bitrate, fps and width have setters but no getters. Ints stay 0 and strings stay null until set.
 */
public class RecordConfig
{
  public int bitrate;
  public int fps;
  public int height;
  public String path;
  public String title;
  public String url;
  public int width;
  public int isSee;
  public int uid;
  public int nid;
  public int type;
  
  public int getHeight()
  {
    return this.height;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public void setBitrate(int paramInt)
  {
    this.bitrate = paramInt;
  }
  
  public void setFps(int paramInt)
  {
    this.fps = paramInt;
  }
  
  public void setHeight(int paramInt)
  {
    this.height = paramInt;
  }
  
  public void setPath(String paramString)
  {
    this.path = paramString;
  }
  
  public void setTitle(String paramString)
  {
    this.title = paramString;
  }
  
  public void setUrl(String paramString)
  {
    this.url = paramString;
  }
  
  public void setWidth(int paramInt)
  {
    this.width = paramInt;
  }

  public void setIsSee(int paramInt)
  {
    this.isSee = paramInt;
  }

  public void setUid(int paramInt)
  {
    this.uid = paramInt;
  }

  public void setNid(int paramInt)
  {
    this.nid = paramInt;
  }

  public void setType(int paramInt)
  {
    this.type = paramInt;
  }

  // A notice's createAt, title and content are shown as url, title and path.

  public void setContent(String paramString)
  {
    this.path = paramString;
  }

  public void setCreateAt(String paramString)
  {
    this.url = paramString;
  }
}
