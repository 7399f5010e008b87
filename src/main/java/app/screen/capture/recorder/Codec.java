package app.screen.capture.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec encoder run in asynchronous mode. VideoEncoder and AudioEncoder build on it; their
 * callbacks name the Codec that failed. The codec is made in startCodec, so its callbacks come on
 * the looper of the thread that starts it.
 */
public abstract class Codec {

    private final String codecName;
    private MediaCodec codec;

    protected Codec(String codecName) {
        this.codecName = codecName;
    }

    /**
     * The format the encoder is configured with; its mime type picks the encoder when no codec name
     * is given.
     */
    protected abstract MediaFormat createFormat();

    /**
     * Runs after configure and before start: the place to make an input surface.
     */
    protected void onConfigured(MediaCodec codec) {
    }

    protected abstract void onInputBufferAvailable(int index);

    protected abstract void onOutputBufferAvailable(int index, MediaCodec.BufferInfo info);

    protected abstract void onOutputFormatChanged(MediaFormat format);

    protected abstract void onCodecError(Exception exception);

    /**
     * A second start without release throws. After release the field is null again, so the same
     * Codec can be started anew.
     */
    public void startCodec() throws IOException {
        if (codec != null) {
            throw new IllegalStateException("codec already started");
        }
        MediaFormat format = createFormat();
        // An explicit codec name wins; otherwise the platform picks an encoder for the format's
        // mime type.
        codec = codecName != null
                ? MediaCodec.createByCodecName(codecName)
                : MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        // The callback must be set before configure for MediaCodec to run asynchronously, so this
        // order cannot change.
        codec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                Codec.this.onInputBufferAvailable(index);
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
                Codec.this.onOutputBufferAvailable(index, info);
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                onCodecError(e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat format) {
                Codec.this.onOutputFormatChanged(format);
            }
        });
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface is only allowed between configure and start, which is why this hook
        // sits exactly here.
        onConfigured(codec);
        codec.start();
    }

    /**
     * These buffer calls need a started codec. Before startCodec or after release the field is
     * null.
     */
    public ByteBuffer getInputBuffer(int index) {
        return codec.getInputBuffer(index);
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    public ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }

    public void releaseOutputBuffer(int index) {
        codec.releaseOutputBuffer(index, false);
    }

    /**
     * Ignored when no codec exists, so pause or resume before start or after release does nothing.
     */
    protected void setParameters(Bundle params) {
        if (codec != null) {
            codec.setParameters(params);
        }
    }

    /**
     * stop keeps the MediaCodec object; release must still follow to free it.
     */
    public void stop() {
        if (codec != null) {
            codec.stop();
        }
    }

    /**
     * Repeated calls are harmless; only the first releases.
     */
    public void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }
}
