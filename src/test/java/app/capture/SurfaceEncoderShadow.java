package app.capture;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The device's H.264 encoder behind its input surface, which Robolectric's MediaCodec lacks
 * (createInputSurface gives null and nothing draws into it). An encoder that makes an input
 * surface is fed by the screen: each input buffer it offers is filled with the next frame, 30 a
 * second with a key frame each second, in Annex B form, and its output format carries its SPS and
 * PPS as csd-0 and csd-1. Robolectric's codec then hands each frame out as the encoded sample.
 */
@Implements(MediaCodec.class)
public class SurfaceEncoderShadow extends ShadowMediaCodec {
    /**
     * Handed out as csd-0 and csd-1 with their Annex B start codes.
     */
    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f, (byte) 0xda, 0x01, 0x40, 0x16, (byte) 0xe8};
    static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final int FRAME_RATE = 30;
    /**
     * A single thread draws frames in order and touches frames alone; as a daemon it does not keep
     * the test JVM alive.
     */
    private static final ScheduledExecutorService SCREEN = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "screen");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject
    private MediaCodec codec;
    /**
     * Set on the thread that makes the surface, read in the codec callbacks on the handler's
     * thread.
     */
    private volatile boolean surfaceFed;
    private int frames;

    @Implementation
    protected Surface createInputSurface() {
        // Marks this codec as the screen encoder; codecs without an input surface keep the app's
        // callbacks unchanged.
        surfaceFed = true;
        return new Surface();
    }

    @Implementation
    protected void setCallback(MediaCodec.Callback callback, Handler handler) {
        // Called directly on the real MediaCodec, so it does not re-enter this shadow's
        // setCallback.
        reflector(MediaCodecReflector.class, codec).setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                if (surfaceFed) {
                    // The buffer goes to the screen rather than the app, filled 1000 / 30 = 33 ms
                    // later, about 30 frames a second.
                    SCREEN.schedule(() -> draw(index), 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
                } else {
                    callback.onInputBufferAvailable(mediaCodec, index);
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
                callback.onOutputBufferAvailable(mediaCodec, index, info);
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                callback.onError(mediaCodec, e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat format) {
                // Only the screen encoder's format gets the SPS and PPS.
                if (surfaceFed) {
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
                }
                callback.onOutputFormatChanged(mediaCodec, format);
            }
        }, handler);
    }

    private void draw(int index) {
        // Frames 0, 30, 60 and so on are key frames: one a second at 30 frames a second.
        boolean keyFrame = frames % FRAME_RATE == 0;
        byte[] frame = new byte[keyFrame ? 400 : 100];
        // Annex B start code 00 00 00 01, then the NAL header: an IDR slice for key frames, a
        // non-IDR slice otherwise.
        frame[3] = 1;
        frame[4] = (byte) (keyFrame ? 0x65 : 0x41);
        try {
            ByteBuffer input = codec.getInputBuffer(index);
            input.put(frame);
            // Presentation time in microseconds, as MediaCodec takes it.
            codec.queueInputBuffer(index, 0, frame.length, System.nanoTime() / 1000, keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            // Counted only once queued, so a frame lost to a stopped encoder does not shift the
            // key frames.
            frames++;
        } catch (IllegalStateException e) {
            // the encoder has stopped
        }
    }

    @ForType(MediaCodec.class)
    interface MediaCodecReflector {
        @Direct
        void setCallback(MediaCodec.Callback callback, Handler handler);
    }
}
