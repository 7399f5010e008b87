/*
 * Lays out a horizontal strip of timeline thumbnails for a RecyclerView. The items are
 * empty-string placeholders that only set the count: the first and last positions become
 * half-screen-wide spacers, and the rest show images fetched by a ThumbnailLoader. An optional
 * narrower slot just before the closing spacer holds a partial segment. Settings are gathered in
 * the Builder and copied into the adapter once, at build time.
 */
package com.ox.recorder.cover;

import app.media.video.util.DisplayUtils;
import app.media.ThumbnailLoader;
import app.media.TimeSegments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	@NonNull
	public List<String> items;
	@Nullable
	public Context context;
	@Nullable
	public ThumbnailLoader imageLoader;
	public int thumbHeight;
	public boolean hasExtraItem;
	public float aspectRatio;
	
	public ThumbAdapter(Builder builder) {
		// The adapter keeps the Builder's own list object, not a copy, so later additions through
		// the Builder change the items it shows.
		items = Builder.getItems(builder);
		context = Builder.getContext(builder);
		imageLoader = Builder.getImageLoader(builder);
		thumbHeight = Builder.getThumbHeight(builder);
		hasExtraItem = Builder.hasExtraItem(builder);
		aspectRatio = Builder.getAspectRatio(builder);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Spacer type -2 takes priority, so with hasExtraItem and only two items the partial slot
		// never appears.
		if (position == 0 || position == items.size() - 1) return -2;
		if (hasExtraItem && position == items.size() - 2) return -1;
		// Full thumbnails use the default type 0. Keeping -1 as its own type means RecyclerView
		// never recycles a narrowed view into a full slot.
		return super.getItemViewType(position);
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ThumbHolder) {
			ThumbHolder thumbHolder = (ThumbHolder) holder;
			// Without a loader the method returns early, which also skips the resizing of a
			// partial slot.
			if (imageLoader == null) return;
			// Index shifted by one for the leading spacer. With 7 items, positions 1 to 5 request
			// thumbnails 0 to 4.
			imageLoader.loadTrack(thumbHolder.imageView, position - 1);
			
			// 对应最后一个不完整时间片段的缩略图
			if (getItemViewType(position) == -1) {
				// With thumbHeight 100 and aspectRatio 0.4, the width is 40 and the image is
				// cropped to that box.
				int thumbWidth = (int) (thumbHeight * aspectRatio);
				// The cast needs the image's parent in the item layout to be a FrameLayout; any
				// other parent throws ClassCastException.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbHolder.imageView.getLayoutParams();
				params.width = thumbWidth;
				params.height = thumbHeight;
				
				thumbHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumbHolder.imageView.setLayoutParams(params);
			}
		} else {
			EmptyHolder emptyHolder = (EmptyHolder) holder;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyHolder.imageView.getLayoutParams();
			// Half the screen width at each end lets the first and last thumbnails scroll to the
			// middle of the screen.
			params.width = (DisplayUtils.screenWidth(emptyHolder.imageView.getContext())) / 2;
			params.height = thumbHeight;
			emptyHolder.imageView.setLayoutParams(params);
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Types -1 and 0 both use the thumbnail layout, and only -2 uses the spacer layout.
		if (viewType == -2)
			return new EmptyHolder(LayoutInflater.from(context).inflate(R.layout.thumb_empty_view, null));
		else return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.thumb_item_view, null));
	}
	
	public static class EmptyHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		
		public EmptyHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.image);
		}
	}
	
	public static class ThumbHolder extends RecyclerView.ViewHolder {
		
		public ImageView imageView;
		
		public ThumbHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.thumbnail_image);
		}
	}
	
	public static final class Builder {
		@NonNull
		public List<String> items;
		@Nullable
		public Context context;
		@Nullable
		public ThumbnailLoader imageLoader;
		public int thumbHeight;
		public boolean hasExtraItem;
		public float aspectRatio;
		
		public Builder() {
			items = new ArrayList<>();
		}
		
		/**
		 * The static getters let the adapter constructor read each Builder field.
		 */
		public static List getItems(Builder builder) {
			return builder.items;
		}
		
		public static Context getContext(Builder builder) {
			return builder.context;
		}
		
		public static ThumbnailLoader getImageLoader(Builder builder) {
			return builder.imageLoader;
		}
		
		public static int getThumbHeight(Builder builder) {
			return builder.thumbHeight;
		}
		
		public static boolean hasExtraItem(Builder builder) {
			return builder.hasExtraItem;
		}
		
		public static float getAspectRatio(Builder builder) {
			return builder.aspectRatio;
		}
		
		public ThumbAdapter build() {
			return new ThumbAdapter(this);
		}
		
		// 预留增加的两个控件占位
		public final void addPlaceholders(long limitMS) {
			int segmentCount = TimeSegments.segmentCount(limitMS);
			// 预留增加的两个位置
			for (int i = 0; i < segmentCount + 2; i++) {
				items.add("");
			}
		}
		
		public Builder setContext(@Nullable Context context) {
			this.context = context;
			return this;
		}
		
		public Builder setImageLoader(@Nullable ThumbnailLoader imageLoader) {
			this.imageLoader = imageLoader;
			return this;
		}
		
		public Builder setHasExtraItem(long limitMS) {
			this.hasExtraItem = TimeSegments.hasRemainder(limitMS);
			return this;
		}
		
		public Builder setPlaceholders(long limitMS) {
			addPlaceholders(limitMS);
			return this;
		}
		
		public Builder setAspectRatio(long limitMS) {
			// Stored as the scale from height to width for the partial slot only.
			this.aspectRatio = TimeSegments.segmentProgress(limitMS);
			return this;
		}
		
		public Builder setThumbHeight(int thumbHeight) {
			this.thumbHeight = thumbHeight;
			return this;
		}
	}
}
