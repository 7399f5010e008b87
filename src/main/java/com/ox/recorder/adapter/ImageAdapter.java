/*
 * Shows saved images as rows with a thumbnail and a title, and ties each row to actions on its
 * file. A tap opens BrowseActivity at the row's position, with a shared-element transition on the
 * thumbnail. A long press opens ImagePickActivity. The overflow menu shares, renames, opens in
 * another app, deletes or saves to the album. The images list is shared state: the delete dialog
 * removes entries from it and notifies the adapter, while rename and delete also update the stored
 * record through AppSettings by the item's own index rather than its list position.
 */
package com.ox.recorder.adapter;

import app.ads.AppSettings;
import app.audio.model.NoteInfo;
import app.privacy.PrivacyDialogs;
import app.save.SaveImageTask;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ox.recorder.R;
import com.ox.recorder.activity.BrowseActivity;
import com.ox.recorder.activity.ImagePickActivity;
import com.ox.recorder.fragment.FragmentImage;
import com.ox.recorder.widget.RoundImageView;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    /**
     * Backing list, read on every bind. setImages swaps it without notifying, so the caller has to
     * call a notify method before the rows reflect the new list.
     */
    public List<NoteInfo> images;
    public Activity activity;
    
    public ImageAdapter(Activity activity, List<NoteInfo> images) {
        this.activity = activity;
        this.images = images;
    }
    
    public void setImages(List<NoteInfo> images) {
        this.images = images;
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RoundImageView thumbnail;
        public ImageView menuButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            menuButton = itemView.findViewById(R.id.menu);
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The listeners below capture position, path, file, title and index from this bind, so
        // each acts on the item as it was when bound until the row is bound again.
        NoteInfo image = images.get(position);
        String path = image.getPath();
        String title = image.getTitle();
        int index = image.getIndex();
        holder.title.setText(title);

        File file = new File(path);
        // Glide is asked for a thumbnail only when the file exists at bind time; a missing file
        // leaves the thumbnail view as it was.
        if (file.exists()) {
            Glide.with(activity).load(image.getPath()).into(holder.thumbnail);
        }
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(activity, holder.menuButton);
                popupMenu.getMenuInflater().inflate(R.menu.menu_image_setting, popupMenu.getMenu());
                // setForceShowIcon exists only from API 29 (Q), so on older versions the menu
                // shows without icons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    popupMenu.setForceShowIcon(true);  // 强制显示图标
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_share:
                                shareImageFile(activity, path);
                                return true;
                            // Rename, open-with and save-to-album need the file to still exist and
                            // be non-empty when the item is chosen; otherwise a toast reports the
                            // image as deleted.
                            case R.id.action_rename:
                                if (file.exists() && file.length() > 0) {
                                    showRenameDialog(activity, title, index, holder.title);
                                } else {
                                    ToastUtil.showToast(activity, activity.getString(R.string.notice_image_delete));
                                }
                                return true;
                            case R.id.action_open_by:
                                if (file.exists() && file.length() > 0) {
                                    insertAndViewImage(activity, path);
                                } else {
                                    ToastUtil.showToast(activity, activity.getString(R.string.notice_image_delete));
                                }
                                return true;
                            case R.id.action_delete:
                                // Deletion goes through a confirmation dialog; nothing is removed
                                // until its positive button is pressed.
                                showDeleteDialog(path, position, index);
                                return true;
                            case R.id.action_save_album:
                                if (file.exists() && file.length() > 0) {
                                    new SaveImageTask(activity, path, title).execute();
                                } else {
                                    ToastUtil.showToast(activity, activity.getString(R.string.notice_image_delete));
                                }
                                return true;
                            default:
                                popupMenu.dismiss();
                                return true;
                        }
                    }
                });
                popupMenu.show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is checked again at tap time because it may have been removed since the
                // row was bound.
                if (file.exists() && file.length() > 0) {
                    Intent intent = new Intent(activity, BrowseActivity.class);
                    // BrowseActivity receives the adapter position under the key "index", not the
                    // item's stored index.
                    intent.putExtra("index", position);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // The thumbnail is the shared element and the image path is its transition
                        // name, so the target screen must use the same name for the animation to
                        // match.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.thumbnail, path);
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.notice_image_delete));
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(activity, ImagePickActivity.class);
                activity.startActivity(intent);
                return true;
            }
        });
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (images == null) return 0;
        return images.size();
    }

    /**
     * Inserts a decoded copy of the file into MediaStore and opens it in a viewer. Each call adds
     * another copy to the media store; a file that does not decode opens nothing.
     */
    public static void insertAndViewImage(Context context, String path) {
        // 创建 Intent 并指定操作为 ACTION_VIEW
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context may not be an Activity, and starting an activity from
        // another kind of context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 解码路径为位图
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // 将图片插入到媒体存储中
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
        // insertImage returns null when nothing was stored, e.g. for a file that is no image, and
        // then there is nothing to open.
        if (uri == null) {
            return;
        }
        // 设置图片的 URI 和 MIME 类型
        intent.setDataAndType(Uri.parse(uri), "image/*");
        // 启动查看图片的 Activity
        context.startActivity(intent);
    }

    public static void shareImageFile(Context context, String imageFilePath) {
        // 获取图像文件的URI
        Uri imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(imageFilePath));

        // 创建一个意图
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is always image/png, whatever the file's actual format.
        shareIntent.setType("image/png");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the chosen app open the content URI without any storage permission
        // of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // 启动分享对话框
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.action_share)));
    }

    public final void showDeleteDialog(final String path, final int position, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_title_delete_image));
        builder.setMessage(activity.getString(R.string.dialog_msg_delete_image));
        builder.setIcon(R.drawable.ic_launcher_rec);

        builder.setPositiveButton(activity.getString(R.string.string_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The steps run in order: delete the file, remove the list entry, then notify.
                // notifyItemRangeChanged rebinds the rows from position on, so their captured
                // positions shift down. Example: deleting position 2 of 5 leaves 4 rows, and the
                // former row 3 is rebound as position 2.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                images.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, images.size());
                // The stored screenshot record is removed by the item's own index, which can
                // differ from its list position.
                AppSettings.getInstance().deleteScreenshot(index);

                // emptyView is a static field on FragmentImage, shown once the last image is gone.
                if (images.size() == 0) {
                    FragmentImage.emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        builder.setNegativeButton(activity.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 取消操作
            }
        });

        builder.create().show();
    }
    
    public final void showRenameDialog(Activity activity, String name, int index, TextView titleView) {
        PrivacyDialogs.getInstance().showTextInputDialog(activity, name, new PrivacyDialogs.CancelableInputCallback() {
            @Override
            public void onConfirm(String newName) {
                // Only the stored record and this one title view are updated; the row is not
                // rebound.
                AppSettings.getInstance().renameScreenshot(index, newName);
                titleView.setText(newName);
            }

            @Override
            public void cancel() {

            }
        });
    }
}
