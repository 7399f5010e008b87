package app.audio.model;

/**
 * One row of the audios table: an audio-only recording. size and duration are kept as the text
 * that was stored.
 */
public class RecordFileInfo
{
  public int id;
  public String name;
  /**
   * Handed unchanged to MediaPlayer.setDataSource by the player.
   */
  public String path;
  public String size;
  public String duration;
  public String timestamp;
  /**
   * Not a table column. AudioPlayer.playAt sets it on every item of its list, true for one item
   * only.
   */
  public boolean selected;

  public int getId()
  {
    return this.id;
  }

  public String getName()
  {
    return this.name;
  }

  public String getPath()
  {
    return this.path;
  }

  public String getSize()
  {
    return this.size;
  }

  public String getDuration()
  {
    return this.duration;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public void setSize(String size)
  {
    this.size = size;
  }

  public void setDuration(String duration)
  {
    this.duration = duration;
  }

  public void setTimestamp(String timestamp)
  {
    this.timestamp = timestamp;
  }

  /** When the row was stored (the table's timestamp). */
  public String getTime()
  {
    return this.timestamp;
  }

  /** The name shown for the recording; renaming changes it. */
  public String getTitle()
  {
    return this.name;
  }

  /** Whether this is the player's current track. */
  public boolean isSelected()
  {
    return this.selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
}
