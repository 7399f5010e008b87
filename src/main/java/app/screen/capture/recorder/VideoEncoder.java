package app.screen.capture.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

/**
 * H.264 encoder fed through its input surface (a virtual display or a GL drawer renders into it).
 * The third and fourth constructor arguments are the frame rate and the bitrate, in that order.
 */
public class VideoEncoder extends Codec {

    /** Seconds between key frames. */
    private static final int I_FRAME_INTERVAL = 1;

    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitrate;
    private final MediaCodecInfo.CodecProfileLevel profileLevel;
    private Surface inputSurface;
    private VideoEncoderCallback callback;

    public VideoEncoder(int width, int height, int frameRate, int bitrate, String codecName, MediaCodecInfo.CodecProfileLevel profileLevel) {
        super(codecName);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.profileLevel = profileLevel;
    }

    public void setCallback(VideoEncoderCallback callback) {
        this.callback = callback;
    }

    @Override
    protected MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface input needs this color format; without it createInputSurface cannot feed the
        // encoder.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame every second: at a frame rate of 30, about every 30 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        // Without a profile and level the encoder uses its defaults.
        if (profileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level);
        }
        return format;
    }

    @Override
    protected void onConfigured(MediaCodec codec) {
        // Made in the window between configure and start that Codec.startCodec provides.
        inputSurface = codec.createInputSurface();
    }

    /**
     * The surface frames are drawn into; it exists once startCodec has run.
     */
    public Surface getInputSurface() {
        // Null before startCodec and again after release.
        return inputSurface;
    }

    /**
     * 1 stops taking frames from the surface (pause), 0 takes them again.
     */
    public void setSuspended(int suspended) {
        // Sent through Codec.setParameters, so it does nothing while no codec exists.
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, suspended);
        setParameters(params);
    }

    @Override
    protected void onInputBufferAvailable(int index) {
        // Input comes through the surface, never through buffers.
    }

    @Override
    protected void onOutputBufferAvailable(int index, MediaCodec.BufferInfo info) {
        // The callback must be set before startCodec, or early output and the first format change
        // are not forwarded.
        if (callback != null) {
            callback.onOutputBufferAvailable(this, index, info);
        }
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
        if (callback != null) {
            callback.onOutputFormatChanged(this, format);
        }
    }

    @Override
    protected void onCodecError(Exception exception) {
        if (callback != null) {
            callback.onError(this, exception);
        }
    }

    @Override
    public void release() {
        // The surface is released before the codec it feeds.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        super.release();
    }

    public interface VideoEncoderCallback {
        void onOutputFormatChanged(VideoEncoder codec, MediaFormat format);

        void onError(Codec codec, Exception exception);

        void onOutputBufferAvailable(VideoEncoder codec, int index, MediaCodec.BufferInfo info);
    }
}
