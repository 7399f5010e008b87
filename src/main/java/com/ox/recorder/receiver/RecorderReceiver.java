package com.ox.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ox.recorder.service.LiveStreamController;
import com.ox.recorder.service.RecordingSettings;

import h4.ToolPanel;

import p3.RecorderController;

public class RecorderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // An intent without an action is dropped before any controller work.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Runs for every non-empty action, even ones the switch ignores.
        RecorderController.getInstance().prepareForAction();

        switch (action) {
            case "ox.recorder.play":
                // Clears the paused flag before the start command is dispatched.
                RecordingSettings.getInstance().setPaused(false);
                RecorderController.getInstance().dispatchCommand("start_recording");
                break;

            case "ox.recorder.play_pause":
                // One action toggles: the recording state picks pause or resume.
                if (RecordingSettings.getInstance().isRecording()) {
                    RecorderController.getInstance().dispatchCommand("process_pause_recording");// pause
                } else {
                    RecorderController.getInstance().dispatchCommand("process_resume_recording");// continue
                }
                break;

            case "ox.recorder.stop":
                RecorderController.getInstance().dispatchCommand("process_stop_recording");
                break;

            case "ox.recorder.close":
                RecorderController.getInstance().close();
                break;

            case "ox.recorder.home":
                RecorderController.getInstance().openHome();
                break;

            case "ox.recorder.shot":
                RecorderController.getInstance().dispatchCommand("start_screenshot");
                break;

            case "ox.recorder.live":
                // Also a toggle: stops an active live stream, otherwise starts one.
                if (LiveStreamController.getInstance().isLiving()) {
                    RecorderController.getInstance().dispatchCommand("stop_living");
                } else {
                    RecorderController.getInstance().startLiving();
                }
                break;

            case "ox.recorder.tool":
                // A new panel is built on each broadcast, and only when the controller allows it.
                if (RecorderController.getInstance().canShowToolPanel()) {
                    ToolPanel toolPanel = new ToolPanel(context);
                    toolPanel.show();
                }
                break;

            default:
                break;
        }
    }
}
