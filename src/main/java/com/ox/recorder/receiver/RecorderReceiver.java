/*
 * Turns broadcast intents into app commands: each known action string maps to a service action
 * sent through the AppSettings singleton, or to a navigation or overlay call. Toggle actions check
 * the current recording or streaming state to pick their command, and unknown actions are ignored.
 */
package com.ox.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.ads.AppSettings;
import app.capture.RecordingController;
import app.capture.RtmpController;
import app.overlay.OverlayMenuDialog;

public class RecorderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A null or empty action is dropped before any singleton is touched.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Called on every broadcast that has an action, before that action is dispatched.
        AppSettings.getInstance().initController();

        switch (action) {
            case "ox.recorder.play":
                AppSettings.getInstance().sendServiceAction("start_recording");
                break;

            case "ox.recorder.play_pause":
                // The command depends on whether recording is currently active, so this one action
                // works as a toggle.
                if (RecordingController.getInstance().isActive()) {
                    AppSettings.getInstance().sendServiceAction("process_pause_recording");// pause
                } else {
                    AppSettings.getInstance().sendServiceAction("process_resume_recording");// continue
                }
                break;

            case "ox.recorder.stop":
                AppSettings.getInstance().sendServiceAction("process_stop_recording");
                break;

            case "ox.recorder.close":
                AppSettings.getInstance().exitApp();
                break;

            case "ox.recorder.home":
                AppSettings.getInstance().openHome();
                break;

            case "ox.recorder.shot":
                AppSettings.getInstance().sendServiceAction("start_screenshot");
                break;

            case "ox.recorder.live":
                // While streaming, this action stops the stream; otherwise it calls
                // openLiveSettings rather than sending a start command.
                if (RtmpController.getInstance().isStreaming()) {
                    AppSettings.getInstance().sendServiceAction("stop_living");
                } else {
                    AppSettings.getInstance().openLiveSettings();
                }
                break;

            case "ox.recorder.tool":
                // Without overlay permission the tool action does nothing.
                if (AppSettings.getInstance().hasOverlayPermission()) {
                    new OverlayMenuDialog(context).show();
                }
                break;

            default:
                break;
        }
    }
}
