/*
 * Exercises RecordingController's recording jobs from start to saved file. Each test sets up the
 * controller inherited from RecorderTest, hands it a projection from DeviceHost, calls
 * startWithCountdown, and then reads what the callback gathered in calls: event names in order,
 * saved recordings and segments. The countdown runs on Robolectric's main looper, so idleFor moves
 * it forward. Thread.sleep gives real time to the work that runs outside the looper. The
 * assertions compare each saved entry's path, duration, resolution and size with the file actually
 * on disk.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.storage.AppPrefs;
import app.util.AppUtil;
import app.util.CacheCleaner;

/**
 * The recording jobs, driven through RecordingController as the app's service drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest extends RecorderTest {

    @Test
    public void fullScreenRecordingCountsDownPausesResumesAndSaves() throws Exception {
        // Preference 2 means a 3-second countdown (see the table in RecordingRulesTest), which the
        // two idleFor calls below bracket.
        AppPrefs.getInstance().setVideoCountdownRadio(2);
        controller.setMediaProjection(DeviceHost.projection(context));

        controller.startWithCountdown();
        // 2900 ms is still short of the 3000 ms mark, so nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(Collections.emptyList(), calls.events);
        // 200 ms more reaches 3100 ms, past the end of the countdown, so "start" must now be the
        // only event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.singletonList("start"), calls.events);
        // Real time for the recording to run before the pause, so that the file has content and a
        // non-zero clock.
        Thread.sleep(1200);
        controller.pauseRecording();
        Thread.sleep(500);
        controller.resumeRecording();
        Thread.sleep(500);
        controller.stopRecording();

        Calls.Saved saved = calls.nextRecording();
        assertEquals(Arrays.asList("start", "pause", "resume", "saved"), calls.events);
        assertFalse(saved.audioOnly);
        // The file name is the recording's date stamp plus ".mp4", placed directly in the video
        // cache directory.
        assertEquals(CacheCleaner.getVideoCacheDir(context) + "/" + saved.date + ".mp4", saved.path);
        assertTrue(saved.duration, saved.duration.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(configResolution(), saved.resolution);
        assertTrue(length(saved.path) > 0);
        // The reported size is the formatted length of the real file, so it must be worked out
        // after the file is finished.
        assertEquals(AppUtil.formatFileSize(length(saved.path)), saved.size);
    }

    @Test
    public void audioOnlyRecordingLandsInTheAudioDirectory() throws Exception {
        controller.setAudioOnly(true);
        // The audio-only flag alone does not choose the directory; the output directory is set to
        // the audio cache as well.
        controller.setOutputDir(CacheCleaner.getAudioCacheDir(context));
        controller.setMediaProjection(DeviceHost.projection(context));

        controller.startWithCountdown();
        Thread.sleep(1000);
        // Waits for output in the audio directory before stopping, so that the stop does not come
        // before anything is written.
        awaitOutput(CacheCleaner.getAudioCacheDir(context));
        controller.stopRecording();

        Calls.Saved saved = calls.nextRecording();
        assertTrue(saved.audioOnly);
        // Audio-only saves take the ".mp3" extension.
        assertEquals(CacheCleaner.getAudioCacheDir(context) + "/" + saved.date + ".mp3", saved.path);
        assertTrue(length(saved.path) > 0);
    }

    @Test
    public void segmentDurationEndsASegmentAndTheNextOneRecords() throws Exception {
        // Segments of 1500 ms with 2 remaining: the first one ends on time and reports "segment",
        // and the second one ends the job with "saved".
        controller.setSegmentDuration(1500);
        controller.setRemainingSegments(2);
        // On each segment end the test does what the service does; without a new projection the
        // next segment could not record.
        calls.onSegment = this::continueWithNewProjection;
        controller.setMediaProjection(DeviceHost.projection(context));

        controller.startWithCountdown();

        Calls.Saved first = calls.segments.poll(10, TimeUnit.SECONDS);
        Calls.Saved last = calls.nextRecording();
        assertEquals(Arrays.asList("start", "segment", "saved"), calls.events);
        // 1500 ms is shown as "00:00:01", because the clock counts whole seconds only.
        assertEquals("00:00:01", first.duration);
        assertEquals("00:00:01", last.duration);
        assertNotEquals(first.path, last.path);
        assertTrue(length(first.path) > 0);
        assertTrue(length(last.path) > 0);
    }

    @Test
    public void maxFileSizeEndsASegmentAndTheNextOneRecords() throws Exception {
        // A limit of 300000 bytes ends each segment instead of a duration.
        controller.setMaxFileSize(300000);
        controller.setRemainingSegments(2);
        calls.onSegment = this::continueWithNewProjection;
        controller.setMediaProjection(DeviceHost.projection(context));

        controller.startWithCountdown();

        Calls.Saved first = calls.segments.poll(10, TimeUnit.SECONDS);
        Calls.Saved last = calls.nextRecording();
        assertEquals(Arrays.asList("start", "segment", "saved"), calls.events);
        assertNotEquals(first.path, last.path);
        // Each file is at least the limit, because a segment ends only after its file has reached
        // the size.
        assertTrue(length(first.path) >= 300000);
        assertTrue(length(last.path) >= 300000);
        assertEquals(AppUtil.formatFileSize(length(first.path)), first.size);
    }

    @Test
    public void regionRecordingSavesTheCroppedSize() throws Exception {
        controller.setCropEnabled(true);
        // With cropping on, the saved resolution is expected to be the configured size scaled by
        // 0.5 in width and 0.75 in height.
        controller.setCropRect(0.1f, 0.15f, 0.25f, 0.25f);
        controller.setMediaProjection(DeviceHost.projection(context));

        controller.startWithCountdown();
        Thread.sleep(1200);
        awaitOutput(CacheCleaner.getVideoCacheDir(context));
        controller.stopRecording();

        Calls.Saved saved = calls.nextRecording();
        AppPrefs.ScreenSize size = AppPrefs.getInstance().getVideoConfig();
        // Each scaled side is rounded up to even by even(), as the recorder's reported size is.
        assertEquals(even((int) (size.getWidth() * 0.5f)) + "x" + even((int) (size.getHeight() * 0.75f)), saved.resolution);
        assertEquals(CacheCleaner.getVideoCacheDir(context) + "/" + saved.date + ".mp4", saved.path);
        assertTrue(length(saved.path) > 0);
    }

    /** What the app's service does on a segment end: a new projection, then the next segment. */
    private void continueWithNewProjection() {
        controller.setMediaProjection(DeviceHost.projection(context));
        // The projection has to be in place before prepareAndPause sets up the next segment.
        controller.prepareAndPause();
    }

    /**
     * Rounds an odd value up by one, for example 1755 to 1756, and leaves even values unchanged.
     */
    private static int even(int value) {
        return value % 2 == 0 ? value : value + 1;
    }
}
