/*
 * Checks the rules that recording depends on. A countdown preference maps to a fixed length, and a
 * start with no projection fails. File names carry a 24-hour timestamp. A later recording's clock
 * still ticks after a paused one, and a released recorder ignores a resume. A full-width crop
 * keeps the full width, and teardown happens on failure and at a segment end. Several tests read
 * or set private fields of the controller and recorders by name through ReflectionHelpers
 * ("mediaRecorder", "cropRecorder", "clock", "timer"), so renaming those fields breaks these
 * tests.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import app.floating.core.window.util.WindowUtils;
import app.screen.capture.recorder.ScreenRecorder;
import app.storage.AppPrefs;
import app.util.CacheCleaner;

/**
 * The rules the recording jobs rest on: countdown length, file name, clock, crop size, teardown.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingRulesTest extends RecorderTest {

    @Test
    public void countdownLengthFollowsThePreferenceAndAMissingProjectionFails() {
        // Pairs of preference and countdown seconds: 1 gives none, 2 gives 3, 3 gives 5, 4 gives
        // 10, and a value outside 1 to 4, here 7, falls back to 3.
        int[][] prefAndSeconds = {{1, 0}, {2, 3}, {3, 5}, {4, 10}, {7, 3}};
        for (int[] row : prefAndSeconds) {
            AppPrefs.getInstance().setVideoCountdownRadio(row[0]);
            // No projection is ever set in this test, so each countdown ends in the "38 Recording
            // failed" error.
            controller.startWithCountdown();
            if (row[1] > 0) {
                // For preference 3 this idles 4900 ms with no error expected yet; the next 200 ms
                // takes it past 5000 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(row[1] * 1000L - 100));
                assertTrue("pref " + row[0], calls.errors.isEmpty());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            // For preference 1 the error must already be queued without any idling, because there
            // is no countdown.
            assertEquals("pref " + row[0], "38 Recording failed", calls.errors.poll());
        }
        // Each countdown's window is gone once it ends.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(WindowUtils.getWindowManager(context))).getViews().isEmpty());
    }

    @Test
    public void fileNameUsesTheTwentyFourHourClock() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // Chooses a GMT offset that makes the local hour 15. If UTC is 03:xx the offset is +12; if
        // UTC is 00:xx, 15 is over 14, so -9 is used and the local time is 15:xx on the day
        // before.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 15 - utcHour;
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        // For example, an offset of 12 is formatted as "GMT+12:00" and -9 as "GMT-09:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            controller.setAudioOnly(true);
            controller.setMediaProjection(DeviceHost.projection(context));
            controller.startWithCountdown();
            controller.stopRecording();

            String date = calls.nextRecording().date;
            // Eight date digits, a dash, then hour 15, or 16 if the hour rolled over during the
            // test. A 12-hour clock would give 03 here.
            assertTrue(date, date.matches("\\d{8}-1[5-6]\\d{4}"));
        } finally {
            // Restores the default zone so that later tests do not run in the shifted one.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void clockCountsForARecordingStartedAfterAPausedOne() throws Exception {
        controller.setMediaProjection(DeviceHost.projection(context));
        controller.startWithCountdown();
        // The first recording is paused and then stopped while still paused, which is the case the
        // second recording's clock has to survive.
        controller.pauseRecording();
        controller.stopRecording();
        calls.nextRecording();

        controller.setMediaProjection(DeviceHost.projection(context));
        controller.startWithCountdown();
        // 1700 ms is enough for at least one tick and a duration above "00:00:00".
        Thread.sleep(1700);
        controller.stopRecording();

        assertTrue(calls.ticks.get() > 0);
        assertFalse("00:00:00".equals(calls.nextRecording().duration));
    }

    @Test
    public void releasedMediaRecorderTakesNoLaterResume() {
        // Places a real MediaRecorder in the private field so that releaseRecorders has something
        // to release.
        ReflectionHelpers.setField(controller, "mediaRecorder", new MediaRecorder());
        controller.releaseRecorders();

        controller.resumeRecording();

        assertEquals(Collections.emptyList(), calls.events);
    }

    @Test
    public void cropCoveringTheWholeWidthKeepsTheFullWidth() throws Exception {
        AppPrefs.ScreenSize size = AppPrefs.getInstance().getVideoConfig();
        // Built directly with crop 0, 0, 0.5, 0.5, the recorder's videoWidth must still be the
        // full configured width.
        ScreenRecorder recorder = new ScreenRecorder(context, null, "unused.mp4", null, size.getWidth(), size.getHeight(), false, false,
                size.getFps(), size.getBitrate(), 48000, 2, false, 0f, 0f, 0.5f, 0.5f);
        assertEquals(size.getWidth(), recorder.videoWidth);

        // The same crop through the controller must save at the configured resolution.
        controller.setCropEnabled(true);
        controller.setCropRect(0f, 0f, 0.5f, 0.5f);
        controller.setMediaProjection(DeviceHost.projection(context));
        controller.startWithCountdown();
        awaitOutput(CacheCleaner.getVideoCacheDir(context));
        controller.stopRecording();

        assertEquals(configResolution(), calls.nextRecording().resolution);
    }

    @Test
    public void regionRecorderWhoseFileCannotBeMadeStops() throws Exception {
        controller.setCropEnabled(true);
        // The "missing" directory under the cache is never created, so the region recorder cannot
        // make its file.
        controller.setOutputDir(new File(context.getCacheDir(), "missing").getPath());
        controller.setMediaProjection(DeviceHost.projection(context));
        controller.startWithCountdown();
        ScreenRecorder recorder = ReflectionHelpers.getField(controller, "cropRecorder");
        // Polls for up to 50 × 100 ms = 5 s until the recorder has asked to stop and has cleared
        // its handler thread.
        for (int i = 0; i < 50 && !(recorder.stopRequested.get() && recorder.handlerThread == null); i++) {
            Thread.sleep(100);
        }
        assertTrue(recorder.stopRequested.get());
        assertNull(recorder.handlerThread);
    }

    @Test
    public void segmentEndWithoutCallbackReleasesTheRecorders() {
        // With no callback, a segment end cannot hand over to a next segment and has to release
        // instead.
        controller.setCallback(null);
        controller.setMediaProjection(DeviceHost.projection(context));
        controller.startWithCountdown();
        assertTrue(controller.isActive());

        controller.finishSegment();

        assertFalse(controller.isActive());
        // A new recording's clock is ticked by its own timer alone: the paused one is cancelled.
        Timer paused = ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "clock"), "timer");
        controller.setMediaProjection(DeviceHost.projection(context));
        controller.startWithCountdown();
        // java.util.Timer throws IllegalStateException on schedule once it has been cancelled,
        // which proves that the old timer is dead.
        assertThrows(IllegalStateException.class, () -> paused.schedule(new TimerTask() {
            public void run() { }
        }, 0));
    }
}
