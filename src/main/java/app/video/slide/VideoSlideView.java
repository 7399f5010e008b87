/*
 * Shows a vertical, page-by-page list of recordings in a RecyclerView and shares one ExoVideoView,
 * rootView, that is moved into whichever page is selected. setVideos stores the list through the
 * super class and then posts message 0 to the handler, which builds the pager. Page callbacks call
 * attachPlayerAtPosition, which reparents the player and its controls into the matching item and
 * records currentIndex. That index guards repeated selections and restores the scroll position. On
 * reaching the last item, more videos are loaded from AppSettings and the slide listener is
 * notified.
 */
package app.video.slide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppSettings;
import app.ads.FloatCallback;
import app.audio.model.RecordFile;
import app.util.AppUtil;

import com.ox.recorder.R;
import com.ox.recorder.adapter.SlideFullAdapter;
import com.ox.recorder.helper.ViewPagerLayoutManager;
import com.ox.recorder.player.player.ExoVideoView;

import java.util.List;

public class VideoSlideView extends BaseVideoListView<ExoVideoView> {

    public ViewPagerLayoutManager layoutManager;
    public RecyclerView           recyclerView;
    public PlayerControllerView   playerController;
    public OnSlideLastListener slideLastListener;

    public VideoSlideView(@NonNull Context context) {
        super(context);

        // The layout is inflated before findViews, because findViewById can only find the
        // RecyclerView once it is attached under this view.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_explore, this, true);
        findViews();
        setupPlayer();
    }

    @Override
    public void setVideos(List<RecordFile> videos, int selectedVideoIdx, @NonNull Context context) {
        super.setVideos(videos, selectedVideoIdx, context);
        // Building the pager is deferred through post and a handler message so it runs later on
        // the message queue rather than inside setVideos.
        this.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        });
    }

    public final void setupPlayer() {
        rootView = new ExoVideoView(getContext());

        // Looping makes the current page replay instead of stopping at the end.
        rootView.setLooping(true);

        rootView.setScreenScaleType(0);
        playerController = new PlayerControllerView(getContext());


        // One controller instance is reused for every page; attachPlayerAtPosition moves its
        // controls into each item.
        rootView.setVideoController(playerController);


    }


    public void pausePlayer() {
        if (rootView != null) {
            rootView.pause();
        }
    }

    public void resumePlayback() {
        if (rootView != null) {
            rootView.resume();
        }
    }

    public void startPlayback() {
        if (rootView != null) {
            rootView.play();
        }
    }


    public final void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
    }


    public final void setupPager() {
        adapter = new SlideFullAdapter(videos);
        layoutManager = new ViewPagerLayoutManager(getContext(), RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        layoutManager.setPageListener(new FloatCallback() {


            @Override
            public void onPanelVisibilityChanged(boolean visible, int pos) {
                // Resumes only when the reported page is the one that already holds the player.
                if (currentIndex == pos) {
                    rootView.resume();
                }

            }

            @Override
            public void onItemSelected(int position, boolean isBottom) {




                // Reselecting the current page does nothing, and positions past the end of the
                // list are ignored.
                if (currentIndex == position) return;
                if (position > videos.size() - 1) {
                    return;
                }


                attachPlayerAtPosition(position);


                if (position < videos.size()) {
                    // Fires on every third position (0, 3, 6, ...). With 10 videos, selecting
                    // index 9 fires here and again below, so the listener runs twice.
                    if (position % 3 == 0 && slideLastListener != null)
                        slideLastListener.onLastSlide();
                }
                if (position == videos.size() - 1) {
                    List<RecordFile> list = AppSettings.getInstance().getVideos();
                    // The last page triggers loading more videos from AppSettings before notifying
                    // the listener.
                    loadVideos(list);
                    if (slideLastListener != null) slideLastListener.onLastSlide();

                }
            }
            @Override
            public void onMenuCollapsed() {
                // After the menu collapses, the player is reattached to the current page unless
                // the index is past the end.
                if (currentIndex > videos.size() - 1) return;
                attachPlayerAtPosition(currentIndex);
            }

            @Override
            public void onItemToggled(int position, boolean bottom) {

            }
        });

        adapter.notifyDataSetChanged();


        // restore the current position
        if (currentIndex > 0) {
            recyclerView.scrollToPosition(currentIndex);
        }


    }


    /**
     * Message 0 is the only message handled; it builds the pager once the posted runnable sends
     * it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setupPager();
            }
        }
    };

    /**
     * Only children that are currently laid out are searched. If none has a holder for the
     * position, nothing changes and currentIndex keeps its old value.
     */
    public final void attachPlayerAtPosition(int position) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            final SlideFullAdapter.ViewHolder holder = (SlideFullAdapter.ViewHolder) view.getTag();
            if (holder.position != position) continue;
            RecordFile recordFile = videos.get(position);
            rootView.resume();
            // A View may have only one parent, so the shared player must be detached from the
            // previous page before addView.
            AppUtil.removeFromParent(rootView);
            // Local entries only reattach the player and controls; no URL is set and start is not
            // called.
            if (recordFile.isLocal()) {
                playerController.attachControls(holder.controlsView, true);
                // Index 0 places the player beneath the container's other children in drawing
                // order.
                holder.container.addView(rootView, 0);
            } else {
                String url = recordFile.getUrl();
                // A null URL is replaced by an empty string before it is passed to setUrl.
                url = url == null ? "" : url;
                rootView.setUrl(url);
                playerController.attachControls(holder.controlsView, true);
                holder.container.addView(rootView, 0);
                rootView.start();

            }

            currentIndex = position;
            break;

        }
    }

    public void setOnSlideLastListener(OnSlideLastListener slideLastListener) {
        this.slideLastListener = slideLastListener;
    }

    public interface OnSlideLastListener {
        public void onLastSlide();

    }


}
