/*
 * Reacts to three broadcasts for the recording and streaming singletons: screen off, configuration
 * change and battery change. Screen off and low battery send the "process_stop_recording" service
 * action when a recording is active. A configuration change sets the portrait flag, repositions
 * views and, for direction setting 1, re-orients both controllers' video size.
 */
package app.receiver;

import app.ads.AppSettings;
import app.capture.RecordingController;
import app.capture.RtmpController;
import app.storage.AppPrefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public class ScreenEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Screen off stops only with auto-save on and a recording active; an audio-only config
        // (level 6) keeps recording.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (AppSettings.getInstance().isRecordSleepStop() && RecordingController.getInstance().isActive()) {
                AppPrefs.ScreenSize size = AppSettings.getInstance().getVideoConfig();
                if(size.getHdRadio() != 6)
                AppSettings.getInstance().sendServiceAction("process_stop_recording");
            }
        }else if(Intent.ACTION_CONFIGURATION_CHANGED.equals(action)){
            // Only direction setting 1 changes the video size. With a config 1080 wide and 1920
            // high, portrait sets height 1920 and width 1080 (setVideoSize takes height first),
            // and landscape sets height 1080 and width 1920.
            int ori = AppPrefs.getInstance().getVideoDirectionRadio().getValue();
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                AppSettings.getInstance().setPortrait(true);
                AppSettings.getInstance().repositionViews();
                if(ori == 1) {
                    AppPrefs.ScreenSize size = AppSettings.getInstance().getVideoConfig();
                    RecordingController.getInstance().setVideoSize(size.getHeight(), size.getWidth());
                    RtmpController.getInstance().setVideoSize(size.getHeight(), size.getWidth());
                }
            }else{
                AppSettings.getInstance().setPortrait(false);
                AppSettings.getInstance().repositionViews();
                if(ori == 1) {
                    AppPrefs.ScreenSize size = AppSettings.getInstance().getVideoConfig();
                    RecordingController.getInstance().setVideoSize(size.getWidth(), size.getHeight());
                    RtmpController.getInstance().setVideoSize(size.getWidth(), size.getHeight());
                }
            }
        }else if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
            // Integer percentage: level 4 of scale 100 gives 4 and stops an active recording, and
            // a missing level reads as 0 and also stops it. Streaming is not stopped here.
            int batteryLevel = intent.getIntExtra("level", 0);
            int batteryScale = intent.getIntExtra("scale", 100);
            int batteryPercentage = (batteryLevel * 100) / batteryScale;
            if (batteryPercentage < 5) {
                if(RecordingController.getInstance().isActive())
                    AppSettings.getInstance().sendServiceAction("process_stop_recording");
            }

        }
    }
}
