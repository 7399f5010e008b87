/*
 * Overlay control view that inflates its own layout, binds a loading bar, a cover image and a
 * bottom panel, and switches their visibility as the player state changes. Clicks on the cover and
 * on the tv_mute view call setMute on the inherited mediaPlayer with true and false respectively.
 * The mute click also hides the bottom panel. setup builds and prepares a PlayStateView, then
 * hands it to setupControls with a new LoadingView and the caller's config and listener.
 */
package app.video.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.video.slide.component.LoadingView;
import app.video.slide.component.PlayStateView;
import app.video.slide.component.PlaybackConfig;
import app.video.slide.component.PlaybackListener;

import com.ox.recorder.R;

/**
 * 播放界面
 */
public class PlayerOverlayView extends BaseControlView {




    public ProgressBar loadingBar;
    public ImageView   coverImage;
    public LinearLayout bottomPanel;




    public PlayerOverlayView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerOverlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerOverlayView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_video_player_controls;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public void animateControls(boolean isVisible, Animation anim) {

    }

    /**
     * The cover and loading bar are hidden first and then at most one is re-shown, so states
     * outside the switch leave both hidden. For example, state 6 ends with the cover GONE and the
     * loading bar VISIBLE. The fields are read here, so bindViews must have run before the first
     * call.
     */
    @Override
    public void updateStateViews(int state) {
        super.updateStateViews(state);
        coverImage.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        switch (state) {
            case -1:
                // The bottom panel is only ever shown here; it is hidden only by the tv_mute
                // click.
                bottomPanel.setVisibility(VISIBLE);
                break;
            case 5:
                coverImage.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 6:
                loadingBar.setVisibility(View.VISIBLE);
                break;
        }
    }



    @Override
    public void setLocked(boolean isLocked) {

    }

    @Override
    public void updateLayoutForScreen(int screenMode) {
        super.updateLayoutForScreen(screenMode);
        // Only screen mode 10 replaces the layout params with match-parent FrameLayout params.
        // Other modes keep whatever params the super call left.
        if (screenMode == 10) {
            setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();

        loadingBar = findViewById(R.id.loading_progress_bar);


        coverImage = findViewById(R.id.iv_video_cover);

        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the cover mutes the player.
                mediaPlayer.setMute(true);
            }
        });

        bottomPanel = findViewById(R.id.bottom_panel);

        findViewById(R.id.tv_mute).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and unmutes the player.
                bottomPanel.setVisibility(View.GONE);
                mediaPlayer.setMute(false);
            }
        });
    }
    /**
     * Prepares the state view before passing it on, so setupControls receives an already prepared
     * instance.
     */
    public void setup(PlaybackConfig playerConfig, PlaybackListener onEventListener) {
        PlayStateView playStateView = new PlayStateView(getContext());
        playStateView.prepare();
        setupControls(playStateView,playerConfig, new LoadingView(getContext()),onEventListener);
    }
}
