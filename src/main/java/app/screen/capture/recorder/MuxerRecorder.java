/*
 * Records the screen, the sound, or both into one MP4 through MediaMuxer. start makes a
 * HandlerThread and runs prepare on it; prepare opens the muxer, starts the video encoder fed by
 * the virtual display's surface, and starts the AudioCapture. Their callbacks report each output
 * format to setFormat and each encoded buffer to writeSample. The muxer can start only once every
 * expected track format has arrived, so samples that come earlier wait in pending and are written,
 * in order, right after muxer.start. This object's monitor guards the shared state, and release,
 * which also runs after an encoder error, closes everything once.
 */
package app.screen.capture.recorder;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Records the virtual display, through the H.264 encoder's input surface, and the sound (microphone,
 * playback capture or both) into one MP4 file; with audioOnly the file holds the sound alone. The
 * constructor takes the frame rate, bitrate, sample rate and channel count in that order. Once the
 * samples written reach the maximum size, the listener is told once; its caller ends the segment.
 */
public class MuxerRecorder {

    private static final String TAG = "MuxerRecorder";

    private final Context context;
    private final VirtualDisplay virtualDisplay;
    private final String outputPath;
    private final MediaProjection mediaProjection;
    private final int width;
    private final int height;
    private final boolean recordMicrophone;
    private final boolean recordPlayback;
    private final int frameRate;
    private final int bitrate;
    private final int sampleRate;
    private final int channels;
    private final boolean audioOnly;

    private HandlerThread handlerThread;
    private Handler handler;
    private MediaMuxer muxer;
    private VideoEncoder videoEncoder;
    private AudioCapture audioCapture;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    /**
     * -1 until setFormat adds the track; afterwards it holds the index muxer.addTrack returned.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private boolean released;
    /** Samples that came before the muxer could start, in their order. */
    private final LinkedList<Pending> pending = new LinkedList<>();
    /**
     * The first written timestamp of each track, after the pause shift, or -1 until that sample
     * arrives; each track is written relative to its own first sample, so both tracks start at 0.
     */
    private long videoStartUs = -1;
    private long audioStartUs = -1;

    private boolean paused;
    /**
     * pausedDurationUs sums every pause and is subtracted from all later timestamps: a pause from
     * 5,000,000 µs to 7,000,000 µs removes 2,000,000, so a sample stamped 8,000,000 becomes
     * 6,000,000 before the start offset.
     */
    private long pauseStartUs;
    private long pausedDurationUs;

    private long maxSize;
    /**
     * Counts only the payload sizes passed to the muxer, not container overhead.
     */
    private long bytesWritten;
    private boolean maxSizeReached;
    private ScreenRecorder.ChunkListener listener;

    public MuxerRecorder(Context context, VirtualDisplay virtualDisplay, String outputPath, MediaProjection mediaProjection, int width, int height, boolean recordMicrophone, boolean recordPlayback, int frameRate, int bitrate, int sampleRate, int channels, boolean audioOnly) {
        this.context = context;
        this.virtualDisplay = virtualDisplay;
        this.outputPath = outputPath;
        this.mediaProjection = mediaProjection;
        this.width = width;
        this.height = height;
        this.recordMicrophone = recordMicrophone;
        this.recordPlayback = recordPlayback;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.audioOnly = audioOnly;
    }

    /**
     * The size, in bytes of samples, at which the listener is told; 0 or less sets no limit. A new
     * limit restarts the count.
     */
    public synchronized void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        bytesWritten = 0;
        maxSizeReached = false;
    }

    public void setListener(ScreenRecorder.ChunkListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the file and starts the encoders on the recorder's own thread, where their callbacks
     * then come; returns once they run and throws what stopped them.
     */
    public void start() throws IOException {
        // Codecs made by prepare on this thread deliver their callbacks to this looper, so every
        // callback runs here one at a time.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // The FutureTask lets the caller wait for prepare and receive whatever it threw.
        FutureTask<Void> task = new FutureTask<>(() -> {
            prepare();
            return null;
        });
        handler.post(task);
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // release closes whatever prepare had already opened and quits the thread before the
            // error is passed on.
            release();
            throw new IOException(e);
        } catch (ExecutionException e) {
            release();
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IOException(cause);
        }
    }

    private void prepare() throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (!audioOnly) {
            // With no codec name and no profile, the encoder is chosen by the AVC mime type.
            videoEncoder = new VideoEncoder(width, height, frameRate, bitrate, null, null);
            videoEncoder.setCallback(new VideoEncoder.VideoEncoderCallback() {
                @Override
                public void onOutputFormatChanged(VideoEncoder codec, MediaFormat format) {
                    setFormat(true, format);
                }

                @Override
                public void onError(Codec codec, Exception exception) {
                    fail(exception);
                }

                @Override
                public void onOutputBufferAvailable(VideoEncoder codec, int index, MediaCodec.BufferInfo info) {
                    writeSample(true, index, info);
                }
            });
            videoEncoder.startCodec();
            // The surface is handed over only after startCodec, since the encoder creates its
            // input surface during configure.
            virtualDisplay.setSurface(videoEncoder.getInputSurface());
        }
        // An audio track exists only when at least one sound source is on.
        if (recordMicrophone || recordPlayback) {
            audioCapture = new AudioCapture(recordMicrophone, recordPlayback, sampleRate, channels, mediaProjection, context);
            audioCapture.setCallback(new AudioEncoder.AudioEncoderCallback() {
                @Override
                public void onOutputFormatChanged(AudioEncoder codec, MediaFormat format) {
                    setFormat(false, format);
                }

                @Override
                public void onError(Codec codec, Exception exception) {
                    fail(exception);
                }

                @Override
                public void onOutputBufferAvailable(AudioEncoder codec, int index, MediaCodec.BufferInfo info) {
                    writeSample(false, index, info);
                }
            });
            audioCapture.start();
        }
    }

    private synchronized void setFormat(boolean video, MediaFormat format) {
        if (released || muxerStarted) {
            return;
        }
        if (video) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
        // MediaMuxer takes every track before it starts: wait for each expected format.
        if ((videoEncoder != null && videoFormat == null) || (audioCapture != null && audioFormat == null)) {
            return;
        }
        // Video is added before audio; samples are later routed by the indices saved here.
        if (videoEncoder != null) {
            videoTrack = muxer.addTrack(videoFormat);
        }
        if (audioCapture != null) {
            audioTrack = muxer.addTrack(audioFormat);
        }
        muxer.start();
        muxerStarted = true;
        Pending sample;
        // Each queued sample goes back through writeSample; the monitor is reentrant, and because
        // muxerStarted is now true, the sample is written instead of being queued again. Its
        // output buffer stayed with this recorder until now.
        while ((sample = pending.poll()) != null) {
            writeSample(sample.video, sample.index, sample.info);
        }
    }

    private void writeSample(boolean video, int index, MediaCodec.BufferInfo info) {
        long reachedAtUs = -1;
        synchronized (this) {
            if (released) {
                return;
            }
            if (!muxerStarted) {
                // The copy keeps the values as they were when the callback came; only the buffer
                // index and these values are held.
                MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
                copy.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                pending.add(new Pending(video, index, copy));
                return;
            }
            // Codec config travels in the track format; paused samples are dropped.
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (!paused && !config && info.size > 0) {
                ByteBuffer data = video ? videoEncoder.getOutputBuffer(index) : audioCapture.getOutputBuffer(index);
                // Removes the paused time; see pausedDurationUs.
                long timeUs = info.presentationTimeUs - pausedDurationUs;
                if (video && videoStartUs < 0) {
                    videoStartUs = timeUs;
                } else if (!video && audioStartUs < 0) {
                    audioStartUs = timeUs;
                }
                MediaCodec.BufferInfo sampleInfo = new MediaCodec.BufferInfo();
                // For example, if the first video sample lands at 1,200,000 µs, it sets
                // videoStartUs and is written at 0, and a later one at 1,233,333 is written at
                // 33,333.
                sampleInfo.set(info.offset, info.size, timeUs - (video ? videoStartUs : audioStartUs), info.flags);
                // Position and limit narrow the buffer to exactly this sample's bytes.
                data.position(info.offset);
                data.limit(info.offset + info.size);
                muxer.writeSampleData(video ? videoTrack : audioTrack, data, sampleInfo);
                bytesWritten += info.size;
                // maxSizeReached makes the listener fire once per limit; only setMaxSize clears
                // it. reachedAtUs keeps that sample's written time.
                if (maxSize > 0 && bytesWritten >= maxSize && !maxSizeReached) {
                    maxSizeReached = true;
                    reachedAtUs = sampleInfo.presentationTimeUs;
                }
            }
            // The buffer goes back to its codec in every case, including dropped, paused and
            // config samples, so the encoder keeps free output buffers.
            if (video) {
                videoEncoder.releaseOutputBuffer(index);
            } else {
                audioCapture.releaseOutputBuffer(index);
            }
        }
        // The listener runs after the monitor is released, so its work does not hold up the other
        // encoder's callbacks.
        if (reachedAtUs >= 0 && listener != null) {
            listener.onMaxSizeReached(reachedAtUs);
        }
    }

    /**
     * A failed encoder ends the recording; the file keeps what was written. The release runs on the
     * recorder's thread, since the failure may come from the capture thread.
     */
    private void fail(Exception exception) {
        Log.e(TAG, "encoder failed", exception);
        // Read once into a local, because release sets the field to null.
        Handler h = handler;
        if (h != null) {
            h.post(this::release);
        }
    }

    /**
     * Samples stop being written until resume; the time in between is cut out of the file.
     */
    public synchronized void pause() {
        if (paused) {
            return;
        }
        paused = true;
        // Microseconds on the monotonic clock; resume subtracts this value.
        pauseStartUs = System.nanoTime() / 1000;
        if (videoEncoder != null) {
            // Only the video encoder is suspended. Audio keeps encoding, and writeSample drops its
            // samples while paused.
            videoEncoder.setSuspended(1);
        }
    }

    public synchronized void resume() {
        if (!paused) {
            return;
        }
        // The time since pause is added to the total before samples are accepted again.
        pausedDurationUs += System.nanoTime() / 1000 - pauseStartUs;
        if (videoEncoder != null) {
            videoEncoder.setSuspended(0);
        }
        paused = false;
    }

    /**
     * Stops the encoders and closes the file. Safe to call from any thread, the listener included,
     * and more than once.
     */
    public void release() {
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            pending.clear();
            // Audio stops before video. An IllegalStateException from stop is ignored so that
            // release still runs and the fields are cleared.
            if (audioCapture != null) {
                try {
                    audioCapture.stop();
                } catch (IllegalStateException ignore) {
                }
                audioCapture.release();
                audioCapture = null;
            }
            if (videoEncoder != null) {
                try {
                    videoEncoder.stop();
                } catch (IllegalStateException ignore) {
                }
                videoEncoder.release();
                videoEncoder = null;
            }
            if (muxer != null) {
                // stop runs only on a muxer that was started; one that never got all its formats
                // is only released.
                if (muxerStarted) {
                    try {
                        muxer.stop();
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "muxer stop failed", e);
                    }
                }
                muxer.release();
                muxer = null;
            }
        }
        // The thread is quit outside the monitor; quitSafely still lets messages already queued on
        // it run.
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        handler = null;
    }

    /**
     * A sample that arrived before the muxer started: which track it belongs to, its output buffer
     * index, and a copy of its BufferInfo.
     */
    private static class Pending {
        final boolean video;
        final int index;
        final MediaCodec.BufferInfo info;

        Pending(boolean video, int index, MediaCodec.BufferInfo info) {
            this.video = video;
            this.index = index;
            this.info = info;
        }
    }
}
