package com.ox.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import app.ads.AppSettings;
import app.capture.RecordingController;
import app.capture.RtmpController;
import app.capture.ScreenCapture;
import app.core.common.event.RecordEvent;
import app.util.ToastUtil;

import com.ox.recorder.R;
import com.ox.recorder.activity.HomeActivity;

/**
 * The recording service, started in the foreground and bound by AppSettings. It carries the
 * notification and does the actions AppSettings.sendServiceAction sends: recording (start, pause,
 * resume, stop), screenshots, the end of a live stream and the camera window. It reports the
 * recording to the record tab as RecordEvents and stores each saved recording.
 *
 * Recording and screenshots need the user's screen-capture consent: without one the service asks
 * HomeActivity for it, which hands the MediaProjection back through onCaptureConsent, and the
 * waiting action then runs. A consent serves one action.
 */
public class AppService extends Service {
    /** The pending action after a segment was saved: the recording goes on with a new consent. */
    public static final String CONTINUE_SEGMENT = "continue_segment";

    private static AppService instance;

    private final IBinder binder = new LocalBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    public MediaProjection projection;
    public String pendingAction;

    public class LocalBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }

    public static AppService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A service started in the foreground must show its notification at once.
        AppSettings.getInstance().initController();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatch(intent == null ? null : intent.getAction());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public void dispatch(String action) {
        if (action == null) {
            return;
        }
        RecordingController recording = RecordingController.getInstance();
        switch (action) {
            case "start_recording":
                // A recording that runs already needs no second consent.
                if (!recording.isActive() && hasConsent(action)) {
                    // The quality and sound chosen since the last recording apply to this one.
                    AppSettings.getInstance().applyConfig();
                    recording.setMediaProjection(takeProjection());
                    recording.setCallback(recordingCallback);
                    recording.startWithCountdown();
                }
                break;
            case "process_pause_recording":
                recording.pauseRecording();
                break;
            case "process_resume_recording":
                recording.resumeRecording();
                break;
            case "process_stop_recording":
                recording.stopRecording();
                break;
            case CONTINUE_SEGMENT:
                if (hasConsent(action)) {
                    recording.setMediaProjection(takeProjection());
                    recording.prepareAndPause();
                }
                break;
            case "start_screenshot":
                if (hasConsent(action)) {
                    ScreenCapture.getInstance().capture(this, takeProjection(), screenshotCallback);
                }
                break;
            case "stop_living":
                RtmpController.getInstance().stopStreaming();
                break;
            case "open_camera_float":
                AppSettings.getInstance().showCameraWindow();
                break;
            case "close_camera_float":
                AppSettings.getInstance().releaseCameraWindow();
                break;
            default:
                break;
        }
    }

    /** True with a consent at hand; otherwise the action waits and HomeActivity asks for one. */
    private boolean hasConsent(String action) {
        if (projection != null) {
            return true;
        }
        pendingAction = action;
        Intent consent = new Intent(this, HomeActivity.class);
        consent.setAction(HomeActivity.ACTION_CAPTURE_CONSENT);
        consent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(consent);
        return false;
    }

    private MediaProjection takeProjection() {
        MediaProjection taken = projection;
        projection = null;
        return taken;
    }

    /**
     * HomeActivity's answer to a consent request: the projection, or null when the user said no.
     * The projection's stop (the user revoking the capture) ends a recording that is running.
     */
    public void onCaptureConsent(MediaProjection granted) {
        String action = pendingAction;
        pendingAction = null;
        if (granted == null) {
            ToastUtil.showToast(this, getString(R.string.capture_denied));
            if (CONTINUE_SEGMENT.equals(action)) {
                recordingStopped();
            }
            return;
        }
        granted.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (RecordingController.getInstance().isActive()) {
                    RecordingController.getInstance().stopRecording();
                }
            }
        }, main);
        projection = granted;
        dispatch(action);
    }

    private static void post(RecordEvent.EventType type, String text) {
        EventBus.getDefault().post(new RecordEvent(type, text));
    }

    /** The tab, the floating menu and the notification go back to their idle state. */
    private void recordingStopped() {
        post(RecordEvent.EventType.EVENT_STOP, null);
        AppSettings.getInstance().setRecordingInactive();
        AppSettings.getInstance().showMessage("");
        AppSettings.getInstance().sendStartAction();
    }

    /** A saved file goes into its table: a video into notes, an audio-only recording into audios. */
    private static void store(boolean audioOnly, String date, String path, String duration, String resolution, String size) {
        if (audioOnly) {
            AppSettings.getInstance().insertAudio(date, path, duration, size);
        } else {
            AppSettings.getInstance().insertVideo(date, path, duration, resolution, size);
        }
    }

    /**
     * The recorder reports from its own threads (the clock's timer, the encoders); the tab, the
     * floating menu and the notification are updated on the main thread.
     */
    public final RecordingController.RecordingCallback recordingCallback = new RecordingController.RecordingCallback() {
        @Override
        public void start() {
            main.post(() -> {
                post(RecordEvent.EventType.EVENT_START, null);
                AppSettings.getInstance().setRecordingActive();
                AppSettings.getInstance().sendResumeAction();
            });
        }

        @Override
        public void pause() {
            main.post(() -> {
                post(RecordEvent.EventType.EVENT_PAUSE, null);
                AppSettings.getInstance().setPausedState();
                AppSettings.getInstance().sendPauseAction();
            });
        }

        @Override
        public void resume() {
            main.post(() -> {
                post(RecordEvent.EventType.EVENT_RESUME, null);
                AppSettings.getInstance().setRecordingState();
                AppSettings.getInstance().sendResumeAction();
            });
        }

        @Override
        public void onRecordingSaved(boolean audioOnly, String date, String path, String duration, String resolution, String size) {
            main.post(() -> {
                store(audioOnly, date, path, duration, resolution, size);
                recordingStopped();
            });
        }

        @Override
        public void onSegmentSaved(boolean audioOnly, String date, String path, String duration, String resolution, String size) {
            main.post(() -> {
                store(audioOnly, date, path, duration, resolution, size);
                dispatch(CONTINUE_SEGMENT);
            });
        }

        @Override
        public void onError(int type, String msg) {
            main.post(() -> {
                ToastUtil.showToast(AppService.this, msg);
                // A recording that failed to start or to save is over.
                if (!RecordingController.getInstance().isActive()) {
                    recordingStopped();
                }
            });
        }

        @Override
        public void onTick(long millis) {
            String text = String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
            main.post(() -> {
                post(RecordEvent.EventType.EVENT_TIME, text);
                AppSettings.getInstance().showMessage(text);
            });
        }
    };

    public final ScreenCapture.CaptureCallback screenshotCallback = new ScreenCapture.CaptureCallback() {
        @Override
        public void onCaptured(String name, String path) {
            // Into the screenshots table, as (name, path).
            AppSettings.getInstance().insertScreenshot(name, path);
        }

        @Override
        public void onError(String message) {
            ToastUtil.showToast(AppService.this, message);
        }
    };
}
