/*
 * Drives AudioAdapter in a RecyclerView on a bare BaseActivity through each row action: tap to
 * play, then rename, cut, save, share and delete from the popup menu. It checks the row views, the
 * intents the adapter starts, the files on disk and the recordings kept by AppSettings. choose
 * first checks that the popup shows exactly the row items, then clicks one and lets pending work
 * finish with idle(0). All steps run in one sequence on one list, so each assertion sees the state
 * the step before left behind.
 */
package com.ox.recorder.adapter;

import static app.capture.AudioRecordings.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppSettings;
import app.audio.model.RecordFileInfo;

import com.ox.recorder.R;
import app.capture.AudioRecordings;
import com.ox.recorder.activity.AudioEditActivity;
import com.ox.recorder.activity.BaseActivity;
import com.ox.recorder.activity.MusicListPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AudioAdapterTest {
    private BaseActivity screen;
    private RecyclerView list;

    /**
     * The visible items the popup must show, in this order; an extra visible item or a different
     * order fails choose.
     */
    private static final List<Integer> ROW_ITEMS =
            List.of(R.id.delete_item, R.id.rename_item, R.id.audio_save_item, R.id.audio_cut_item, R.id.share_item);

    /** Chooses an item in the popup that the row's more button or long press opened, which shows the row items only. */
    private void choose(int item) {
        // Robolectric hands back the most recently shown popup, which is the one the last click or
        // long press opened.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Items can be in the menu but hidden, so only visible ones are compared.
            if (menu.getMenu().getItem(i).isVisible()) {
                shown.add(menu.getMenu().getItem(i).getItemId());
            }
        }
        assertEquals(ROW_ITEMS, shown);
        // Calls the listener directly with the chosen item, as a tap on it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle(0);
    }

    private View row(int position) {
        // getChildAt counts laid-out children, which match adapter positions here because the
        // short list is never scrolled.
        return list.getChildAt(position);
    }

    @Test
    public void rowsPlayRenameCutSaveShareAndDelete() throws Exception {
        // make returns the recordings it created; the adapter reads AppSettings' list, so the row
        // checks below assume both hold them in the same order.
        List<RecordFileInfo> rows = AudioRecordings.make(2);
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        AudioAdapter adapter = new AudioAdapter(screen, AppSettings.getInstance().getAudios());
        list.setAdapter(adapter);
        screen.setContentView(list);
        idle(0);
        assertEquals(rows.get(1).getName(), ((TextView) row(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(rows.get(1).getSize(), ((TextView) row(1).findViewById(R.id.tv_size)).getText().toString());

        // A tap on a row starts MusicListPlayerActivity with the row's position as "index".
        row(1).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicListPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("index", -1));

        row(1).findViewById(R.id.icon_more).performClick();
        // Rename goes through an input dialog; after OK the row shows the new name, and only the
        // stored recording with that row's id carries it.
        choose(R.id.rename_item);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_2)).setText("Meeting");
        input.findViewById(R.id.tv_ok_btn).performClick();
        assertEquals("Meeting", ((TextView) row(1).findViewById(R.id.tv_name)).getText().toString());
        for (RecordFileInfo stored : AppSettings.getInstance().getAudios()) {
            assertEquals(stored.getId() == rows.get(1).getId(), "Meeting".equals(stored.getName()));
        }

        row(1).findViewById(R.id.icon_more).performClick();
        // Cut starts AudioEditActivity with the same position as "index".
        choose(R.id.audio_cut_item);
        Intent cut = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(1, cut.getIntExtra("index", -1));

        row(1).findViewById(R.id.icon_more).performClick();
        // Save copies the recording into the public Music directory under its own file name.
        choose(R.id.audio_save_item);
        File name = new File(rows.get(1).getPath());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name.getName()).exists());

        // A long press opens the same popup as the more button.
        row(1).performLongClick();
        choose(R.id.share_item);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps the send intent; its stream must be a content URI from the app's file
        // provider and must not grant write access.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://com.ox.recorder.fileprovider/"));
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Delete asks for confirmation; after the positive button the adapter holds one row, the
        // file is gone and no stored recording keeps the deleted id.
        row(0).performLongClick();
        choose(R.id.delete_item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, adapter.getItemCount());
        assertFalse(new File(rows.get(0).getPath()).exists());
        for (RecordFileInfo stored : AppSettings.getInstance().getAudios()) {
            assertTrue(stored.getId() != rows.get(0).getId());
        }
    }
}
