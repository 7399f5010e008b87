/*
 * Seeds two recordings with AudioRecordings.make, opens AudioEditActivity on the second and drives
 * its end bar and save button. A zero-length range is refused with a toast. A 1500 ms range is
 * stored as a third audio entry with a file in the audio cache directory, after which the screen
 * finishes.
 */
package com.ox.recorder.activity;

import static app.capture.AudioRecordings.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import app.ads.AppSettings;
import app.audio.model.RecordFileInfo;
import app.util.CacheCleaner;

import app.capture.AudioRecordings;
import com.ox.recorder.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cutIsStoredAsANewRecording() throws Exception {
        List<RecordFileInfo> rows = AudioRecordings.make(2);
        // Index 1 selects rows.get(1), whose title the cut's name is built from.
        Intent intent = new Intent(app, AudioEditActivity.class).putExtra("index", 1);
        AudioEditActivity screen = Robolectric.buildActivity(AudioEditActivity.class, intent).setup().get();
        assertEquals(AudioRecordings.DURATION_MS, screen.endBar.getMax());

        // An end of 0 makes an empty range, so save is refused and the list stays at 2 entries.
        screen.endBar.setProgress(0);
        screen.findViewById(R.id.audio_edit_save).performClick();
        assertEquals(app.getString(R.string.audio_edit_bad_range), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppSettings.getInstance().getAudios().size());

        // 1500 ms shows as 00:00:01 both in the range label and in the cut's duration, so
        // part-seconds are dropped.
        screen.endBar.setProgress(1500);
        assertEquals("00:00:00 – 00:00:01", screen.rangeView.getText().toString());
        screen.findViewById(R.id.audio_edit_save).performClick();
        idle(0);
        List<RecordFileInfo> after = AppSettings.getInstance().getAudios();
        assertEquals(3, after.size());
        RecordFileInfo cut = null;
        for (RecordFileInfo row : after) {
            // The cut is found by the name audio_edit_cut_name builds from the source title.
            if (row.getName().equals(app.getString(R.string.audio_edit_cut_name, rows.get(1).getTitle()))) {
                cut = row;
            }
        }
        File file = new File(cut.getPath());
        assertEquals(CacheCleaner.getAudioCacheDir(app), file.getParent());
        assertTrue(file.length() > 0);
        assertEquals("00:00:01", cut.getDuration());
        assertTrue(screen.isFinishing());
    }
}
