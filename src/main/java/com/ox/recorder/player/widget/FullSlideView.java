/*
 * Control overlay for playing back one recorded file: a cover and replay image, a seek bar with
 * time labels, and back, fullscreen, share, edit, save and delete buttons. The VideoController
 * passed to attach drives it: onPlayStateChanged switches the images and starts or stops progress,
 * setProgress moves the bar, and the seek bar's touch callbacks pause updates and then seek. The
 * file actions read videoData, so setVideoData and attach must be called before the user taps
 * anything. Fullscreen state lives in the shared FullScreenManager singleton. It is read at
 * construction to hide the file actions, and on back to choose between leaving fullscreen and
 * closing the activity.
 */
package com.ox.recorder.player.widget;

import app.shared.core.data.AppSettings;
import app.shared.core.model.RecordFile;
import app.shared.core.player.ControlView;
import app.shared.core.player.FullScreenManager;
import app.shared.core.player.VideoController;
import app.shared.core.player.base.WindowUtils;
import app.shared.core.task.SaveVideoTask;
import app.shared.core.util.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.ox.recorder.R;
import com.ox.recorder.activity.VideoEditActivity;

import java.io.File;

public class FullSlideView extends FrameLayout
        implements ControlView, SeekBar.OnSeekBarChangeListener {

    /**
     * Set only by attach; the click handlers and onPlayStateChanged call it without a null check.
     */
    public VideoController controller;

    public ImageView coverImage;//封面
    public ImageView endImage;//播放完成后显示的图片

    public TextView currentTime;//展示播放进度
    public TextView totalTime;//展示总进度
    public VodSeekBar seekBar;//播放进度条
    public Button fullscreenButton;//全屏按钮
    public TextView tipText;
    /**
     * True while the user drags the thumb; setProgress skips updates then, so playback does not
     * move the thumb under the finger.
     */
    public boolean seeking;
    public ImageView backButton;
    public LinearLayout controlBar;
    public ImageView shareButton;
    public ImageView editButton;
    public ImageView deleteButton;
    public ImageView saveButton;

    /**
     * Supplies the path and id used by share, edit, save and delete; none of those handlers check
     * it for null.
     */
    public RecordFile videoData;

    public void setVideoData(RecordFile videoData) {
        this.videoData = videoData;
    }

    public FullSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's children part of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.ly_control_view_slide, this, true);
        coverImage =  findViewById(R.id.thumb);
        endImage = findViewById(R.id.iv_replay);
        totalTime =  findViewById(R.id.total_time);
        currentTime =  findViewById(R.id.curr_time);
        tipText = findViewById(R.id.tv_tip);
        seekBar =  findViewById(R.id.seek_bar);
        fullscreenButton =  findViewById(R.id.fullscreen);
        backButton = findViewById(R.id.back);
        controlBar = findViewById(R.id.bottom_container);

        seekBar.setOnSeekBarChangeListener(this);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = WindowUtils.getActivity(getContext());
                // In fullscreen, back only leaves fullscreen; otherwise it forces portrait, pauses
                // playback and finishes the hosting activity.
                if (FullScreenManager.getInstance().isFullScreen()) {
                    exitFullscreenMode(activity);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    controller.pause();
                    activity.finish();
                }
            }
        });

        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each file action checks at tap time that the file still exists on disk, and
                // shows the not-found toast if it does not.
                if(new File(videoData.getPath()).exists()){
                    showDeleteDialog();
                }else {
                    ToastUtil.show(getContext(), getContext().getString(R.string.dr_video_not_found));
                }
            }
        });
        shareButton = findViewById(R.id.tv_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(new File(videoData.getPath()).exists()) {
                    // The URI authority is the package name plus ".fileprovider"; FileProvider
                    // throws if no provider with that authority is declared.
                    Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", new File(videoData.getPath()));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/mp4");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read-grant flag lets the app the user picks in the chooser open the
                    // content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.share_title)));
                }else {
                    ToastUtil.show(getContext(),  getContext().getString(R.string.dr_video_not_found));
                }
            }
        });
        editButton = findViewById(R.id.tv_edit);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(new File(videoData.getPath()).exists()) {
                    VideoEditActivity.start(getContext(), videoData.getPath());
                }else {
                    ToastUtil.show(getContext(), getContext().getString(R.string.dr_video_not_found));
                }
            }
        });
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(new File(videoData.getPath()).exists()) {
                    new SaveVideoTask(getContext(), videoData.getPath()).execute();
                }else {
                    ToastUtil.show(getContext(),  getContext().getString(R.string.dr_video_not_found));
                }
            }
        });
        // A tap anywhere on the overlay that no child button consumes toggles the controller's
        // show state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggleShowState();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFullscreen();
            }
        });
        // On API 22 and below, the seek bar height is switched to wrap_content.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //兼容低版本
            seekBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // This choice is made only once, at construction; enterFullscreen and exitFullscreenMode
        // do not change these visibilities later.
        if (FullScreenManager.getInstance().isFullScreen()) {
            tipText.setVisibility(INVISIBLE);
            fullscreenButton.setVisibility(INVISIBLE);
            shareButton.setVisibility(INVISIBLE);
            saveButton.setVisibility(INVISIBLE);
            editButton.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
        } else {
            tipText.setVisibility(VISIBLE);
            fullscreenButton.setVisibility(VISIBLE);
            shareButton.setVisibility(VISIBLE);
            saveButton.setVisibility(VISIBLE);
            editButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void attach(@NonNull VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Codes as handled here: 0 shows the cover; 3 hides the cover and replay image and starts
        // progress; 4 shows the replay image and stops progress; 2 and 5 clear both bars. Other
        // codes do nothing.
        switch (playState) {
            case 0:
                coverImage.setVisibility(VISIBLE);
                break;
            case 3:
                coverImage.setVisibility(GONE);
                endImage.setVisibility(GONE);
                // The fullscreen button is hidden first and shown again only when the first size
                // value is at least the second (e.g. {1920, 1080}) and the view is not already
                // fullscreen.
                fullscreenButton.setVisibility(GONE);
                controller.startProgress();
                int[] size = controller.getVideoSize();
                if(size[0] >= size[1]){
                    if(!FullScreenManager.getInstance().isFullScreen()) {
                        fullscreenButton.setVisibility(VISIBLE);
                    }
                }
                break;
            case 4:
                coverImage.setVisibility(GONE);
                endImage.setVisibility(VISIBLE);
                controller.stopProgress();
                break;
            case 2:
            case 5:
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                break;
        }
    }

    @Override
    public void onLockStateChanged(boolean isLock) {
        // 非全屏不显示锁屏按钮
    }
    @Override
    public View getView() {
        return this;
    }


    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Outside fullscreen, the bottom bar is left as it is. In fullscreen, it changes only when
        // its state actually differs, so the animation does not replay on repeated calls.
        if (FullScreenManager.getInstance().isFullScreen()) {
            if (isVisible) {
                if (controlBar.getVisibility() == GONE) {
                    controlBar.setVisibility(VISIBLE);
                    if (anim != null) {
                        controlBar.startAnimation(anim);
                    }
                }
            } else {
                if (controlBar.getVisibility() == VISIBLE) {
                    controlBar.setVisibility(GONE);
                    if (anim != null) {
                        controlBar.startAnimation(anim);
                    }
                }
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        if (controller == null){
            return;
        }

        // Returns early while dragging, so the time labels also freeze until the drag ends.
        if (seeking) return;
        if (seekBar != null) {
            if (duration > 0) {
                // 更新进度
                long pos = (long) (position * 1.0 / duration * seekBar.getMax());
                if (seekBar != null) {
                    seekBar.setProgress((int) pos);
                }
            }
            // 更新缓冲进度
            int percent = controller.getBufferedPercentage();

            // At 95 percent or more, the secondary bar is filled to max outright. Below that,
            // percent×10 is used, e.g. 40 gives 400, which fits a 0–1000 scale.
            if (percent >= 95) { // 接近缓冲完成时直接显示满进度
                seekBar.setSecondaryProgress(seekBar.getMax());
            } else {
                seekBar.setSecondaryProgress(percent * 10);
            }
        }
        // The labels are updated even when duration is 0, unlike the thumb.
        if (totalTime != null)
            totalTime.setText(WindowUtils.formatTime(duration));
        if (currentTime != null)
            currentTime.setText(WindowUtils.formatTime(position));
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (controller != null) {
            // Stopping progress and fade-out while dragging keeps position updates and auto-hide
            // from interfering with the gesture.
            seeking = true;
            controller.stopProgress();
            controller.stopFadeOut();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (controller != null) {
            long duration = controller.getDuration();//获取视频总时长
            // Maps progress back onto the duration. With duration 120000, progress 250 and max
            // 1000: 120000×250/1000 = 30000. The product is computed as a long because duration is
            // a long.
            long newPosition = (duration * seekBar.getProgress()) / this.seekBar.getMax();
            controller.seekTo((int) newPosition);
            // seeking is cleared only after seekTo, so the next setProgress shows the new
            // position.
            seeking = false;
            controller.startProgress();
            controller.startFadeOut();
        }
    }


    /**
     * 显示删除提示框
     */
    public final void showDeleteDialog() {
        // On confirm, deletes the file if it exists and removes the stored record only when the id
        // is positive. It then finishes the activity whatever delete returned. The negative button
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.dr_recent_tip_title));
        builder.setMessage(getContext().getString(R.string.dr_recent_tip_context));
        builder.setIcon(R.mipmap.dr_logo);
        builder.setPositiveButton(getContext().getString(R.string.dr_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                File file = new File(videoData.getPath());
                if (file.exists()) {
                    file.delete();
                }
                if (videoData.getId()>0){
                    AppSettings.getInstance().deleteRecord(videoData.getId());
                }
                Activity activity = WindowUtils.getActivity(getContext());
                activity.finish();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.dr_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.create().show();
    }


    /**
     * Forces portrait, asks the controller to leave fullscreen, then clears the shared flag that
     * back presses and visibility handling read.
     */
    public final void exitFullscreenMode(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        controller.stopFullScreen();
        FullScreenManager.getInstance().setFullScreen(false);
    }


    /**
     * Starts fullscreen against the hosting activity, then sets the shared flag; the file-action
     * buttons keep their visibility from construction.
     */
    public final void enterFullscreen() {
        Activity activity = WindowUtils.getActivity(getContext());
        controller.startFullScreen(activity);
        FullScreenManager.getInstance().setFullScreen(true);
    }

}
