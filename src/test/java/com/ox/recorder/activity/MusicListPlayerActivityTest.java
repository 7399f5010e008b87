/*
 * Drives MusicListPlayerActivity over two recordings seeded by AudioRecordings.make: playback,
 * seeking, next and previous, play modes, the playlist popup and each item of the more menu.
 * Screens are opened through MusicListPlayerActivity.start from a blank host. AudioRecordings.idle
 * advances time so that track ends and posted work take effect before checks. The menu test runs
 * its items in one order on shared state: rename and save act on the first track, then a next
 * click moves edit and delete to the second.
 */
package com.ox.recorder.activity;

import static app.capture.AudioRecordings.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppSettings;
import app.audio.PlayMode;
import app.audio.model.RecordFileInfo;

import com.ox.recorder.R;
import app.capture.AudioRecordings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicListPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the player from another screen through MusicListPlayerActivity.start. */
    private MusicListPlayerActivity open(int index) {
        // A blank host activity supplies the context start needs; the intent it started builds the
        // player, and idle(0) lets playback begin before any check.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicListPlayerActivity.start(host, index);
        Intent started = shadowOf(host).getNextStartedActivity();
        MusicListPlayerActivity screen = Robolectric.buildActivity(MusicListPlayerActivity.class, started).setup().get();
        idle(0);
        return screen;
    }

    private static int icon(ImageView view) {
        // Identifies an icon by the drawable resource it was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }


    @Test
    public void playsSeeksStepsChangesModeAndPicksFromThePlaylist() throws Exception {
        List<RecordFileInfo> rows = AudioRecordings.make(2);
        // Index 1 opens on the second recording and starts playing at once.
        MusicListPlayerActivity screen = open(1);
        assertEquals(rows.get(1).getTitle(), screen.titleView.getText().toString());
        assertTrue(screen.player.isPlaying());
        assertEquals(R.drawable.ic_audio_playing, icon(screen.playPauseButton));

        screen.playPauseButton.performClick();
        assertFalse(screen.player.isPlaying());
        assertEquals(R.drawable.ic_audio_paused, icon(screen.playPauseButton));
        screen.playPauseButton.performClick();
        assertTrue(screen.player.isPlaying());

        // The listener is called with fromUser true. After 600 ms the label reads 00:01 of 00:02,
        // the middle of the track, and the bar stays at 50.
        shadowOf(screen.progressBar).getOnSeekBarChangeListener().onProgressChanged(screen.progressBar, 50, true);
        idle(600);
        assertEquals("00:01 / 00:02", screen.timeView.getText().toString());
        assertEquals(50, screen.progressBar.getProgress());

        // From the last track, next wraps to index 0, and previous returns to 1.
        screen.nextButton.performClick();
        idle(0);
        assertEquals(rows.get(0).getTitle(), screen.titleView.getText().toString());
        screen.prevButton.performClick();
        idle(0);
        assertEquals(rows.get(1).getTitle(), screen.titleView.getText().toString());

        // Play mode clicks go SINGLE, RANDOM, LOOP. Past one track length, SINGLE stays on index
        // 1, while LOOP moves from 1 to 0.
        screen.playModeButton.performClick();
        assertEquals(PlayMode.SINGLE.getIconRes(), icon(screen.playModeButton));
        idle(AudioRecordings.DURATION_MS + 100);
        assertEquals(1, screen.player.getCurrentIndex());
        screen.playModeButton.performClick();
        assertEquals(PlayMode.RANDOM.getIconRes(), icon(screen.playModeButton));
        screen.playModeButton.performClick();
        assertEquals(PlayMode.LOOP.getIconRes(), icon(screen.playModeButton));
        idle(AudioRecordings.DURATION_MS + 100);
        assertEquals(0, screen.player.getCurrentIndex());

        // The popup marks the playing row 0; tapping row 1 closes it and plays that track.
        screen.playlistButton.performClick();
        idle(0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_play_selected).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_play_selected).getVisibility());
        list.getChildAt(1).performClick();
        idle(0);
        assertFalse(popup.isShowing());
        assertEquals(1, screen.player.getCurrentIndex());
        assertTrue(screen.player.isPlaying());
        assertEquals(rows.get(1).getTitle(), screen.titleView.getText().toString());
    }

    /** Opens the more menu, which shows the player's items only, and chooses the item. */
    private static void choose(MusicListPlayerActivity screen, int item) {
        // Besides opening the menu, it asserts the visible items and their order, then calls the
        // item listener directly.
        screen.findViewById(R.id.iv_title_other).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getItemId());
            }
        }
        assertEquals(List.of(R.id.file_share, R.id.file_rename, R.id.file_edit, R.id.file_delete, R.id.file_save), shown);
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(item));
        idle(0);
    }

    @Test
    public void menuSharesRenamesSavesEditsAndDeletesTheCurrentTrack() throws Exception {
        List<RecordFileInfo> rows = AudioRecordings.make(2);
        MusicListPlayerActivity screen = open(0);
        RecordFileInfo first = rows.get(0);

        // Sharing starts a chooser wrapping a send intent whose stream is a FileProvider URI for
        // the track's file, granted without write access.
        choose(screen, R.id.file_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ox.recorder.fileprovider", stream.getAuthority());
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        assertTrue(stream.getPath().endsWith(new File(first.getPath()).getName()));

        choose(screen, R.id.file_rename);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_2)).setText("Interview");
        input.findViewById(R.id.tv_ok_btn).performClick();
        assertEquals("Interview", screen.titleView.getText().toString());
        // Only the row whose id matches the current track takes the new name.
        for (RecordFileInfo row : AppSettings.getInstance().getAudios()) {
            assertEquals(row.getId() == first.getId(), "Interview".equals(row.getName()));
        }

        // Save copies the file byte for byte into the public Music directory under the same name
        // and reports the path in a toast.
        choose(screen, R.id.file_save);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), new File(first.getPath()).getName());
        assertArrayEquals(Files.readAllBytes(new File(first.getPath()).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(com.ox.recorder.R.string.audio_saved_to, saved.getAbsolutePath()), ShadowToast.getTextOfLatestToast());

        // After next, the current track is index 1, which edit passes to AudioEditActivity.
        screen.nextButton.performClick();
        choose(screen, R.id.file_edit);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("index", -1));

        // Delete asks for confirmation; accepting removes the second track's file and row, leaving
        // one entry, and closes the player.
        choose(screen, R.id.file_delete);
        RecordFileInfo second = rows.get(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(new File(second.getPath()).exists());
        assertEquals(1, AppSettings.getInstance().getAudios().size());
        for (RecordFileInfo row : AppSettings.getInstance().getAudios()) {
            assertTrue(row.getId() != second.getId());
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMenuDoesNothingWithoutATrack() {
        // A start index past the list end leaves the player without a current track.
        MusicListPlayerActivity screen = open(1000);
        choose(screen, R.id.file_share);
        // Nothing is started when there is no current track.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
