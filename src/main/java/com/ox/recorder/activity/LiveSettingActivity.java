package com.ox.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.ads.AppSettings;
import app.capture.RtmpController;
import app.storage.AppPrefs;

import com.ox.recorder.R;

/**
 * Live settings: the RTMP address and stream key, stored in the live preferences that
 * RtmpController reads; start (after the screen-capture consent) and stop of the stream, and its
 * status as RtmpController reports it. While streaming, the floating menu and the notification
 * offer to stop it.
 */
public class LiveSettingActivity extends BaseActivity {
    /**
     * This code is distinct from HomeActivity's capture request, 10001.
     */
    public static final int REQUEST_CAPTURE = 10002;

    public EditText urlEdit;
    public EditText keyEdit;
    public TextView statusView;

    /** RtmpController reports from its connection's thread: the screen is updated on its own. */
    public final RtmpController.RtmpCallback rtmpCallback = new RtmpController.RtmpCallback() {
        @Override
        public void start() {
            runOnUiThread(() -> {
                statusView.setText(R.string.live_status_streaming);
                AppSettings.getInstance().showCloseIcon();
                // While streaming, the floating icon offers close and the service gets the stop
                // action; complete() puts back the open icon and the mute action.
                AppSettings.getInstance().sendStopAction();
            });
        }

        @Override
        public void complete() {
            runOnUiThread(() -> {
                statusView.setText(R.string.live_status_ended);
                AppSettings.getInstance().showOpenIcon();
                AppSettings.getInstance().sendMuteAction();
            });
        }

        @Override
        public void onFailure(String msg) {
            // RtmpController reports hints and a reconnection here as well as failures.
            runOnUiThread(() -> statusView.setText(msg));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_setting);
        setTitle(R.string.live_title);
        urlEdit = findViewById(R.id.et_live_url);
        keyEdit = findViewById(R.id.et_live_key);
        statusView = findViewById(R.id.tv_live_status);
        urlEdit.setText(AppPrefs.getInstance().getLiveRtmpUrl());
        keyEdit.setText(AppPrefs.getInstance().getLiveRtmpLmm());
        statusView.setText(RtmpController.getInstance().isStreaming() ? R.string.live_status_streaming : R.string.live_status_idle);

        findViewById(R.id.btn_live_start).setOnClickListener(v -> {
            // The address and key are saved before consent is asked, so RtmpController reads the
            // new values when streaming starts.
            AppPrefs.getInstance().setLiveRtmpUrl(urlEdit.getText().toString().trim());
            AppPrefs.getInstance().setLiveRtmpLmm(keyEdit.getText().toString().trim());
            // While a stream runs, Start only saves the two fields.
            if (!RtmpController.getInstance().isStreaming()) {
                MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
            }
        });
        // Stopping goes through the service action "stop_living" rather than calling
        // RtmpController here.
        findViewById(R.id.btn_live_stop).setOnClickListener(v -> AppSettings.getInstance().sendServiceAction("stop_living"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection projection = manager.getMediaProjection(resultCode, data);
            // The projection is null when the user declined the consent.
            if (projection == null) {
                statusView.setText(R.string.capture_denied);
                return;
            }
            // When the projection ends, a running stream is stopped as well; the callback runs on
            // the main thread.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if (RtmpController.getInstance().isStreaming()) {
                        RtmpController.getInstance().stopStreaming();
                    }
                }
            }, new Handler(Looper.getMainLooper()));
            // The quality and sound chosen on the record tab apply to the stream too.
            AppSettings.getInstance().applyConfig();
            RtmpController.getInstance().setMediaProjection(projection);
            // The callback is set before starting, so even the first report reaches this screen.
            RtmpController.getInstance().setCallback(rtmpCallback);
            RtmpController.getInstance().startStreaming();
        }
    }
}
