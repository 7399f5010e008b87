package app.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable bundle of the eight notification pending intents, built through ActionsBuilder. Any
 * of them may be null, since Parcel.writeParcelable writes a null marker that reads back as null.
 */
public class NotificationActions
  implements Parcelable
{
  /**
   * Required by Parcelable. Unparcelling goes through the Parcel constructor.
   */
  public static final Parcelable.Creator<NotificationActions> CREATOR = new Parcelable.Creator<NotificationActions>()
  {
    @Override
    public NotificationActions createFromParcel(Parcel paramAnonymousParcel)
    {
      return new NotificationActions(paramAnonymousParcel);
    }
    
    @Override
    public NotificationActions[] newArray(int paramAnonymousInt)
    {
      return new NotificationActions[paramAnonymousInt];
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
   * Copies each intent from the builder. Fields the builder never set stay null.
   */
  public NotificationActions(ActionsBuilder paramActionsBuilder)
  {
    this.playPauseIntent = ActionsBuilder.getPlayPauseIntent(paramActionsBuilder);
    this.playIntent = ActionsBuilder.getPlayIntent(paramActionsBuilder);
    this.stopIntent = ActionsBuilder.getStopIntent(paramActionsBuilder);
    this.shotIntent = ActionsBuilder.getShotIntent(paramActionsBuilder);
    this.homeIntent = ActionsBuilder.getHomeIntent(paramActionsBuilder);
    this.closeIntent = ActionsBuilder.getCloseIntent(paramActionsBuilder);
    this.toolIntent = ActionsBuilder.getToolIntent(paramActionsBuilder);
    this.liveIntent = ActionsBuilder.getLiveIntent(paramActionsBuilder);
  }
  
  /**
   * Reads in exactly the order writeToParcel writes: play-pause, home, play, close, shot, tool,
   * live, stop. Reordering one side without the other moves intents into the wrong fields.
   */
  public NotificationActions(Parcel paramParcel)
  {
    this.playPauseIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.homeIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.playIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.closeIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.shotIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.toolIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.liveIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.stopIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
  }
  
  /**
   * 0 means no file descriptors need special handling.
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
   * The write order must match the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeParcelable(this.playPauseIntent, paramInt);
    paramParcel.writeParcelable(this.homeIntent, paramInt);
    paramParcel.writeParcelable(this.playIntent, paramInt);
    paramParcel.writeParcelable(this.closeIntent, paramInt);
    paramParcel.writeParcelable(this.shotIntent, paramInt);
    paramParcel.writeParcelable(this.toolIntent, paramInt);
    paramParcel.writeParcelable(this.liveIntent, paramInt);
    paramParcel.writeParcelable(this.stopIntent, paramInt);
  }
  
  /**
   * Fields are set directly before build(). The static getters take the builder as an argument
   * instead of reading this.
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
    
    public static PendingIntent getCloseIntent(ActionsBuilder paramActionsBuilder)
    {
      return paramActionsBuilder.closeIntent;
    }
    
    public static PendingIntent getHomeIntent(ActionsBuilder paramActionsBuilder)
    {
      return paramActionsBuilder.homeIntent;
    }
    
    public static PendingIntent getLiveIntent(ActionsBuilder paramActionsBuilder)
    {
      return paramActionsBuilder.liveIntent;
    }
    
    public static PendingIntent getPlayIntent(ActionsBuilder paramActionsBuilder)
    {
      return paramActionsBuilder.playIntent;
    }
    
    public static PendingIntent getPlayPauseIntent(ActionsBuilder paramActionsBuilder)
    {
      return paramActionsBuilder.playPauseIntent;
    }
    
    public static PendingIntent getShotIntent(ActionsBuilder paramActionsBuilder)
    {
      return paramActionsBuilder.shotIntent;
    }
    
    public static PendingIntent getStopIntent(ActionsBuilder paramActionsBuilder)
    {
      return paramActionsBuilder.stopIntent;
    }
    
    public static PendingIntent getToolIntent(ActionsBuilder paramActionsBuilder)
    {
      return paramActionsBuilder.toolIntent;
    }
    
    /**
     * Each call yields a new instance holding the builder's current fields.
     */
    public NotificationActions build()
    {
      return new NotificationActions(this);
    }
  }
}
