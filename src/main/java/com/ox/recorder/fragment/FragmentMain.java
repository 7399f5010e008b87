/*
 * Runs the main recording screen: a start control, stop and pause buttons, an elapsed-time label,
 * drop-down menus for video quality and audio source, and toggles for floating windows. The
 * recording buttons only send action strings through AppSettings. The screen changes when
 * RecordEvents arrive on the main thread through EventBus, which is registered in onCreate and
 * unregistered in onDestroy. Menu picks are written to AppSettings straight away and read back
 * into the menu titles on each resume. The root view is inflated once and reused whenever the
 * fragment's view is built again.
 */
package com.ox.recorder.fragment;

import app.core.common.adapter.DropDownAdapter;
import app.core.common.event.RecordEvent;

import app.ads.AppSettings;
import app.capture.RecordingController;
import app.display.LanguageAdapter;
import app.storage.AppPrefs;
import app.core.common.util.AnimationHelper;
import app.util.AppUtil;
import app.audio.model.CodedString;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ox.recorder.R;
import com.ox.recorder.activity.ArticleActivity;
import com.ox.recorder.wave.WaveView;
import com.ox.recorder.widget.DropDownMenu;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentMain extends Fragment
{
    public Button pauseButton;
    public Button stopButton;
    public TextView timeText;
    public WaveView startWave;
    public View rootView;

    public ImageView floatToggle;
    public ImageView liveToggle;
    public ImageView screenshotToggle;
    public ImageView cameraFloatToggle;

    public DropDownMenu qualityMenu;
    public DropDownMenu sourceMenu;
    public DropDownAdapter qualityAdapter;
    public DropDownAdapter sourceAdapter;
    /**
     * Set by start and stop events. updateButtons counts the screen as recording if either this
     * flag or the controller says so.
     */
    public boolean recording = false;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPrefs.getInstance().applyLanguage(getActivity());
        EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // A reused view is detached from its old parent first, because a view can have only one
        // parent. initView is not run again, so the listeners and menus already set are kept.
        if (rootView != null) {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final RecordEvent event) {
        if (event.type == RecordEvent.EventType.EVENT_TIME) {
            // The elapsed time is shown exactly as the event sends it.
            timeText.setText(event.text);
        } else if (event.type == RecordEvent.EventType.EVENT_START) {
            recording = true;
            // INVISIBLE keeps the start control's layout space while the stop and pause buttons
            // appear.
            startWave.setVisibility(View.INVISIBLE);
            startWave.setAnimation(AnimationHelper.getWaveAnimation());

            stopButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            // Each new recording resets the label to "pause", even if the last one ended while
            // paused.
            pauseButton.setText(getString(R.string.record_pause));
            stopButton.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            pauseButton.setAnimation(AnimationUtils.makeInAnimation(getContext(), false));
        } else if (event.type == RecordEvent.EventType.EVENT_STOP) {
            recording = false;
            stopButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            stopButton.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
            pauseButton.setAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
            startWave.setVisibility(View.VISIBLE);

            // Resets the time label to zero after a stop.
            timeText.setText("00:00");
        } else if (event.type == RecordEvent.EventType.EVENT_PAUSE) {
            // Pause and resume only change the label; the buttons stay visible.
            pauseButton.setText(getString(R.string.record_resume));
        } else if (event.type == RecordEvent.EventType.EVENT_RESUME) {
            pauseButton.setText(getString(R.string.record_pause));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the saved choices again on every resume, so changes made while the screen was away
        // show up here.
        showSourceSelection();
        showQualitySelection();
        syncToggleStates();
    }

    public final void initView(final View rootView) {
        rootView.findViewById(R.id.tv_article_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ArticleActivity.start(getActivity());
            }
        });

        qualityMenu = rootView.findViewById(R.id.ddm_quality);
        sourceMenu = rootView.findViewById(R.id.ddm_source);

        final List<CodedString> qualityOptions = AppUtil.buildQualityOptions(getActivity());
        final List<CodedString> sourceOptions = AppUtil.buildSourceOptions(getActivity());
        qualityAdapter = new DropDownAdapter<>(getActivity(), qualityOptions, R.layout.item_drop_down, R.id.content);
        sourceAdapter = new DropDownAdapter<>(getActivity(), sourceOptions, R.layout.item_drop_down, R.id.content);

        qualityMenu.setAdapter(qualityAdapter);
        sourceMenu.setAdapter(sourceAdapter);

        qualityMenu.setItemClickListener(new DropDownMenu.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Default height of 480 × density; only position 5 uses this unchanged value,
                // which is 960 at density 2.
                int height = (int) (480f * LanguageAdapter.getInstance().getDensity());
                // The first setVideoConfig argument is the level that showQualitySelection reads back
                // and shows at menu position level - 1. Position 4 sets nothing, so level 5 is
                // never stored here. At density 2, position 1 stores height 1440.
                if (position == 0) {
                    height = (int) (480f * LanguageAdapter.getInstance().getDensity());
                    AppSettings.getInstance().setVideoConfig(1, 480, height, 20, 2 * 1000 * 1000);
                } else if (position == 1) {
                    height = (int) (720f * LanguageAdapter.getInstance().getDensity());
                    AppSettings.getInstance().setVideoConfig(2, 720, height, 40, 4 * 1000 * 1000);
                } else if (position == 2) {
                    height = (int) (1080f * LanguageAdapter.getInstance().getDensity());
                    AppSettings.getInstance().setVideoConfig(3, 1080, height, 30, 8 * 1000 * 1000);
                } else if (position == 3) {
                    // The 2160 height is fixed and not scaled by density.
                    AppSettings.getInstance().setVideoConfig(4, 1080, 2160, 60, 12 * 1000 * 1000);
                } else if (position == 4) {

                } else if (position == 5) {
                    AppSettings.getInstance().setVideoConfig(6, 480, height, 20, 2 * 1000 * 1000);
                }
            }
        });
        sourceMenu.setAdapter(sourceAdapter);
        sourceMenu.setItemClickListener(new DropDownMenu.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Menu position p stores source type p + 1, the reverse of showSourceSelection,
                // which shows type t at position t − 1. Any other position stores nothing.
                if (position == 0) {
                    AppSettings.getInstance().setAudioSourceType(1);
                } else if (position == 1) {
                    AppSettings.getInstance().setAudioSourceType(2);
                } else if (position == 2) {
                    AppSettings.getInstance().setAudioSourceType(3);
                } else if (position == 3) {
                    AppSettings.getInstance().setAudioSourceType(4);
                }
            }
        });

        floatToggle = rootView.findViewById(R.id.iv_toggle_float);
        liveToggle = rootView.findViewById(R.id.iv_toggle_live);
        screenshotToggle = rootView.findViewById(R.id.iv_toggle_screenshot);
        cameraFloatToggle = rootView.findViewById(R.id.iv_toggle_camera);

        floatToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the icon, then shows or hides the bubble, then syncToggleStates sets all
                // four icons from AppSettings, so the icon ends up matching the real bubble state.
                floatToggle.setSelected(!floatToggle.isSelected());
                if (floatToggle.isSelected()) {
                    AppSettings.getInstance().showMainBubble();
                } else {
                    AppSettings.getInstance().hideMainBubble();
                }
                syncToggleStates();
            }
        });
        liveToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveToggle.setSelected(!liveToggle.isSelected());
                if (liveToggle.isSelected()) {
                    AppSettings.getInstance().showLiveBubble();
                } else {
                    AppSettings.getInstance().hideLiveBubble();
                }
                syncToggleStates();
            }
        });
        screenshotToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenshotToggle.setSelected(!screenshotToggle.isSelected());
                if (screenshotToggle.isSelected()) {
                    AppSettings.getInstance().showScreenshotBubble();
                } else {
                    AppSettings.getInstance().hideScreenshotBubble();
                }
                syncToggleStates();
            }
        });
        cameraFloatToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other toggles, this one does not resync, so the flipped state stays
                // until the next syncToggleStates.
                cameraFloatToggle.setSelected(!cameraFloatToggle.isSelected());
                if (cameraFloatToggle.isSelected()) {
                    AppSettings.getInstance().sendServiceAction("open_camera_float");
                } else {
                    AppSettings.getInstance().sendServiceAction("close_camera_float");
                }
            }
        });

        startWave = rootView.findViewById(R.id.wave_start);
        stopButton = rootView.findViewById(R.id.btn_stop);
        pauseButton = rootView.findViewById(R.id.btn_pause);
        timeText = rootView.findViewById(R.id.record_time);

        startWave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Crop is turned off before every start request.
                RecordingController.getInstance().setCropEnabled(false);
                AppSettings.getInstance().sendServiceAction("start_recording");
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppSettings.getInstance().sendServiceAction("process_stop_recording");
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Sends pause while the controller reports active, and resume otherwise.
                if (RecordingController.getInstance().isActive()) {
                    AppSettings.getInstance().sendServiceAction("process_pause_recording");
                } else {
                    AppSettings.getInstance().sendServiceAction("process_resume_recording");
                }
            }
        });
        // Sets the first visibility from the controller, so a recording already running when the
        // view is built shows its stop and pause buttons.
        updateButtons();

        syncToggleStates();
        AppSettings.getInstance().setActivity(getActivity());
        showSourceSelection();
        showQualitySelection();
    }

    public void updateButtons() {
        if (!RecordingController.getInstance().isActive() && !recording) {
            stopButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            startWave.setVisibility(View.VISIBLE);
        } else {
            stopButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            startWave.setVisibility(View.INVISIBLE);
        }
    }

    public void showQualitySelection() {
        // Levels 1 to 6 select menu positions 0 to 5. Any other value leaves the title as it was.
        int quality = AppSettings.getInstance().getVideoConfig().getHdRadio();
        if (quality == 1) {
            qualityMenu.setTitle(getString(R.string.quality_480p), 0);
        } else if (quality == 2) {
            qualityMenu.setTitle(getString(R.string.quality_720p), 1);
        } else if (quality == 3) {
            qualityMenu.setTitle(getString(R.string.quality_1080p), 2);
        } else if (quality == 4) {
            qualityMenu.setTitle(getString(R.string.quality_2k), 3);
        } else if (quality == 5) {
            qualityMenu.setTitle(getString(R.string.quality_custom), 4);
        } else if (quality == 6) {
            qualityMenu.setTitle(getString(R.string.quality_audio_only), 5);
        }

    }

    public final void showSourceSelection() {
        // Types 1 to 4 select positions 0 to 3. Any other value leaves the title as it was.
        final int type = AppSettings.getInstance().getRecordSettings().getValue();
        Log.i("FragmentMain", type + "");
        if (type == 1) {
            sourceMenu.setTitle(getString(R.string.source_default), 0);
        } else if (type == 2) {
            sourceMenu.setTitle(getString(R.string.source_internal), 1);
        } else if (type == 3) {
            sourceMenu.setTitle(getString(R.string.source_mute), 2);
        } else if (type == 4) {
            sourceMenu.setTitle(getString(R.string.source_mic), 3);
        }
    }

    public void syncToggleStates() {
        // All four icons follow AppSettings, whatever state they were in before.
        floatToggle.setSelected(AppSettings.getInstance().isMainBubbleShowing());
        liveToggle.setSelected(AppSettings.getInstance().isLiveBubbleShowing());
        screenshotToggle.setSelected(AppSettings.getInstance().isScreenshotBubbleShowing());
        cameraFloatToggle.setSelected(AppSettings.getInstance().isCameraWindowShowing());
    }
}
