/*
 * Builds and updates the recorder service's foreground notification. The constructor resolves
 * every button's PendingIntent, either from NotificationActions or from a RecorderReceiver
 * broadcast fallback. show then builds the notification from a collapsed and an expanded
 * RemoteViews layout and starts the service in the foreground. updateState later swaps or edits
 * those views and reposts under the same id. builder, collapsedView and expandedView are created
 * only by buildNotification, so show must run with non-null actions before updateState is called.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.ox.recorder.R;
import com.ox.recorder.receiver.RecorderReceiver;
import com.ox.recorder.service.AppService;

import app.storage.AppPrefs;

public class NotificationController
{
  /**
   * The builder is kept after show so updateState can rebuild the notification with changed
   * content.
   */
  public NotificationCompat.Builder builder;
  public NotificationActions actions;
  public PendingIntent closeIntent;
  /**
   * Both views are reused across every post, so edits made by updateState persist into later posts
   * until they are changed again.
   */
  public RemoteViews collapsedView;
  public RemoteViews expandedView;
  public PendingIntent homeIntent;
  public PendingIntent liveIntent;
  public Notification notification;
  public NotificationManager notificationManager;
  public PendingIntent playIntent;
  public PendingIntent playPauseIntent;
  public AppService service;
  public PendingIntent shotIntent;
  public PendingIntent stopIntent;
  public PendingIntent toolIntent;
  
  /**
   * Each setter replaces a null intent with a broadcast to RecorderReceiver. The app's posted
   * notifications are then cleared, so only the one posted by show remains.
   */
  public NotificationController(AppService service, NotificationActions actions)
  {
    this.service = service;
    this.actions = actions;
    // The manager is looked up by its service name string. The cast result may be null, which is
    // why cancelAll below is guarded.
    this.notificationManager = ((NotificationManager)service.getSystemService("notification"));
    setPlayPauseIntent(actions.getPlayPauseIntent());
    setHomeIntent(actions.getHomeIntent());
    setStopIntent(actions.getStopIntent());
    setCloseIntent(actions.getCloseIntent());
    setShotIntent(actions.getShotIntent());
    setPlayIntent(actions.getPlayIntent());
    setLiveIntent(actions.getLiveIntent());
    setToolIntent(actions.getToolIntent());
    if (this.notificationManager != null) {
      this.notificationManager.cancelAll();
    }
  }
  
  /**
   * Each intent targets RecorderReceiver explicitly. All use request code 0, but because the
   * action strings differ, each action gets its own PendingIntent rather than sharing one.
   */
  public final PendingIntent createPendingIntent(String action)
  {
    Intent intent = new Intent(action);
    intent.setClass(this.service, RecorderReceiver.class);
    // From Android 12 (S) a mutability flag is mandatory, so FLAG_IMMUTABLE is passed; earlier
    // versions get no flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return PendingIntent.getBroadcast(this.service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
    return PendingIntent.getBroadcast(this.service, 0, intent, 0);
  }
  
  public final Notification buildNotification()
  {
    // Without actions this returns null, and show then skips startForeground.
    if (this.actions != null)
    {
      // Notification channels exist only from Android 8 (O), and the channel must exist before a
      // notification using its id is posted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createChannel();
      }
      // The collapsed layout has play and live buttons, while the expanded layout has play/pause
      // and stop in their place. Home, shot, tool and close are wired on both.
      this.collapsedView = new RemoteViews(this.service.getPackageName(), R.layout.notification_collapsed);
      this.collapsedView.setOnClickPendingIntent(R.id.notify_home, this.homeIntent);
      this.collapsedView.setOnClickPendingIntent(R.id.notify_play, this.playIntent);
      this.collapsedView.setOnClickPendingIntent(R.id.notify_shot, this.shotIntent);
      this.collapsedView.setOnClickPendingIntent(R.id.notify_tool, this.toolIntent);
      this.collapsedView.setOnClickPendingIntent(R.id.notify_live, this.liveIntent);
      this.collapsedView.setOnClickPendingIntent(R.id.notify_close, this.closeIntent);
      this.expandedView = new RemoteViews(this.service.getPackageName(), R.layout.notification_expanded);
      this.expandedView.setOnClickPendingIntent(R.id.notify_home, this.homeIntent);
      this.expandedView.setOnClickPendingIntent(R.id.notify_play_pause, this.playPauseIntent);
      this.expandedView.setOnClickPendingIntent(R.id.notify_stop, this.stopIntent);
      this.expandedView.setOnClickPendingIntent(R.id.notify_shot, this.shotIntent);
      this.expandedView.setOnClickPendingIntent(R.id.notify_tool, this.toolIntent);
      this.expandedView.setOnClickPendingIntent(R.id.notify_close, this.closeIntent);
      // This channel id must match the one createChannel registers.
      this.builder = new NotificationCompat.Builder(this.service, "ox.recorder.RECORDER_CHANNEL_ID");
      this.builder.setSmallIcon(com.valdanor.amiibo.R.drawable.icon).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setOnlyAlertOnce(true).setContentTitle("小鱼录屏").setContentText("");
      // Priority matters only before Android 8; from then on the channel's LOW importance governs.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        this.builder.setPriority(NotificationCompat.PRIORITY_HIGH);
      }
      // The collapsed view is shown first, and updateState(0) switches to the expanded one.
      this.builder.setCustomContentView(this.collapsedView);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        this.notification = this.builder.build();
      } else {
        // getNotification is the builder call available before API 16.
        this.notification = this.builder.getNotification();
      }
      return this.builder.build();
    }
    return null;
  }
  
  @RequiresApi(Build.VERSION_CODES.O)
  public final void createChannel()
  {
    // The language is applied to the service before the channel's name and description are fetched
    // with getString.
    AppPrefs.getInstance().applyLanguage(this.service);
    // The channel is created only once. If it already exists, its name and description stay as
    // first created, even after a language change.
    if (this.notificationManager.getNotificationChannel("ox.recorder.RECORDER_CHANNEL_ID") == null)
    {
      NotificationChannel channel = new NotificationChannel("ox.recorder.RECORDER_CHANNEL_ID", this.service.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channel.setDescription(this.service.getString(R.string.app_name));
      this.notificationManager.createNotificationChannel(channel);
    }
  }
  
  /**
   * Each setter keeps a supplied intent or falls back to a broadcast with its own action. A setter
   * called after show reaches the buttons only on the next buildNotification, because the
   * RemoteViews still hold the old intent.
   */
  public final void setCloseIntent(PendingIntent closeIntent)
  {
    if (closeIntent == null) {
      closeIntent = createPendingIntent("ox.recorder.close");
    }
    this.closeIntent = closeIntent;
  }
  
  public final void setHomeIntent(PendingIntent homeIntent)
  {
    if (homeIntent == null) {
      homeIntent = createPendingIntent("ox.recorder.home");
    }
    this.homeIntent = homeIntent;
  }
  
  public final void setLiveIntent(PendingIntent liveIntent)
  {
    if (liveIntent == null) {
      liveIntent = createPendingIntent("ox.recorder.live");
    }
    this.liveIntent = liveIntent;
  }
  
  public final void setPlayIntent(PendingIntent playIntent)
  {
    if (playIntent == null) {
      playIntent = createPendingIntent("ox.recorder.play");
    }
    this.playIntent = playIntent;
  }
  
  public final void setPlayPauseIntent(PendingIntent playPauseIntent)
  {
    if (playPauseIntent == null) {
      playPauseIntent = createPendingIntent("ox.recorder.play_pause");
    }
    this.playPauseIntent = playPauseIntent;
  }
  
  public final void setShotIntent(PendingIntent shotIntent)
  {
    if (shotIntent == null) {
      shotIntent = createPendingIntent("ox.recorder.shot");
    }
    this.shotIntent = shotIntent;
  }
  
  public final void setStopIntent(PendingIntent stopIntent)
  {
    if (stopIntent == null) {
      stopIntent = createPendingIntent("ox.recorder.stop");
    }
    this.stopIntent = stopIntent;
  }
  
  public final void setToolIntent(PendingIntent toolIntent)
  {
    if (toolIntent == null) {
      toolIntent = createPendingIntent("ox.recorder.tool");
    }
    this.toolIntent = toolIntent;
  }
  
  /**
   * startForeground posts the notification and puts the service in the foreground. updateState
   * reuses the same id 4133, so its posts replace this one rather than adding another.
   */
  public void show()
  {
    if (this.actions != null)
    {
      Notification notification = buildNotification();
      this.notification = notification;
      if (notification != null) {
        this.service.startForeground(4133, notification);
      }
    }
  }
  
  /**
   * States 0 and 1 switch to the expanded or collapsed view. States 2 and 3 set the expanded
   * play/pause button and status to paused or recording. States 4 and 5 give the live button its
   * close/stop or open/start look. Any other value does nothing, and each handled state reposts.
   */
  public void updateState(int state)
  {
    if (state == 0)
    {
      this.builder.setCustomContentView(this.expandedView);
      this.notificationManager.notify(4133, this.builder.build());
      return;
    }
    if (state == 1)
    {
      this.builder.setCustomContentView(this.collapsedView);
      this.notificationManager.notify(4133, this.builder.build());
      return;
    }
    if (state == 2)
    {
      // RemoteViews edits accumulate. After state 2 the expanded view keeps the paused look
      // through states 0 and 1 until state 3 resets it.
      this.expandedView.setImageViewResource(R.id.notify_play_pause_icon, R.drawable.ic_menu_paused);
      this.expandedView.setTextViewText(R.id.notify_play_pause_text, this.service.getString(R.string.record_pause));
      this.expandedView.setTextViewText(R.id.notify_status, this.service.getString(R.string.notify_status_paused));
      this.builder.setCustomContentView(this.expandedView);
      this.notificationManager.notify(4133, this.builder.build());
      return;
    }
    if (state == 3)
    {
      this.expandedView.setImageViewResource(R.id.notify_play_pause_icon, R.drawable.ic_menu_recording);
      this.expandedView.setTextViewText(R.id.notify_play_pause_text, this.service.getString(R.string.notify_label_recording));
      this.expandedView.setTextViewText(R.id.notify_status, this.service.getString(R.string.notify_status_recording));
      this.builder.setCustomContentView(this.expandedView);
      this.notificationManager.notify(4133, this.builder.build());
      return;
    }
    if (state == 4)
    {
      // This edits only the collapsed view, and state 5 reverses it. The expanded layout has no
      // live button.
      this.collapsedView.setImageViewResource(R.id.notify_live_icon, R.drawable.ic_menu_live_close);
      this.collapsedView.setTextViewText(R.id.notify_live_text, this.service.getString(R.string.notify_live_stop));
      this.builder.setCustomContentView(this.collapsedView);
      this.notificationManager.notify(4133, this.builder.build());
      return;
    }
    if (state == 5)
    {
      this.collapsedView.setImageViewResource(R.id.notify_live_icon, R.drawable.ic_menu_live_open);
      this.collapsedView.setTextViewText(R.id.notify_live_text, this.service.getString(R.string.notify_live_start));
      this.builder.setCustomContentView(this.collapsedView);
      this.notificationManager.notify(4133, this.builder.build());
    }
  }
}
