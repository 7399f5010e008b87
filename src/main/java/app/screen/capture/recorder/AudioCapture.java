package app.screen.capture.recorder;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Records the microphone, the sound other apps play (through the projection, Android 10+), or both
 * mixed, and encodes it to AAC. The encoder's callbacks go to the AudioEncoderCallback; the
 * encoded buffers are read and handed back through getOutputBuffer and releaseOutputBuffer.
 */
public class AudioCapture {

    private static final String THREAD_NAME = "AudioCapture";
    /** Frames read per encoder input buffer at most: one AAC frame. */
    private static final int FRAMES_PER_READ = 1024;

    private final boolean recordMicrophone;
    private final boolean recordPlayback;
    private final int sampleRate;
    private final int channels;
    private final MediaProjection mediaProjection;
    private final Context context;
    private final AudioEncoder encoder;
    private final Object lock = new Object();

    private AudioRecord micRecord;
    private AudioRecord playbackRecord;
    private HandlerThread readThread;
    private Handler readHandler;
    private volatile boolean running;
    private long startTimeUs;
    private long framesRead;
    private short[] pcm = new short[0];
    private short[] mix = new short[0];

    /**
     * The third and fourth arguments are the sample rate and the channel count, in that order.
     */
    public AudioCapture(boolean recordMicrophone, boolean recordPlayback, int sampleRate, int channels, MediaProjection mediaProjection, Context context) {
        this.recordMicrophone = recordMicrophone;
        this.recordPlayback = recordPlayback;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.mediaProjection = mediaProjection;
        this.context = context;
        this.encoder = new AudioEncoder(sampleRate, channels);
    }

    public void setCallback(AudioEncoder.AudioEncoderCallback callback) {
        encoder.setCallback(callback);
    }

    /**
     * Opens the sources and starts the encoder; each input buffer it offers is filled on this
     * capture's own thread, since a read waits for the sound to arrive.
     */
    public void start() throws IOException {
        if (recordMicrophone) {
            micRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask(), AudioFormat.ENCODING_PCM_16BIT, bufferSize());
        }
        if (recordPlayback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            playbackRecord = createPlaybackRecord();
        }
        readThread = new HandlerThread(THREAD_NAME);
        readThread.start();
        readHandler = new Handler(readThread.getLooper());
        encoder.setInputCallback((codec, index) -> readHandler.post(() -> fill(index)));

        running = true;
        startTimeUs = System.nanoTime() / 1000;
        framesRead = 0;
        if (micRecord != null) {
            micRecord.startRecording();
        }
        if (playbackRecord != null) {
            playbackRecord.startRecording();
        }
        encoder.startCodec();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private AudioRecord createPlaybackRecord() {
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        AudioRecord.Builder builder = new AudioRecord.Builder()
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask())
                        .build())
                .setBufferSizeInBytes(bufferSize())
                .setAudioPlaybackCaptureConfig(config);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContext(context);
        }
        return builder.build();
    }

    private int channelMask() {
        return channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    }

    private int bufferSize() {
        return AudioRecord.getMinBufferSize(sampleRate, channelMask(), AudioFormat.ENCODING_PCM_16BIT) * 2;
    }

    /**
     * Reads as much sound as the buffer holds (at most one AAC frame), mixes the two sources when
     * both record, and queues it with a time taken from the count of frames read so far.
     */
    private void fill(int index) {
        synchronized (lock) {
            if (!running) {
                return;
            }
            try {
                ByteBuffer buffer = encoder.getInputBuffer(index);
                int frames = Math.min(buffer.remaining() / (2 * channels), FRAMES_PER_READ);
                int samples = read(frames * channels);
                if (samples < 0) {
                    encoder.onCodecError(new IOException("AudioRecord read failed: " + samples));
                    return;
                }
                int offset = buffer.position();
                ShortBuffer out = buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                out.put(pcm, 0, samples);
                long presentationTimeUs = startTimeUs + framesRead * 1000000L / sampleRate;
                framesRead += samples / channels;
                encoder.queueInputBuffer(index, offset, samples * 2, presentationTimeUs, 0);
            } catch (IllegalStateException e) {
                // The encoder was stopped while this read waited.
            }
        }
    }

    /**
     * Fills pcm with up to length samples; returns the count read, or a negative AudioRecord
     * error.
     */
    private int read(int length) {
        if (pcm.length < length) {
            pcm = new short[length];
            mix = new short[length];
        }
        AudioRecord first = micRecord != null ? micRecord : playbackRecord;
        int count = first.read(pcm, 0, length);
        if (count <= 0 || micRecord == null || playbackRecord == null) {
            return count;
        }
        int other = playbackRecord.read(mix, 0, count);
        for (int i = 0; i < other; i++) {
            int sum = pcm[i] + mix[i];
            pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
        }
        return count;
    }

    public ByteBuffer getOutputBuffer(int index) {
        return encoder.getOutputBuffer(index);
    }

    public void releaseOutputBuffer(int index) {
        encoder.releaseOutputBuffer(index);
    }

    public void stop() {
        running = false;
        synchronized (lock) {
            if (micRecord != null) {
                micRecord.stop();
            }
            if (playbackRecord != null) {
                playbackRecord.stop();
            }
            encoder.stop();
        }
    }

    public void release() {
        running = false;
        synchronized (lock) {
            if (readThread != null) {
                readThread.quitSafely();
                readThread = null;
            }
            if (micRecord != null) {
                micRecord.release();
                micRecord = null;
            }
            if (playbackRecord != null) {
                playbackRecord.release();
                playbackRecord = null;
            }
            encoder.release();
        }
    }
}
