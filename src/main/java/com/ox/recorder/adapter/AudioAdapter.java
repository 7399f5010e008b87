/*
 * Lists recorded audio files with one row each, showing name, time and size, and connects every
 * row to play, delete, rename, save, trim and share actions. A tap opens the list player at the
 * row's position. The more button and a long press open the same popup menu through
 * MoreClickListener and LongClickListener, and their item handlers call back into the static
 * helpers here. A delete removes the file, the list entry and the stored record together. A rename
 * updates the stored record and the row's text in place.
 */
package com.ox.recorder.adapter;

import app.ads.AppSettings;
import app.audio.model.RecordFileInfo;
import app.privacy.PrivacyDialogs;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;
import com.ox.recorder.activity.MusicListPlayerActivity;
import com.ox.recorder.widget.RoundImageView;

import java.io.File;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {
    /**
     * Can be null; getItemCount treats null as an empty list.
     */
    public List<RecordFileInfo> items;
    public Activity activity;

    public AudioAdapter(Activity activity, List<RecordFileInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    // Static helpers used by the popup menu listener classes
    public static Activity getActivity(AudioAdapter adapter) {
        return adapter.activity;
    }

    public static void deleteAudio(AudioAdapter adapter, String path, int position, int id) {
        adapter.showDeleteDialog(path, position, id);
    }

    public static void renameAudio(AudioAdapter adapter, Activity activity, String name, int id, TextView nameText) {
        adapter.showRenameDialog(activity, name, id, nameText);
    }

    public static List getItems(AudioAdapter adapter) {
        return adapter.items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        RecordFileInfo item = items.get(position);
        String path = item.getPath();
        String name = item.getName();
        int id = item.getId();
        holder.timeText.setText(item.getTime());
        holder.nameText.setText(name);
        holder.sizeText.setText(item.getSize());
        // The File is built once per bind and shared by the tap listener and both menu listeners.
        // Each of them checks exists() when it acts, so a file removed outside the app produces a
        // toast instead of opening.
        File file = new File(path);
        // Both listeners keep this bind's position, which stays correct only because a delete
        // rebinds every row after the removed one.
        holder.moreButton.setOnClickListener(new MoreClickListener(this, holder, path, position, id, file, name));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (file.exists()) {
                    // The player is given only the list position, not the file path.
                    MusicListPlayerActivity.start(activity, position);
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.audio_file_missing));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new LongClickListener(this, holder, path, position, id, file, name));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_audio, parent, false);
        return new ViewHolder(view);
    }

    public void setItems(List<RecordFileInfo> items) {
        this.items = items;
    }

    /**
     * The new name is saved under the record id and written straight into the row's text view, so
     * no rebind is needed. Cancelling changes nothing.
     */
    public final void showRenameDialog(Activity activity, String oldName, int id, TextView nameText) {
        PrivacyDialogs.getInstance().showTextInputDialog(activity, oldName, new PrivacyDialogs.CancelableInputCallback() {
            @Override
            public void cancel() {

            }

            @Override
            public void onConfirm(String inputText) {
                AppSettings.getInstance().renameAudio(id, inputText);
                nameText.setText(inputText);
            }
        });
    }

    /**
     * Nothing is deleted until the user presses the positive button.
     */
    public final void showDeleteDialog(String path, int position, int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.audio_delete_title));
        builder.setMessage(activity.getString(R.string.audio_delete_message));
        builder.setIcon(R.drawable.ic_audio_delete_dialog);

        builder.setPositiveButton(activity.getString(R.string.audio_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(path);
                // If the file is already gone, this step is skipped, but the list entry and the
                // stored record are still removed.
                if (file.exists()) {
                    file.delete();
                }
                items.remove(position);
                notifyItemRemoved(position);
                // Rebinds the rows from position onwards so their listeners capture the
                // shifted positions. For example, deleting row 2 of 5 turns old row 3 into row 2.
                notifyItemRangeChanged(position, items.size());
                AppSettings.getInstance().deleteAudio(id);
            }
        });

        builder.setNegativeButton(activity.getString(R.string.audio_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create().show();
    }

    /**
     * Builds a FileProvider URI whose authority is the package name plus ".fileprovider".
     * getUriForFile throws if no provider with that authority covers the path. The read-permission
     * flag lets the chosen app open the file, and the MIME type is always audio/mp3.
     */
    public static void shareAudio(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/mp3");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.audio_share_title)));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundImageView coverImage;
        public TextView nameText;
        public TextView timeText;
        public TextView sizeText;
        public ImageView moreButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            sizeText = itemView.findViewById(R.id.tv_size);
            coverImage = itemView.findViewById(R.id.icon_iv);
            moreButton = itemView.findViewById(R.id.icon_more);
        }
    }

}
