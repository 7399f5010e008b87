/*
 * Checks that MineActivity.isNewDay reports a new day once per calendar day, including when the
 * day also changes the year. It moves the Robolectric wall clock between calls and reads the date
 * that isNewDay saves in the "SP" preferences.
 */
package com.ox.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * isNewDay across a year end. The activity package is instrumented, so its
 * System.currentTimeMillis() reads Robolectric's clock, which the test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ox.recorder.activity")
public class NewDayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewDayAcrossTheYearEnd() {
        MineActivity mine = new MineActivity();
        // The first call of a day returns true and saves that day's date, while a later call on
        // the same evening returns false.
        setNow("2026-12-31T09:00");
        assertTrue(mine.isNewDay(app));
        assertEquals("2026-12-31", app.getSharedPreferences("SP", 0).getString("date", ""));
        setNow("2026-12-31T22:00");
        assertFalse(mine.isNewDay(app));
        // Only ten hours later, but 2027-01-01 differs from the saved 2026-12-31, so the call must
        // return true again and replace the saved date.
        setNow("2027-01-01T08:00");
        assertTrue(mine.isNewDay(app));
        assertEquals("2027-01-01", app.getSharedPreferences("SP", 0).getString("date", ""));
    }

    private static void setNow(String localTime) {
        // Turns the wall time into epoch millis in the JVM's default zone, so the clock reads that
        // local time wherever the test runs.
        long millis = LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Fails at once if the clock was not set, rather than letting later assertions run against
        // an unchanged time.
        assertTrue(SystemClock.setCurrentTimeMillis(millis));
    }
}
