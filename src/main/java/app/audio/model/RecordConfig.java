/*
 * A mutable settings bag: video width, height, frame rate, bitrate, path, title and URL, plus the
 * isSee, uid, nid and type integers. Getters exist only for height, path, title and URL.
 */
package app.audio.model;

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
  
  public void setBitrate(int bitrate)
  {
    this.bitrate = bitrate;
  }
  
  public void setFps(int fps)
  {
    this.fps = fps;
  }
  
  public void setHeight(int height)
  {
    this.height = height;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public void setWidth(int width)
  {
    this.width = width;
  }

  public void setIsSee(int isSee)
  {
    this.isSee = isSee;
  }

  public void setUid(int uid)
  {
    this.uid = uid;
  }

  public void setNid(int nid)
  {
    this.nid = nid;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  // A notice's createAt, title and content are shown as url, title and path.

  public void setContent(String content)
  {
    // The content is written into path, so getPath then returns the notice text rather than a file
    // location. Calling setPath afterwards overwrites it.
    this.path = content;
  }

  /**
   * createAt is stored in url, so getUrl returns the creation-time string. setUrl and setCreateAt
   * overwrite each other, and the last call wins.
   */
  public void setCreateAt(String createAt)
  {
    this.url = createAt;
  }
}
