/*
 * Runs the action chosen in the more-button popup menu, using the row data kept by
 * MoreClickListener. Delete and share run right away. Rename, save and trim first check that the
 * file still exists, and show a missing-file toast if it does not. Each of the five handled items
 * returns true at once to mark the click as consumed.
 */
package com.ox.recorder.adapter;

import app.save.SaveAudioTask;
import app.util.ToastUtil;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ox.recorder.R;
import com.ox.recorder.activity.AudioEditActivity;

public class MoreMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final MoreClickListener listener;

    /**
     * Kept so that an item it does not handle can close the menu.
     */
    public final PopupMenu menu;

    public MoreMenuItemClickListener(MoreClickListener listener, PopupMenu menu) {
        this.listener = listener;
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_item:
                AudioAdapter.deleteAudio(listener.adapter, listener.path, listener.position, listener.id);
                return true;
            case R.id.rename_item:
                // Rename also needs the file to be non-empty, so a zero-byte recording is reported
                // as missing.
                if (listener.file.exists() && listener.file.length() > 0) {
                    AudioAdapter.renameAudio(listener.adapter, AudioAdapter.getActivity(listener.adapter), listener.name, listener.id, listener.holder.nameText);
                } else {
                    ToastUtil.showToast(AudioAdapter.getActivity(listener.adapter), AudioAdapter.getActivity(listener.adapter).getString(R.string.audio_file_missing));
                }
                return true;
            case R.id.audio_save_item:
                if (listener.file.exists()) {
                    new SaveAudioTask(AudioAdapter.getActivity(listener.adapter), listener.path).execute();
                } else {
                    ToastUtil.showToast(AudioAdapter.getActivity(listener.adapter), AudioAdapter.getActivity(listener.adapter).getString(R.string.audio_file_missing));
                }
                return true;
            case R.id.audio_cut_item:
                if (listener.file.exists()) {
                    // The editor receives the list position captured at bind time, not the path.
                    AudioEditActivity.start(AudioAdapter.getActivity(listener.adapter), listener.position);
                } else {
                    ToastUtil.showToast(AudioAdapter.getActivity(listener.adapter), AudioAdapter.getActivity(listener.adapter).getString(R.string.audio_file_missing));
                }
                return true;
            case R.id.share_item:
                AudioAdapter.shareAudio(AudioAdapter.getActivity(listener.adapter), listener.path);
                return true;
            default:
                break;
        }
        // Only menu items outside the five handled ids reach this line.
        menu.dismiss();
        return true;
    }
}
