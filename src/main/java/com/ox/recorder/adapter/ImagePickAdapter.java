/*
 * Binds pickable image thumbnails in a grid and reports each check or uncheck through the
 * inherited callback. A tap on the check icon toggles the item in picked and adjusts
 * selectedCount, and refuses a new pick once isSelectionFull is true. A tap elsewhere on the row
 * opens BrowseActivity at the bound position if the file still exists. setAllSelected rewrites
 * picked and selectedCount together, and onBindViewHolder reads picked to restore the state of
 * each recycled row.
 */
package com.ox.recorder.adapter;

import app.audio.model.NoteInfo;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ox.recorder.R;
import com.ox.recorder.activity.BrowseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Grid of pickable thumbnails. Selection state lives in picked and selectedCount, not in the items,
 * and is capped at maxCount.
 */
public class ImagePickAdapter extends BaseAdapter<NoteInfo, ImagePickAdapter.PickViewHolder> {

    public Context context;
    /**
     * Kept equal to the size of picked by the click handler and by setAllSelected.
     */
    public int selectedCount = 0;
    public int maxCount;
    public boolean allSelected = false;
    /** The picked items, from which a rebound row takes its check state. */
    public final Set<NoteInfo> picked = new HashSet<>();

    public ImagePickAdapter(Context context, int maxCount) {
        this(context, new ArrayList<NoteInfo>(), maxCount);
        this.context = context;
    }

    public ImagePickAdapter(Context context, ArrayList<NoteInfo> data, int maxCount) {
        super(context, data);
        this.maxCount = maxCount;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * True once the count reaches the cap; with maxCount 0 it is true from the start, so no tap
     * can pick anything.
     */
    public final boolean isSelectionFull() {
        return selectedCount >= maxCount;
    }

    @Override
    public void onBindViewHolder(PickViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.getThumbnail().setVisibility(View.VISIBLE);
        holder.getCheckIcon().setVisibility(View.VISIBLE);
        NoteInfo item = items.get(position);
        Glide.with(context).load(item.getPath()).centerCrop().into(holder.getThumbnail());
        // On every bind, the check state is taken from picked. setAllSelected therefore needs a
        // notify call before the change shows.
        holder.getCheckIcon().setSelected(picked.contains(item));
        // The select box is shown on every bind, whatever the pick state; only the click handler
        // hides it.
        holder.getSelectBox().setVisibility(View.VISIBLE);
        holder.getCheckIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) for a row that is being removed or
                // not yet laid out; such a tap changes nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // A new pick is refused when the selection is full, but unpicking always goes
                // through. Example: with maxCount 9 and 9 picked, tapping an unpicked icon does
                // nothing, while tapping a picked one drops the count to 8.
                if (!v.isSelected() && isSelectionFull()) {
                    return;
                }
                if (v.isSelected()) {
                    holder.getSelectBox().setVisibility(View.INVISIBLE);
                    holder.getCheckIcon().setSelected(false);
                    picked.remove(item);
                    selectedCount--;
                } else {
                    holder.getSelectBox().setVisibility(View.VISIBLE);
                    holder.getCheckIcon().setSelected(true);
                    picked.add(item);
                    selectedCount++;
                }
                if (callback != null) {
                    // Reads the position at click time.
                    int index = holder.getAdapterPosition();
                    callback.onSelectionChanged(holder.getCheckIcon().isSelected(), items.get(index));
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = item.getPath();
                File file = new File(path);
                if (file.exists()) {
                    // Uses the position captured at bind time, not the current adapter position.
                    BrowseActivity.start(context, position);
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.notice_image_delete));
                }
            }
        });
    }

    @Override
    public PickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_image_pick, parent, false);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        if (layoutParams != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Each row is as tall as a third of the display width, e.g. 360 px on a display 1080
            // px wide.
            layoutParams.height = wm.getDefaultDisplay().getWidth() / 3;
        }
        return new PickViewHolder(root);
    }

    /**
     * Picks every item or none; rows change when they are next bound.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        picked.clear();
        if (allSelected) {
            picked.addAll(items);
        }
        // Because the count comes from the set, items that are equal to one another count once.
        selectedCount = picked.size();
    }

    public class PickViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public View selectBox;
        public ImageView checkIcon;

        public PickViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_pick_image);
            selectBox = itemView.findViewById(R.id.select_box);
            checkIcon = itemView.findViewById(R.id.check_icon);
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public ImageView getCheckIcon() {
            return checkIcon;
        }

        public View getSelectBox() {
            return selectBox;
        }
    }
}
