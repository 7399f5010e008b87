/*
 * Streams the screen, optionally with audio, to an RTMP server through one shared instance.
 * startStreaming pushes the video size to RtmpClient and, after an optional countdown,
 * connectToServer builds a virtual display, starts a ScreenRecorder2 encoder and opens an
 * RtmpSession. Encoded samples go to RtmpClient only while the streaming flag is set. Session
 * errors pause the encoder, a reconnect resumes it and a lost connection ends the stream. Status
 * text reaches the UI through RtmpCallback.onFailure, and stopStreaming releases everything and
 * calls complete.
 */
package app.capture;

import app.ads.CountDownOverlay;
import app.storage.AppPrefs;

import app.rtmp.RtmpClient;
import app.rtmp.RtmpSession;
import app.screen.capture.recorder.ScreenRecorder2;

import com.ox.recorder.R;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class RtmpController {

    private static RtmpController instance = new RtmpController();
    /**
     * When false, the encoder gets both capture flags off.
     */
    private boolean audioEnabled = true;

    private int videoWidth;
    private int videoHeight;
    private int screenDensity;
    private int frameRate;
    private int bitrate;

    private int audioSampleRate = 44100;
    private int audioChannels = 2;
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;

    private Context context;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ScreenRecorder2 streamEncoder;

    private RtmpCallback callback;
    private CountDownOverlay countdown;

    /**
     * Makes startStreaming ignore repeat calls and gates sample forwarding; connectToServer sets
     * it without waiting for onConnected.
     */
    private boolean streaming = false;

    /**
     * Passed to the encoder only when it is created; this class does not forward later changes.
     */
    private boolean muted = false;

    private RtmpController() {

    }

    public static RtmpController getInstance() {
        return instance;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Releases display, projection, encoder and RTMP client in that order and nulls the fields, so
     * a repeated call skips them; a new projection is needed before streaming again.
     */
    public void releaseStream() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        if (streamEncoder != null) {
            streamEncoder.stop();
            streamEncoder = null;
        }

        RtmpClient.getInstance().release();
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setAudioSampleRate(int audioSampleRate){
        this.audioSampleRate = audioSampleRate;
    }

    /**
     * Same name-to-constant mapping as RecordingController.setAudioSource; unmatched names keep
     * the current source.
     */
    public void setAudioSource(String value){
        switch (value) {
            case "MIC":
                audioSource = MediaRecorder.AudioSource.MIC;
                break;
            case "VOICE_UPLINK":
                audioSource = MediaRecorder.AudioSource.VOICE_UPLINK;
                break;
            case "VOICE_DOWNLINK":
                audioSource = MediaRecorder.AudioSource.VOICE_DOWNLINK;
                break;
            case "VOICE_CALL":
                audioSource = MediaRecorder.AudioSource.VOICE_CALL;
                break;
            case "CAMCODER":
                audioSource = MediaRecorder.AudioSource.CAMCORDER;
                break;
            case "VOICE_RECOGNITION":
                audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
                break;
            case "VOICE_COMMUNICATION":
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                break;
            case "REMOTE_SUBMIX":
                audioSource = MediaRecorder.AudioSource.REMOTE_SUBMIX;
                break;
            case "UNPROCESSED":
                audioSource = MediaRecorder.AudioSource.UNPROCESSED;
                break;
            case "VOICE_PERFORMANCE":
                audioSource = MediaRecorder.AudioSource.VOICE_PERFORMANCE;
                break;
            case "DEFAULT":
                audioSource = MediaRecorder.AudioSource.DEFAULT;
                break;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(RtmpCallback callback) {
        this.callback = callback;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    private void loadScreenDensity() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        this.screenDensity = metrics.densityDpi;
    }

    /**
     * Height comes first; the size is also pushed to RtmpClient as width, then height.
     */
    public void setVideoSize(int height, int width) {
        this.videoHeight = height;
        this.videoWidth = width;

        RtmpClient.getInstance().setVideoSize(videoWidth, videoHeight);
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Ignored while streaming. The size is pushed again so RtmpClient matches the current fields.
     * Countdown values map as in RecordingController: 2 or above 4 waits 3 seconds, 3 waits 5, 4
     * waits 10, and 1 or less connects at once.
     */
    public void startStreaming() {
        if (streaming) {
            return;
        }

        RtmpClient.getInstance().setVideoSize(videoWidth, videoHeight);

        int countdownSetting = AppPrefs.getInstance().getVideoCountdownRadio().getValue();

        if (countdownSetting > 1) {
            int second = 3;
            if (countdownSetting == 2) {
                second = 3;
            } else if (countdownSetting == 3) {
                second = 5;
            } else if (countdownSetting == 4) {
                second = 10;
            }

            countdown = new CountDownOverlay(context);
            countdown.setListener(new CountDownOverlay.CountDownEndListener() {
                @Override
                public void end() {
                    connectToServer();
                }
            });
            countdown.startCountDown(second);

        } else {
            connectToServer();
        }
    }

    /**
     * A null or empty URL reports the address error and returns before any display or encoder
     * exists. Otherwise the stored lmm value is appended directly, with no separator.
     */
    public void connectToServer() {
        String url = AppPrefs.getInstance().getLiveRtmpUrl();
        String lmm = AppPrefs.getInstance().getLiveRtmpLmm();

        if (url == null || url.length() <= 0) {
            if (callback != null) {
                callback.onFailure("地址错误");
            }
            return;
        }

        url += lmm;

        // The display must exist before startEncoder. If startEncoder fails it only reports, and
        // the session below is still opened.
        loadScreenDensity();
        createVirtualDisplay();
        startEncoder();

        // Every error callback except onClosed pauses the encoder; onConnectionLost also ends the
        // stream.
        RtmpClient.getInstance().startSession(new RtmpSession(new RtmpSession.SessionListener() {
            @Override
            public void onArgumentError(IllegalArgumentException e) {
                if (streamEncoder != null) {
                    streamEncoder.pause();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_illegal_argument));
                }
            }

            @Override
            public void onStateError(IllegalStateException e) {
                if (streamEncoder != null) {
                    streamEncoder.pause();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_live_failure));
                }
            }

            @Override
            public void onIoError(IOException e) {
                if (streamEncoder != null) {
                    streamEncoder.pause();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_connection_error));
                }
            }

            @Override
            public void onSocketError(SocketException e) {
                if (streamEncoder != null) {
                    streamEncoder.pause();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.network_disconnected));
                }
            }

            @Override
            public void onConnectionLost() {
                if (streamEncoder != null) {
                    streamEncoder.pause();
                }
                // Clears streaming and releases the client before the timeout text is reported.
                stopStreaming();
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_time_out));
                }
            }

            @Override
            public void onConnected() {
                streaming = true;
            }

            // Resumes encoding and sends the success text through onFailure, the callback's only
            // text channel.
            @Override
            public void onReconnected(String codes) {
                if (streamEncoder != null) {
                    streamEncoder.resume();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_connection_success));
                }
            }

            @Override
            public void onAuthFailed(String body) {
                if (streamEncoder != null) {
                    streamEncoder.pause();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_connection_hint));
                }
            }

            @Override
            public void onTimeout() {
                if (streamEncoder != null) {
                    streamEncoder.pause();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_connection_lose));
                }
            }

            @Override
            public void onClosed() {
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_connection_closed));
                }
            }
        }));
        // After connect, start fires, the connection-hint text is sent and streaming is set at
        // once, so encoder samples are forwarded from here on.
        RtmpClient.getInstance().connect(url);

        if (callback != null) {
            callback.start();
        }
        if (callback != null) {
            callback.onFailure(context.getString(R.string.tips_connection_hint));
        }
        streaming = true;
    }

    /**
     * Clearing the flag first makes the sample listener drop anything arriving while resources are
     * released.
     */
    public void stopStreaming() {
        streaming = false;
        releaseStream();
        notifyComplete();
    }

    private void notifyComplete() {
        if (callback != null) {
            callback.complete();
        }
    }

    /**
     * The display gets no surface here; it is handed to ScreenRecorder2 by startEncoder.
     */
    public void createVirtualDisplay() {
        if (mediaProjection != null) {
            virtualDisplay = mediaProjection.createVirtualDisplay(RtmpController.class.getSimpleName(),
                    videoWidth, videoHeight, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, null, null, null);
        }
    }

    /**
     * Needs Android 10 (Q) or later plus a display and projection, otherwise it reports the
     * live-failure text and creates no encoder. MIC captures only the microphone, REMOTE_SUBMIX
     * only playback, any other source both, and audioEnabled false disables both.
     */
    public void startEncoder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (virtualDisplay == null || mediaProjection == null) {
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.tips_live_failure));
                }
                return;
            }

            boolean recordMicrophone = audioSource != MediaRecorder.AudioSource.REMOTE_SUBMIX;
            boolean recordPlayback = audioSource != MediaRecorder.AudioSource.MIC;
            if (!audioEnabled) {
                recordMicrophone = false;
                recordPlayback = false;
            }
            streamEncoder = new ScreenRecorder2(context, virtualDisplay, mediaProjection, videoWidth, videoHeight, recordMicrophone, recordPlayback, frameRate, bitrate, audioSampleRate, audioChannels);
            streamEncoder.setMuted(muted);
            streamEncoder.setOutputListener(new ScreenRecorder2.OutputListener() {

                @Override
                public void onSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int type) {
                    // Samples are dropped while streaming is false; types other than audio and
                    // video are ignored.
                    if (streaming) {
                        if (type == ScreenRecorder2.TYPE_AUDIO) {
                            RtmpClient.getInstance().writeAudio(buffer, bufferInfo);
                        } else if (type == ScreenRecorder2.TYPE_VIDEO) {
                            RtmpClient.getInstance().writeVideo(buffer, bufferInfo);
                        }
                    }
                }
            });

            streamEncoder.startEncoding();

        } else {
            if (callback != null) {
                callback.onFailure(context.getString(R.string.tips_live_failure));
            }
        }
    }

    /**
     * onFailure carries every status text, including the success and hint messages, not only
     * errors.
     */
    public interface RtmpCallback {

        void start();

        void complete();

        void onFailure(String msg);

    }
}
