package app.screen.capture.recorder;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Screen and sound encoders for a live stream: the virtual display renders straight into the
 * video encoder's input surface, and AudioCapture encodes the microphone and/or the playback.
 * Every encoded sample goes to the OutputListener, type 0 for video and 1 for audio. The codec
 * configuration is taken, as in ScreenRecorder, from the output format (csd-0 then csd-1: SPS and
 * PPS for H.264, the AudioSpecificConfig for AAC) and handed first as one sample flagged
 * BUFFER_FLAG_CODEC_CONFIG; the encoders' own codec-config buffers are not handed again. Paused,
 * only the codec configuration goes on; resume hands the kept configurations again and asks for a
 * key frame, so a receiver that starts there can decode. A muted recorder captures no sound.
 */
public class ScreenRecorder2 {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    private static final String THREAD_NAME = "ScreenRecorder2";

    private final Context context;
    private final VirtualDisplay virtualDisplay;
    private final MediaProjection mediaProjection;
    private final int width;
    private final int height;
    private final boolean recordMicrophone;
    private final boolean recordPlayback;
    private final int frameRate;
    private final int bitrate;
    private final int sampleRate;
    private final int channels;

    private boolean muted;
    private OutputListener outputListener;

    private HandlerThread thread;
    private Handler handler;
    private volatile VideoEncoder videoEncoder;
    private AudioCapture audioCapture;
    private volatile boolean running;
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Indexed by TYPE_VIDEO and TYPE_AUDIO, so those must stay 0 and 1.
     */
    private final AtomicReferenceArray<byte[]> codecConfigs = new AtomicReferenceArray<>(2);

    /**
     * The sixth and seventh arguments are whether to record the microphone and the playback, as
     * for ScreenRecorder.
     */
    public ScreenRecorder2(Context context, VirtualDisplay virtualDisplay, MediaProjection mediaProjection, int width, int height,
                           boolean recordMicrophone, boolean recordPlayback, int frameRate, int bitrate, int sampleRate, int channels) {
        this.context = context;
        this.virtualDisplay = virtualDisplay;
        this.mediaProjection = mediaProjection;
        this.width = width;
        this.height = height;
        this.recordMicrophone = recordMicrophone;
        this.recordPlayback = recordPlayback;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * Read only when encoding starts; changing it later has no effect on audio capture.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    /**
     * Starts the encoders on the recorder's own thread, where their callbacks then arrive.
     */
    public void startEncoding() {
        // Set before the start is posted, so stop can clear it even before the encoders exist.
        running = true;
        thread = new HandlerThread(THREAD_NAME);
        thread.start();
        handler = new Handler(thread.getLooper());
        // start runs on the new thread, so the codecs are made there and their callbacks arrive on
        // its looper.
        handler.post(this::start);
    }

    private void start() {
        try {
            videoEncoder = new VideoEncoder(width, height, frameRate, bitrate, null, null);
            videoEncoder.setCallback(new VideoEncoder.VideoEncoderCallback() {
                @Override
                public void onOutputFormatChanged(VideoEncoder codec, MediaFormat format) {
                    keepCodecConfig(format, TYPE_VIDEO);
                }

                @Override
                public void onError(Codec codec, Exception exception) {
                    stop();
                }

                @Override
                public void onOutputBufferAvailable(VideoEncoder codec, int index, MediaCodec.BufferInfo info) {
                    // The buffer is released right after onSample returns, so the listener must
                    // copy any bytes it keeps.
                    hand(codec.getOutputBuffer(index), info, TYPE_VIDEO);
                    codec.releaseOutputBuffer(index);
                }
            });
            videoEncoder.startCodec();
            virtualDisplay.setSurface(videoEncoder.getInputSurface());

            // Audio is left out when nothing is recorded or the recorder is muted at start.
            if ((recordMicrophone || recordPlayback) && !muted) {
                audioCapture = new AudioCapture(recordMicrophone, recordPlayback, sampleRate, channels, mediaProjection, context);
                audioCapture.setCallback(new AudioEncoder.AudioEncoderCallback() {
                    @Override
                    public void onOutputFormatChanged(AudioEncoder codec, MediaFormat format) {
                        keepCodecConfig(format, TYPE_AUDIO);
                    }

                    @Override
                    public void onError(Codec codec, Exception exception) {
                        stop();
                    }

                    @Override
                    public void onOutputBufferAvailable(AudioEncoder codec, int index, MediaCodec.BufferInfo info) {
                        hand(codec.getOutputBuffer(index), info, TYPE_AUDIO);
                        codec.releaseOutputBuffer(index);
                    }
                });
                audioCapture.start();
            }
        } catch (IOException | RuntimeException e) {
            // Any setup failure releases whatever was started.
            stop();
        }
    }

    private void keepCodecConfig(MediaFormat format, int type) {
        // Result is csd-0 followed by csd-1. A missing key is skipped, so AAC usually gives one
        // part and H.264 two.
        ByteArrayOutputStream config = new ByteArrayOutputStream();
        for (String key : new String[]{"csd-0", "csd-1"}) {
            ByteBuffer csd = format.getByteBuffer(key);
            if (csd != null) {
                byte[] bytes = new byte[csd.remaining()];
                // Read through a duplicate so the format's own buffer keeps its position.
                csd.duplicate().get(bytes);
                config.write(bytes, 0, bytes.length);
            }
        }
        codecConfigs.set(type, config.toByteArray());
        // Handed at once, even while paused, since hand() does not filter this sample.
        handCodecConfig(type);
    }

    private void handCodecConfig(int type) {
        byte[] config = codecConfigs.get(type);
        OutputListener listener = outputListener;
        // Nothing is sent for an empty configuration, after stop, or without a listener.
        if (config != null && config.length > 0 && running && listener != null) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The configuration sample always carries presentation time 0.
            info.set(0, config.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            listener.onSample(ByteBuffer.wrap(config), info, type);
        }
    }

    private void hand(ByteBuffer buffer, MediaCodec.BufferInfo info, int type) {
        OutputListener listener = outputListener;
        // The encoder's own codec-config buffers are dropped, since the configuration already went
        // out from the format.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && running && !paused.get() && listener != null) {
            listener.onSample(buffer, info, type);
        }
    }

    public void pause() {
        paused.set(true);
        VideoEncoder encoder = videoEncoder;
        if (encoder != null) {
            encoder.setSuspended(1);
        }
    }

    public void resume() {
        VideoEncoder encoder = videoEncoder;
        // Unsuspends only when actually paused. The key frame request and the repeated
        // configurations happen on every call.
        if (paused.getAndSet(false) && encoder != null) {
            encoder.setSuspended(0);
        }
        if (encoder != null) {
            Bundle params = new Bundle();
            // The value is ignored; the key alone asks the encoder for a sync frame soon.
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            encoder.setParameters(params);
        }
        handCodecConfig(TYPE_VIDEO);
        handCodecConfig(TYPE_AUDIO);
    }

    /**
     * Stops handing samples at once, and releases the encoders on the recorder's thread after the
     * callbacks already queued there.
     */
    public void stop() {
        // Cleared first so hand() and handCodecConfig stop at once, before the release runs.
        running = false;
        if (handler == null) {
            return;
        }
        // The release runs after callbacks already queued on the thread. A second stop posts to a
        // quitting looper, and that post is dropped.
        handler.post(() -> {
            if (audioCapture != null) {
                audioCapture.stop();
                audioCapture.release();
                audioCapture = null;
            }
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
                videoEncoder = null;
            }
        });
        // quitSafely still runs the release posted just above, since it is already due.
        thread.quitSafely();
    }

    public interface OutputListener {
        void onSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int type);
    }
}
