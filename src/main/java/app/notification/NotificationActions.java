/*
 * Carries the eight PendingIntents a recorder notification can fire, and can be passed as a
 * Parcelable. An ActionsBuilder's public fields are assigned directly, and build copies them into
 * a new instance. The Parcel constructor restores the fields in the same order writeToParcel
 * writes them. Any field may be null, and NotificationController replaces null intents with its
 * own RecorderReceiver broadcasts.
 */
package app.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class NotificationActions
  implements Parcelable
{
  /**
   * Parcelable needs this CREATOR. createFromParcel delegates to the Parcel constructor, and
   * newArray returns an array of nulls of the requested size.
   */
  public static final Parcelable.Creator<NotificationActions> CREATOR = new Parcelable.Creator<NotificationActions>()
  {
    @Override
    public NotificationActions createFromParcel(Parcel in)
    {
      return new NotificationActions(in);
    }
    
    @Override
    public NotificationActions[] newArray(int size)
    {
      return new NotificationActions[size];
    }
  };
  public PendingIntent closeIntent;
  public PendingIntent homeIntent;
  public PendingIntent liveIntent;
  public PendingIntent playIntent;
  public PendingIntent playPauseIntent;
  public PendingIntent shotIntent;
  public PendingIntent stopIntent;
  public PendingIntent toolIntent;
  
  /**
   * Each intent is copied from the builder through its static getter. Reassigning a builder field
   * afterwards does not change this instance.
   */
  public NotificationActions(ActionsBuilder builder)
  {
    this.playPauseIntent = ActionsBuilder.getPlayPauseIntent(builder);
    this.playIntent = ActionsBuilder.getPlayIntent(builder);
    this.stopIntent = ActionsBuilder.getStopIntent(builder);
    this.shotIntent = ActionsBuilder.getShotIntent(builder);
    this.homeIntent = ActionsBuilder.getHomeIntent(builder);
    this.closeIntent = ActionsBuilder.getCloseIntent(builder);
    this.toolIntent = ActionsBuilder.getToolIntent(builder);
    this.liveIntent = ActionsBuilder.getLiveIntent(builder);
  }
  
  /**
   * Fields are read in the exact order writeToParcel writes them: play/pause, home, play, close,
   * shot, tool, live, stop. Reordering only one side would put intents into the wrong fields. A
   * null that was written comes back as null.
   */
  public NotificationActions(Parcel in)
  {
    this.playPauseIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    this.homeIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    this.playIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    this.closeIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    this.shotIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    this.toolIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    this.liveIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    this.stopIntent = in.readParcelable(PendingIntent.class.getClassLoader());
  }
  
  /**
   * This returns 0, meaning no special content flags are reported for the parcel.
   */
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  public PendingIntent getCloseIntent()
  {
    return this.closeIntent;
  }
  
  public PendingIntent getHomeIntent()
  {
    return this.homeIntent;
  }
  
  public PendingIntent getLiveIntent()
  {
    return this.liveIntent;
  }
  
  public PendingIntent getPlayIntent()
  {
    return this.playIntent;
  }
  
  public PendingIntent getPlayPauseIntent()
  {
    return this.playPauseIntent;
  }
  
  public PendingIntent getShotIntent()
  {
    return this.shotIntent;
  }
  
  public PendingIntent getStopIntent()
  {
    return this.stopIntent;
  }
  
  public PendingIntent getToolIntent()
  {
    return this.toolIntent;
  }
  
  /**
   * The flags are passed on unchanged to each PendingIntent's own write. The order here must stay
   * aligned with the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeParcelable(this.playPauseIntent, flags);
    dest.writeParcelable(this.homeIntent, flags);
    dest.writeParcelable(this.playIntent, flags);
    dest.writeParcelable(this.closeIntent, flags);
    dest.writeParcelable(this.shotIntent, flags);
    dest.writeParcelable(this.toolIntent, flags);
    dest.writeParcelable(this.liveIntent, flags);
    dest.writeParcelable(this.stopIntent, flags);
  }
  
  /**
   * A mutable builder whose fields are set directly before build. Calling build more than once
   * gives independent instances that hold the same intent references.
   */
  public static class ActionsBuilder
  {
    public PendingIntent closeIntent;
    public PendingIntent homeIntent;
    public PendingIntent liveIntent;
    public PendingIntent playIntent;
    public PendingIntent playPauseIntent;
    public PendingIntent shotIntent;
    public PendingIntent stopIntent;
    public PendingIntent toolIntent;
    
    /**
     * These static accessors, used by the NotificationActions constructor, return whatever was
     * assigned to the builder, including null.
     */
    public static PendingIntent getCloseIntent(ActionsBuilder builder)
    {
      return builder.closeIntent;
    }
    
    public static PendingIntent getHomeIntent(ActionsBuilder builder)
    {
      return builder.homeIntent;
    }
    
    public static PendingIntent getLiveIntent(ActionsBuilder builder)
    {
      return builder.liveIntent;
    }
    
    public static PendingIntent getPlayIntent(ActionsBuilder builder)
    {
      return builder.playIntent;
    }
    
    public static PendingIntent getPlayPauseIntent(ActionsBuilder builder)
    {
      return builder.playPauseIntent;
    }
    
    public static PendingIntent getShotIntent(ActionsBuilder builder)
    {
      return builder.shotIntent;
    }
    
    public static PendingIntent getStopIntent(ActionsBuilder builder)
    {
      return builder.stopIntent;
    }
    
    public static PendingIntent getToolIntent(ActionsBuilder builder)
    {
      return builder.toolIntent;
    }
    
    /**
     * The builder's current fields are snapshotted into a new NotificationActions.
     */
    public NotificationActions build()
    {
      return new NotificationActions(this);
    }
  }
}
