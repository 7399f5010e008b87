/*
 * Opens the audio row's popup menu when the row's more button is tapped, with the menu anchored to
 * that button. It keeps the row's path, position, id, file and name from bind time for
 * MoreMenuItemClickListener. The player item group is hidden because this menu is shown from the
 * list.
 */
package com.ox.recorder.adapter;

import android.os.Build;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.ox.recorder.R;

import java.io.File;

public class MoreClickListener implements View.OnClickListener {

    public final AudioAdapter adapter;
    public final AudioAdapter.ViewHolder holder;
    public final String path;
    public final int position;
    public final int id;
    public final File file;
    public final String name;

    public MoreClickListener(AudioAdapter adapter, AudioAdapter.ViewHolder holder, String path, int position, int id, File file, String name) {
        this.adapter = adapter;
        this.holder = holder;
        this.path = path;
        this.position = position;
        this.id = id;
        this.file = file;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(AudioAdapter.getActivity(adapter), holder.moreButton);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_audio, popupMenu.getMenu());
        popupMenu.getMenu().setGroupVisible(R.id.audio_player_items, false);
        // Forcing icons to show in a popup menu is possible only from Android 10 (API 29).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }
        // Each tap builds a new menu and a new handler, and the handler keeps this listener's
        // bind-time row data.
        popupMenu.setOnMenuItemClickListener(new MoreMenuItemClickListener(this, popupMenu));
        popupMenu.show();
    }
}
