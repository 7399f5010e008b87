package app.capture;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.ads.AppSettings;
import app.audio.model.RecordFileInfo;
import app.storage.AppPrefs;
import app.storage.AudioDatabase;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio recordings for the tests of the audio screens, made by the app's audio-only recording
 * (RecordingController on DeviceHost's microphone) and stored as the app's service stores one.
 * The media shadows then stand in for the device's decoder: MediaPlayer and MediaExtractor know
 * each file, with the length the recorder reported.
 */
public final class AudioRecordings {
    public static final int DURATION_MS = 2000;

    private AudioRecordings() {
    }

    /** Records count audio-only recordings and returns getAudios(); background tasks then run inline. */
    public static List<RecordFileInfo> make(int count) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().localStore = new AudioDatabase(context);
        // Background tasks run on the calling thread, so database work has finished before make
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots across tests, where each test has its own files directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();

        // Quality level 6 (audio only) chosen as the record tab chooses it, then the app's
        // configuration; 48000 Hz because Robolectric's AudioRecord rejects 44100 Hz stereo.
        AppPrefs.getInstance().setVideoCountdownRadio(1);
        AppPrefs.getInstance().setAudioBitrate(48000);
        AppSettings.getInstance().setVideoConfig(6, 480, 960, 20, 2 * 1000 * 1000);
        AppSettings.getInstance().applyConfig();
        DeviceHost.install();
        RecordingController controller = RecordingController.getInstance();
        Calls calls = new Calls();
        controller.setCallback(calls);
        try {
            for (int i = 0; i < count; i++) {
                controller.setMediaProjection(DeviceHost.projection(context));
                controller.startWithCountdown();
                // A real wait, because the tone source hands out sound only as fast as it plays;
                // this gives about DURATION_MS of audio.
                Thread.sleep(DURATION_MS);
                controller.stopRecording();
                Calls.Saved saved = calls.nextRecording();
                // nextRecording waits up to 15 s and gives null if nothing was saved; the errors
                // reported so far go into the failure.
                if (saved == null) {
                    throw new AssertionError("No recording: " + calls.errors);
                }
                // Stored as the app's service stores an audio-only recording.
                AppSettings.getInstance().insertAudio(saved.date, saved.path, saved.duration, saved.size);

                DataSource source = DataSource.toDataSource(saved.path);
                // Both shadows are given DURATION_MS as the length, not a length read from the
                // file.
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
                // KEY_DURATION is in microseconds: 2000 ms is 2,000,000 µs.
                format.setLong(MediaFormat.KEY_DURATION, DURATION_MS * 1000L);
                ShadowMediaExtractor.addTrack(source, format, Files.readAllBytes(new File(saved.path).toPath()));
            }
        } finally {
            controller.setCallback(null);
            controller.releaseRecorders();
            DeviceHost.uninstall();
        }
        return AppSettings.getInstance().getAudios();
    }

    /** Runs what is due on the main thread after ms more milliseconds. */
    public static void idle(long ms) {
        // Moves the main looper's clock forward, so delayed posts due within ms run now.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
