/*
 * Shows saved screenshots from AppSettings in a two-column grid, with an empty-state view when
 * there are none and a banner ad in its own container. The list is fetched again on every resume,
 * and one second after a pull-to-refresh or a load-more, with the whole list replaced each time.
 * When a launched activity returns a result with extras, the next shared-element mapping swaps the
 * default elements for only the thumbnail at the returned "index", keyed by that image's label.
 */
package com.ox.recorder.fragment;

import app.ads.AdHelper;
import app.ads.AppSettings;
import app.audio.model.NoteInfo;
import app.storage.AppPrefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;
import com.ox.recorder.adapter.ImageAdapter;
import com.ox.recorder.fresh.HJRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentImage extends Fragment
{
    public Context context;
    public HJRecyclerView recyclerView;
    public View rootView;
    public List<NoteInfo> images = new ArrayList<>();
    public ImageAdapter adapter;
    public LinearLayout bannerContainer;
    /**
     * Static, so all instances share it and it points at the view from the latest onCreateView.
     * loadImages and the refresh callbacks need onCreateView to have run first.
     */
    public static RelativeLayout emptyView;
    public Bundle resultExtras;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Bundle extras = data != null ? data.getExtras() : null;
        // Kept until the next exit transition maps its shared elements. A result without extras
        // leaves the default mapping.
        resultExtras = extras != null ? new Bundle(extras) : null;
    }

    public final void loadImages() {
        // Replaces the list and passes the new reference to the adapter, so the list and the
        // adapter stay in step.
        images = AppSettings.getInstance().getScreenshots();
        adapter.setImages(images);
        adapter.notifyDataSetChanged();
        if (images.size() == 0) {
            FragmentImage.emptyView.setVisibility(View.VISIBLE);
            return;
        }
        FragmentImage.emptyView.setVisibility(View.GONE);
    }

    public final void setupExitCallback() {
        setExitSharedElementCallback(
                new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(final List<String> names, final Map<String, View> sharedElements) {
                        if (resultExtras != null) {
                            // A result without an "index" extra falls back to the first cell.
                            final int index = resultExtras.getInt("index", 0);
                            // Clears the default mapping, so at most the one thumbnail takes part
                            // in the transition.
                            sharedElements.clear();
                            names.clear();
                            // index is a position in images; its row has a view only while it
                            // is laid out, and a row off screen maps nothing.
                            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                            if (holder != null) {
                                final ImageView imageCoverView = holder.itemView.findViewById(R.id.thumbnail);
                                sharedElements.put(images.get(index).getLabel(), imageCoverView);
                            }
                            // Used up by one mapping, so later transitions keep the default
                            // mapping until another result arrives.
                            resultExtras = null;
                        }
                    }
                }
        );
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language before any layout is inflated in onCreateView.
        AppPrefs.getInstance().applyLanguage(getActivity());
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image, container, false);
        context = getContext();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setGridLayout(2);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView.setHjRefreshAndLoadMoreListener(new HJRecyclerView.RefreshLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The Handler posts to the calling thread's looper. Load-more fetches the full
                // list again instead of appending to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        images = AppSettings.getInstance().getScreenshots();
                        adapter.setImages(images);
                        adapter.notifyDataSetChanged();
                        if (images.size() == 0) {
                            FragmentImage.emptyView.setVisibility(View.VISIBLE);
                        } else {
                            FragmentImage.emptyView.setVisibility(View.GONE);
                        }
                        // Ends the loading state only after the list and the empty view have been
                        // updated.
                        recyclerView.setLoadingComplete(true);
                    }
                }, 1000);
            }

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadImages();
                        recyclerView.setLoadingComplete(true);
                    }
                }, 1000);
            }
        });
        // The adapter starts from the field's list. The refresh callbacks run later and use this
        // field.
        adapter = new ImageAdapter(getActivity(), images);
        recyclerView.setAdapter(adapter);
        setupExitCallback();

        bannerContainer = rootView.findViewById(R.id.bannerContainer);
        // The banner loads into bannerContainer and is destroyed in onDestroy.
        AdHelper.getInstance().showBanner(getActivity(), bannerContainer);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdHelper.getInstance().destroyBanner();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so screenshots taken while this screen was away show up on
        // return.
        loadImages();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
