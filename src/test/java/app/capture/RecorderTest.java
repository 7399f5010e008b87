package app.capture;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.storage.AppPrefs;
import app.util.CacheCleaner;

/**
 * Sets up the device (DeviceHost) and configures the controller from the stored preferences, as
 * the app's applyConfig does, before each recording test.
 */
abstract class RecorderTest {
    final Context context = RuntimeEnvironment.getApplication();
    final RecordingController controller = RecordingController.getInstance();
    /**
     * JUnit makes a new instance per test, so each test has its own Calls, while the controller is
     * one shared instance.
     */
    final Calls calls = new Calls();

    @Before
    public void setUpDevice() {
        // Preferences are read only after init; the setters below then override the stored values.
        AppPrefs.getInstance().init(context);
        // Robolectric's AudioRecord sizes its minimum buffer without the channel count, which a
        // playback capture at 44100 Hz stereo rejects; 48000 Hz stereo passes.
        AppPrefs.getInstance().setAudioBitrate(48000);
        AppPrefs.getInstance().setVideoCountdownRadio(1);
        DeviceHost.install();
        // Runs after the preference setters so that the controller takes the values just stored.
        applyConfig();
        controller.setContext(context);
        controller.setCallback(calls);
    }

    @After
    public void tearDownDevice() {
        // The callback is cleared first, so the stop in teardown reports nothing into this test's
        // Calls.
        controller.setCallback(null);
        if (controller.isActive()) {
            controller.stopRecording();
        }
        // Releases the recorders even when nothing was recording, so the next test starts with
        // none.
        controller.releaseRecorders();
        DeviceHost.uninstall();
    }

    void applyConfig() {
        AppPrefs prefs = AppPrefs.getInstance();
        AppPrefs.ScreenSize size = prefs.getVideoConfig();
        AppPrefs.RecordSegment segment = prefs.getRecordSegment();
        controller.setRecordAudio(true);
        controller.setAudioSource("DEFAULT");
        controller.setAudioOnly(false);
        controller.setCropEnabled(false);
        controller.setVideoSize(size.getHeight(), size.getWidth());
        controller.setAudioChannels(prefs.getAudioChannel());
        controller.setAudioSampleRate(prefs.getAudioBitrate());
        controller.setVideoFrameRate(size.getFps());
        controller.setVideoBitrate(size.getBitrate());
        // Recordings go to the video cache directory, the one tests read back from.
        controller.setOutputDir(CacheCleaner.getVideoCacheDir(context));
        controller.setSegmentDuration(segment.getDuration());
        controller.setMaxFileSize(segment.getSize());
        controller.setRemainingSegments(segment.getTimes());
    }

    String configResolution() {
        AppPrefs.ScreenSize size = AppPrefs.getInstance().getVideoConfig();
        // Width first, e.g. a 480 x 960 config gives "480x960".
        return size.getWidth() + "x" + size.getHeight();
    }

    /** Waits (10 s at most) until the recorder has written to a file of dir, as before a user's stop. */
    static void awaitOutput(String dir) throws InterruptedException {
        // 100 checks 100 ms apart, so 10 s in all. Only the first listed file is checked, and a
        // timeout returns without failing.
        for (int i = 0; i < 100; i++) {
            File[] files = new File(dir).listFiles();
            if (files != null && files.length > 0 && files[0].length() > 0) {
                return;
            }
            Thread.sleep(100);
        }
    }

    static long length(String path) {
        return new File(path).length();
    }
}
