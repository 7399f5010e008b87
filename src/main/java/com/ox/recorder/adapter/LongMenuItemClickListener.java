/*
 * Runs the action chosen in the long-press popup menu, using the row data kept by
 * LongClickListener. Delete and share run right away. Rename, save and trim first check that the
 * file is still on disk, and show a missing-file toast if it is not. Each of the five handled
 * items returns true at once, so the click counts as consumed.
 */
package com.ox.recorder.adapter;

import app.save.SaveAudioTask;
import app.util.ToastUtil;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ox.recorder.R;
import com.ox.recorder.activity.AudioEditActivity;

public class LongMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final LongClickListener listener;

    public final PopupMenu menu;

    /**
     * Keeps the menu so that an item it does not handle can close it.
     */
    public LongMenuItemClickListener(LongClickListener listener, PopupMenu menu) {
        this.listener = listener;
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_item:
                AudioAdapter.deleteAudio(this.listener.adapter, this.listener.path, this.listener.position, this.listener.id);
                return true;
            case R.id.rename_item:
                // Rename also needs the file to be non-empty, so a zero-byte recording gets the
                // same missing-file toast.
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
                    // The editor is opened by list position, which is the value captured when the
                    // row was last bound.
                    AudioEditActivity.start(AudioAdapter.getActivity(listener.adapter), listener.position);
                } else {
                    ToastUtil.showToast(AudioAdapter.getActivity(listener.adapter), AudioAdapter.getActivity(listener.adapter).getString(R.string.audio_file_missing));
                }
                return true;
            case R.id.share_item:
                AudioAdapter.shareAudio(AudioAdapter.getActivity(this.listener.adapter), this.listener.path);
                return true;
            default:
                break;
        }
        // Reached only for menu items outside the five handled ids.
        this.menu.dismiss();
        return true;
    }
}
