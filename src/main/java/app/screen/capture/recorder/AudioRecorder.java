package app.screen.capture.recorder;

import android.content.Context;
import android.media.projection.MediaProjection;

/**
 * Records sound only (microphone, playback capture or both) into an AAC track through MediaMuxer,
 * Android 10+. The last two constructor arguments are the sample rate and the channel count.
 */
public class AudioRecorder extends MuxerRecorder {

    public AudioRecorder(Context context, String outputPath, MediaProjection mediaProjection, boolean recordMicrophone, boolean recordPlayback, int sampleRate, int channels) {
        // The display is null and size, frame rate and bitrate are 0. With audioOnly true, no
        // video encoder is made, so none of them is read.
        super(context, null, outputPath, mediaProjection, 0, 0, recordMicrophone, recordPlayback, 0, 0, sampleRate, channels, true);
    }
}
