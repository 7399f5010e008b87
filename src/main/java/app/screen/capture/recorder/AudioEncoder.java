package app.screen.capture.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * AAC-LC encoder fed with 16-bit PCM through its input buffers (AudioCapture fills them).
 */
public class AudioEncoder extends Codec {

    /** 128 kbps, the audio bitrate the MediaRecorder path uses too. */
    static final int BIT_RATE = 128000;

    private final int sampleRate;
    private final int channels;
    private AudioEncoderCallback callback;
    private InputCallback inputCallback;

    public AudioEncoder(int sampleRate, int channels) {
        super(null);
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public void setCallback(AudioEncoderCallback callback) {
        this.callback = callback;
    }

    void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    @Override
    protected MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        return format;
    }

    @Override
    protected void onInputBufferAvailable(int index) {
        if (inputCallback != null) {
            inputCallback.onInputBufferAvailable(this, index);
        }
    }

    @Override
    protected void onOutputBufferAvailable(int index, MediaCodec.BufferInfo info) {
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

    public interface AudioEncoderCallback {
        void onOutputFormatChanged(AudioEncoder codec, MediaFormat format);

        void onError(Codec codec, Exception exception);

        void onOutputBufferAvailable(AudioEncoder codec, int index, MediaCodec.BufferInfo info);
    }

    interface InputCallback {
        void onInputBufferAvailable(AudioEncoder codec, int index);
    }
}
