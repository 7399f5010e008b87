/*
 * Holds one shared instance that links the app context, the current activity, the bound service, a
 * notification controller, a floating menu controller and two databases. initialize runs start-up
 * in order: it stores the context, creates the databases, loads preferences, starts and binds the
 * service, copies stored settings into the recording and streaming controllers, and registers a
 * receiver. When the bind completes, the connection callback stores the service, shows the
 * notification controller and may show the main bubble. Each floating-window entry point checks
 * overlay permission first and otherwise offers a dialog that leads to the system overlay setting.
 * Most other methods pass straight through to AppPrefs or the databases.
 */
package app.ads;

import app.audio.model.NoteInfo;
import app.audio.model.PolicyItem;
import app.audio.model.RecordFile;
import app.audio.model.RecordFileInfo;
import app.audio.model.UserInfo;
import app.capture.RecordingController;
import app.capture.RtmpController;
import app.capture.ScreenCapture;
import app.display.FloatWindowManager;
import app.notification.NotificationActions;
import app.notification.NotificationController;
import app.overlay.FloatingCloseView;
import app.overlay.FloatingPreview;
import app.privacy.PrivacyDialogs;
import app.receiver.ScreenEventReceiver;
import app.storage.AppPrefs;
import app.storage.AudioDatabase;
import app.storage.LoginPrefs;
import app.storage.VideoDatabase;
import app.util.ApiConfig;
import app.util.AppUtil;
import app.util.CacheCleaner;
import app.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.ox.recorder.R;
import com.ox.recorder.activity.HomeActivity;
import com.ox.recorder.activity.LiveSettingActivity;
import com.ox.recorder.activity.WebViewActivity;
import com.ox.recorder.service.AppService;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用中控
 */
public class AppSettings {

    /**
     * Created eagerly when the class loads, so getInstance and this field return the same object,
     * and every public field below is state shared by all callers.
     */
    public static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Set by attachContext. initHelpers, startAppService, applyConfig, hasOverlayPermission and
     * the toast branches all dereference it, so it must be set before any of them runs.
     */
    public Context context;
    /**
     * Set from outside through setActivity and may be null. The permission dialogs and
     * openLiveSettings run only when it is set, and getStatusBarHeight also checks that it is not
     * destroyed or finishing.
     */
    public Activity activity;
    /**
     * Filled by the connection callback from the binder, or from AppService.getInstance when the
     * binder is null, in initController, showOverlay or showMainBubble.
     */
    public AppService service;
    /**
     * One controller serves the main, live and screenshot bubbles. It stays null until a show
     * method creates it with a non-null service, which is why every wrapper below checks it for
     * null first.
     */
    public FloatMenuController recorder;
    /**
     * Created at most once, by whichever of onServiceConnected and initController runs first. The
     * send methods pass it fixed codes: reset 0, start 1, pause 2, resume 3, stop 4, mute 5.
     */
    public NotificationController controller;
    /**
     * Created by initHelpers. The delete, rename and get methods use it without a null check, so
     * initHelpers must already have run; only insertVideo and insertScreenshot fall back to
     * returning 0.
     */
    public VideoDatabase storage;
    /**
     * Same lifecycle as storage. Only insertAudio checks it for null; deleteAudio, renameAudio and
     * getAudios do not.
     */
    public AudioDatabase localStore;
    /**
     * Replaced with a new window each time showCameraWindow runs with permission;
     * dismissCameraWindow, releaseCameraWindow and isCameraWindowShowing act only on the latest
     * one.
     */
    public FloatWindowManager cameraWindow;
    /**
     * Set by startAppService and reused by sendServiceAction, which does nothing while this is
     * still null.
     */
    public Intent serviceIntent;

    /**
     * Created on the first showOverlay call that has a service, then attached again on later calls
     * instead of being rebuilt.
     */
    public FloatingPreview overlay;

    /**
     * These two flags are set only when the matching bubble was actually shown and cleared only by
     * the matching hide method, so a second show call does nothing until a hide call.
     */
    public boolean screenshotBubbleShown = false;
    public boolean liveBubbleShown = false;
    /**
     * fullScreen and portrait are plain in-memory values changed only by their setters; unlike the
     * AppPrefs-backed settings, they are not saved.
     */
    public boolean fullScreen = false;
    public boolean portrait = true;
    /**
     * Holds the last user parsed by getLoginUser, and stays null until a parse succeeds.
     */
    public UserInfo loginUser;

    /**
     * Passed to bindService by startAppService with BIND_AUTO_CREATE. Android delivers these
     * callbacks later on the main thread, not during the bind call.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // A binder of the service's LocalBinder type gives the service directly. A non-null
            // binder of any other type leaves service unchanged, and a null binder falls back to
            // the static instance.
            if (iBinder != null) {
                if (iBinder instanceof AppService.LocalBinder) {
                    service = ((AppService.LocalBinder) iBinder).getService();
                }
            } else {
                service = AppService.getInstance();
            }
            // 控制窗
            if (service != null) {
                // The controller is built only once, but show runs on every connection, so a
                // reconnect shows the same controller again.
                if (controller == null) {
                    NotificationActions actions = new NotificationActions.ActionsBuilder().build();
                    controller = new NotificationController(service, actions);
                }
                controller.show();
            }
            //是否开启屏幕悬浮
            if (AppPrefs.getInstance().isVideoEnableFloat()){
                // showMainBubble checks overlay permission itself. Without it, this automatic call
                // can open the permission dialog, or a toast if no activity is set.
                showMainBubble();
            }
        }

        // A disconnect leaves service and controller as they were, so later calls still use the
        // old references.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Safe to call again, since each database is created only while its field is null. It reads
     * context, so attachContext must come first.
     */
    public final void initHelpers() {
        if (storage == null) {
            storage = new VideoDatabase(context);
        }
        if (localStore == null) {
            localStore = new AudioDatabase(context);
        }
    }

    /**
     * Each call registers a new receiver instance. Because ACTION_BATTERY_CHANGED is a sticky
     * broadcast, the receiver gets the last battery broadcast right after it is registered.
     */
    public final void registerReceivers(Context context) {
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_SCREEN_OFF);
        filters.addAction(Intent.ACTION_BATTERY_CHANGED);
        filters.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(new ScreenEventReceiver(), filters);
    }

    /**
     * Rejects null at once, so the methods that later use context cannot reach a null context this
     * way.
     */
    public final void attachContext(Context context) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        this.context = context;
    }

    /**
     * Does anything only while service is null. If AppService.getInstance also returns null,
     * nothing changes. If a controller already exists, it is not shown again here.
     */
    public void initController() {
        if (null == service) {
            service = AppService.getInstance();
            if (service != null && controller == null) {
                NotificationActions actions = new NotificationActions.ActionsBuilder().build();
                controller = new NotificationController(service, actions);
                controller.show();
            }
        }
    }

    /**
     * Copies stored preferences into the recording and streaming singletons. It reads only
     * AppPrefs, so it must run after AppPrefs.init and must run again after a setting changes
     * before the change takes effect.
     */
    public void applyConfig() {
        int audioSourceType = getRecordSettings().getValue();
        AppPrefs.RecordSegment recordSegment = getRecordSegment();
        // Audio recording and streaming audio are turned back on first, so a value of 3 from an
        // earlier run, which turns recording audio off, does not stay in effect.
        RecordingController.getInstance().setRecordAudio(true);
        RtmpController.getInstance().setAudioEnabled(true);

        // Source type 1 gives DEFAULT, 2 gives REMOTE_SUBMIX and 4 gives MIC on both controllers.
        // Type 3 records no audio but streams DEFAULT. Any other value leaves both sources as they
        // were.
        if (audioSourceType == 1) {
            RecordingController.getInstance().setAudioSource("DEFAULT");
            RtmpController.getInstance().setAudioSource("DEFAULT");
        } else if (audioSourceType == 2) {
            RecordingController.getInstance().setAudioSource("REMOTE_SUBMIX");
            RtmpController.getInstance().setAudioSource("REMOTE_SUBMIX");
        } else if (audioSourceType == 3) {
            RecordingController.getInstance().setRecordAudio(false);
            RtmpController.getInstance().setAudioSource("DEFAULT");
        } else if (audioSourceType == 4) {
            RecordingController.getInstance().setAudioSource("MIC");
            RtmpController.getInstance().setAudioSource("MIC");
        }

        AppPrefs.ScreenSize screenSize = getVideoConfig();
        int mode = screenSize.getHdRadio();
        int direction = AppPrefs.getInstance().getVideoDirectionRadio().getValue();
        // The value from getAudioBitrate is stored in resolution and passed below to both
        // controllers as the audio sample rate.
        int resolution = AppPrefs.getInstance().getAudioBitrate();
        int channel = AppPrefs.getInstance().getAudioChannel();
        // Audio-only and muted are reset here, so a mode 6 setting from a previous run is undone
        // unless mode is still 6.
        RecordingController.getInstance().setAudioOnly(false);
        RtmpController.getInstance().setMuted(false);

        // Both controllers take the height first. Direction 3 swaps the stored dimensions. For
        // example, a 1080 by 1920 size is passed to both controllers as 1920 wide by 1080 high.
        if (direction == 3) {
            RecordingController.getInstance().setVideoSize(screenSize.getWidth(), screenSize.getHeight());
            RtmpController.getInstance().setVideoSize(screenSize.getWidth(), screenSize.getHeight());
        } else {
            RecordingController.getInstance().setVideoSize(screenSize.getHeight(), screenSize.getWidth());
            RtmpController.getInstance().setVideoSize(screenSize.getHeight(), screenSize.getWidth());
        }
        RecordingController.getInstance().setAudioChannels(channel);
        RecordingController.getInstance().setAudioSampleRate(resolution);
        RecordingController.getInstance().setVideoFrameRate(screenSize.getFps());
        RecordingController.getInstance().setVideoBitrate(screenSize.getBitrate());
        // This is the video cache directory. The mode 6 branch at the end replaces it with the
        // audio cache directory, so that branch must stay after this call.
        RecordingController.getInstance().setOutputDir(CacheCleaner.getVideoCacheDir(context));
        // Segment duration, maximum file size and remaining segment count come from the values
        // saved by setRecordSegment.
        RecordingController.getInstance().setSegmentDuration(recordSegment.getDuration());
        RecordingController.getInstance().setMaxFileSize(recordSegment.getSize());
        RecordingController.getInstance().setRemainingSegments(recordSegment.getTimes());

        RtmpController.getInstance().setAudioChannels(channel);
        RtmpController.getInstance().setAudioSampleRate(resolution);
        RtmpController.getInstance().setFrameRate(screenSize.getFps());
        RtmpController.getInstance().setBitrate(screenSize.getBitrate());

        // Screenshots go to the image cache directory whatever the mode.
        ScreenCapture.getInstance().setSaveDir(CacheCleaner.getImageCacheDir(context));
        // mode 6 records audio only
        if (mode == 6) {
            RecordingController.getInstance().setAudioOnly(true);
            RtmpController.getInstance().setMuted(true);
            RecordingController.getInstance().setOutputDir(CacheCleaner.getAudioCacheDir(context));
        }
    }

    /**
     * setAudioSourceValue and setAudioSourceType write the same preference. The new value reaches
     * the controllers only on the next applyConfig.
     */
    public void setAudioSourceValue(int type) {
        AppPrefs.getInstance().setVideoAudioRadio(type);
    }

    public void setAudioSourceType(int type) {
        AppPrefs.getInstance().setVideoAudioRadio(type);
    }

    /**
     * Both values are saved together; getInterval and getDistance read them back one at a time.
     */
    public void setIntervalDistance(Integer interval, Integer distance) {
        AppPrefs.getInstance().saveIntervalDistance(interval, distance);
    }

    public void setDoubleTi(Integer value) {
        AppPrefs.getInstance().setDoubleTi(value);
    }

    public void setCountdownConfig(int radio) {
        AppPrefs.getInstance().setVideoCountdownRadio(radio);
    }

    public void setFirstGuide(boolean status) {
        AppPrefs.getInstance().setFirstGuide(status);
    }

    public void setRecordHideFloat(boolean status) {
        AppPrefs.getInstance().setRecordHideFloat(status);
    }

    public void setPortrait(boolean status) {
        portrait = status;
    }

    public void setFullScreen(boolean full) {
        fullScreen = full;
    }

    public void setImageEnablePreview(boolean status) {
        AppPrefs.getInstance().setImageEnablePreview(status);
    }

    /**
     * This only saves the values. applyConfig is what copies width, height, fps, bitrate and the
     * hd mode into the controllers.
     */
    public void setVideoConfig(int hdRadio, int width, int height, int fps, int bitrate) {
        AppPrefs.getInstance().setVideoConfig(hdRadio, width, height, fps, bitrate);
    }

    public void deleteAudio(int id) {
        // localStore must already exist, because there is no null check here.
        localStore.deleteAudio(id);
    }

    public void renameAudio(int id, String name) {
        localStore.renameAudio(id, name);
    }

    public void sendMuteAction() {
        if (controller != null) {
            // Code 5 is passed to the notification controller; it does nothing before a controller
            // exists.
            controller.updateState(5);
        }
    }

    public void deleteScreenshot(int id) {
        // Screenshots and videos both live in storage, but they go through separate methods:
        // deleteNotessById for screenshots and deleteNotesById for videos.
        storage.deleteNotessById(id);
    }

    public void deleteVideo(int id) {
        storage.deleteNotesById(id);
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void sendResetAction() {
        if (controller != null) {
            controller.updateState(0);
        }
    }

    public String getIncentiveCodeId() {
        return AppPrefs.getInstance().getIncentiveCodeId();
    }

    public int getDistance() {
        return AppPrefs.getInstance().getDistance();
    }

    public void setShowTouchesSetting(boolean status) {
        // Saves to the VideoEnablePreview preference, which isShowTouches reads back.
        AppPrefs.getInstance().setVideoEnablePreview(status);
    }

    public void showCloseIcon() {
        // Like the other recorder wrappers, this does nothing until a bubble show method has
        // created recorder.
        if (null != recorder) {
            recorder.showCloseIcon();
        }
    }

    public void renameVideo(int id, String newName) {
        // Renames through updateNotesName, the video-side method; screenshots use
        // updateNotessName.
        storage.updateNotesName(id, newName);
    }

    public List<NoteInfo> getScreenshots() {
        // Screenshots come from getNotessList, while getVideos uses getNotesList.
        return storage.getNotessList();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Returns 0 when storage has not been created. The arguments are reordered for insertNotes:
     * size comes before resolution, and duration goes last.
     */
    public long insertVideo(String name, String path, String duration, String resolution, String size) {
        return storage != null ? storage.insertNotes(name, path, size, resolution, duration) : 0;
    }

    public boolean isShowTouches() {
        return AppPrefs.getInstance().isVideoEnablePreview();
    }

    public List<RecordFile> getVideos() {
        return storage.getNotesList();
    }

    public void renameScreenshot(int id, String newName) {
        storage.updateNotessName(id, newName);
    }

    public boolean isCameraWindowShowing() {
        return cameraWindow != null && cameraWindow.isShowing();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog callbacks call this when they run, so they use whatever activity is set at that
     * moment, not the one set when the dialog was opened.
     */
    public static Activity getActivity(AppSettings instance) {
        return instance.activity;
    }


    public boolean isFirstGuide() {
        return AppPrefs.getInstance().isFirstGuide();
    }

    /**
     * Uses the same three-way branch as the other floating entry points. With permission, the
     * window is shown. Without permission but with an activity, a policy dialog is shown. With
     * neither, only a toast appears.
     */
    public void showCameraWindow() {

        if (hasOverlayPermission()) {
            cameraWindow = new FloatWindowManager(context);
            cameraWindow.show();
        } else if (activity != null) {
            // The dialog lists a single item that describes the floating-window guide.
            List<PolicyItem> policyItems = new ArrayList<>();
            policyItems.add(new PolicyItem(R.drawable.icon_floating, activity.getString(R.string.read_guide), activity.getString(R.string.read_guide_sum)));
            PrivacyDialogs.getInstance().showPolicyDialog(activity, policyItems, new PrivacyDialogs.PolicyCallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void onConfirm() {
                    // Permission is checked again on confirm because the user may have granted it
                    // since the dialog opened. On API 23 and later, the system overlay settings
                    // screen for this package opens, and its result returns to the activity with
                    // request code 10000. Below API 23, confirming does nothing.
                    if (!AppSettings.getInstance().hasOverlayPermission()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity(AppSettings.this).getPackageName()));
                            getActivity(AppSettings.this).startActivityForResult(overlay, 10000);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(AppSettings.this), getActivity(AppSettings.this).getString(R.string.has_overlay_permission));
                    }
                }

                @Override
                public void onThirdAction() {
                    // The third action opens a page under ApiConfig.baseUrl, not the local asset
                    // page that some of the other dialogs use.
                    WebViewActivity.launch(getActivity(AppSettings.this), ApiConfig.baseUrl + "/page/operate");
                }
            });
        } else {
            ToastUtil.showToast(context, context.getString(R.string.request_overlay_permission));
        }
    }

    public void openLiveSettings() {
        if (activity != null) {
            Intent liveSettingsIntent = new Intent(activity, LiveSettingActivity.class);
            // NEW_TASK is set even though an activity starts this screen.
            liveSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(liveSettingsIntent);
        }
    }

    /**
     * Each call replaces serviceIntent. On API 26 and later the service is started as a foreground
     * service, which Android requires to call startForeground soon after. Binding after starting
     * keeps the service running after an unbind, because a started service outlives its bindings.
     */
    public final void startAppService() {
        serviceIntent = new Intent(context, AppService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void sendPauseAction() {
        if (controller != null) {
            controller.updateState(2);
        }
    }

    public void sendStopAction() {
        if (controller != null) {
            controller.updateState(4);
        }
    }

    public void collapseMenu() {
        if (null != recorder) {
            recorder.collapseMenu();
        }
    }

    public void exitApp() {
        // Ends the process at once, so no lifecycle callbacks or cleanup code run after it.
        Process.killProcess(Process.myPid());
    }

    public void expandMenu() {
        if (null != recorder) {
            recorder.expandMenu();
        }
    }

    public void repositionViews() {
        if (null != recorder) {
            recorder.repositionViews();
        }
    }

    /**
     * On Huawei devices, canDrawOverlays is used from API 23, and permission counts as granted
     * below that. Otherwise: below API 19 it counts as granted; API 19 to 22 uses an app-op check
     * through reflection; API 23 to 28 uses canDrawOverlays; API 29 and later also accepts an
     * allowed app-op.
     */
    public boolean hasOverlayPermission() {
        if (isHuaweiDevice()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context);
            }
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // The service name, the MODE_ALLOWED constant and checkOp(int, int, String) are
                // all reached through reflection. Any missing field or method, or any failed call,
                // lands in the catch and returns false.
                Class<?> contextClass = Class.forName("android.content.Context");
                Field serviceField = contextClass.getDeclaredField("APP_OPS_SERVICE");
                serviceField.setAccessible(true);
                Object serviceName = serviceField.get(contextClass);
                if (serviceName instanceof String) {
                    String name = (String) serviceName;
                    Object appOpsManager = contextClass.getMethod("getSystemService", String.class).invoke(context, name);
                    Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
                    Field modeAllowedField = appOpsClass.getDeclaredField("MODE_ALLOWED");
                    modeAllowedField.setAccessible(true);
                    Method method = appOpsClass.getMethod("checkOp", int.class, int.class, String.class);
                    // Checks op code 24 for the calling uid and this package. The boxed result is
                    // compared with the MODE_ALLOWED value read above.
                    Object result = method.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                    return (Integer) result == modeAllowedField.getInt(appOpsClass);
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A missing AppOpsManager counts as no permission, before canDrawOverlays is even
            // tried.
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            int state = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            // On API 29 and later an app-op state of MODE_ALLOWED is enough even if
            // canDrawOverlays says no.
            return Settings.canDrawOverlays(context)
                    || state == AppOpsManager.MODE_ALLOWED;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * Only an exact case-insensitive match with the manufacturer string counts, so a value with
     * any extra text returns false.
     */
    public boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER;
        if ("huawei".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    public void dismissCameraWindow() {
        // Dismisses the window but keeps the reference, so isCameraWindowShowing still asks the
        // same window.
        if (cameraWindow != null) {
            cameraWindow.dismiss();
        }
    }

    public boolean isRecordSleepStop() {
        return AppPrefs.getInstance().isRecordSleepStop();
    }

    public void setRecordRedPoint(boolean status) {
        AppPrefs.getInstance().setRecordRedPoint(status);
    }

    public String getSplashCodeId() {
        return AppPrefs.getInstance().getSplashCodeId();
    }

    public void sendResumeAction() {
        if (controller != null) {
            controller.updateState(3);
        }
    }

    public boolean isImageEnablePreview() {
        return AppPrefs.getInstance().isImageEnablePreview();
    }

    public void startFloatingRecorder() {
        // Needs overlay permission before showing the region picker. The denied branches match the
        // other entry points, apart from the help page.
        if (hasOverlayPermission()) {
            // closeView is captured by its own listener, which dismisses it after a region is
            // picked and also when it is closed.
            FloatingCloseView closeView = new FloatingCloseView(context);
            closeView.setCloseListener(new FloatingCloseView.CloseListener() {
                @Override
                public void onRegionSelected(float left, float top, float width, float height) {
                    // The four values are not what their names say: FloatingCloseView delivers the
                    // fractions of the screen cut off at the top, bottom, left and right edges, in
                    // setCropRect's order, and they are handed on in that order.
                    // The crop is set on the controller before the service is asked to start
                    // recording.
                    RecordingController.getInstance().setCropEnabled(true);
                    RecordingController.getInstance().setCropRect(left, top, width, height);
                    AppSettings.getInstance().sendServiceAction("start_recording");
                    // The picker is dismissed only after the start request has been sent.
                    closeView.dismiss();
                }

                @Override
                public void onClose() {
                    closeView.dismiss();
                }
            });
            closeView.show();
        } else if (activity != null) {
            List<PolicyItem> policyItems = new ArrayList<>();
            policyItems.add(new PolicyItem(R.drawable.icon_floating, activity.getString(R.string.read_guide), activity.getString(R.string.read_guide_sum)));
            PrivacyDialogs.getInstance().showPolicyDialog(activity, policyItems, new PrivacyDialogs.PolicyCallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void onConfirm() {
                    if (!AppSettings.getInstance().hasOverlayPermission()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity(AppSettings.this).getPackageName()));
                            getActivity(AppSettings.this).startActivityForResult(overlay, 10000);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(AppSettings.this), getActivity(AppSettings.this).getString(R.string.has_overlay_permission));
                    }
                }

                @Override
                public void onThirdAction() {
                    // The help link here is the local asset page, not a page under baseUrl.
                    WebViewActivity.launch(getActivity(AppSettings.this), "file:////android_asset/web/question.html");
                }
            });
        } else {
            ToastUtil.showToast(context, context.getString(R.string.request_overlay_permission));
        }
    }

    public void setRecordSleepStop(boolean status) {
        AppPrefs.getInstance().setRecordSleepStop(status);
    }

    public int getStatusBarHeight() {
        // A live activity gives the top of its visible display frame. Without one, the system
        // status_bar_height dimension is used.
        int statusBarHeight = 0;
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            Rect rect = new Rect();
            View decorView = activity.getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            // The frame top can be 0, for example when the window covers the status bar or is not
            // laid out yet; the fallback below then applies.
            statusBarHeight = rect.top;
        } else {
            Resources res = context.getResources();
            statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        }
        if (statusBarHeight == 0) {
            // The fallback is 25 dp converted to pixels. For example, density 3.0 gives 75 px, and
            // density 1.5 gives 37 after the cast truncates 37.5.
            statusBarHeight = (int) (25 * context.getResources().getDisplayMetrics().density);
        }
        return statusBarHeight;
    }

    /**
     * Shows the live bubble at most once until hideLiveBubble clears liveBubbleShown. If neither
     * recorder nor service exists yet, nothing is shown and liveBubbleShown stays false, so a later
     * call can retry.
     */
    public void showLiveBubble() {
        if (hasOverlayPermission()) {
            if (!liveBubbleShown) {
                // One FloatMenuController serves showMainBubble, showLiveBubble and
                // showScreenshotBubble. Whichever runs first creates it, and it needs a service.
                if (null == recorder) {
                    if (service != null) {
                        recorder = new FloatMenuController(service);
                        recorder.showLiveBubble();
                        liveBubbleShown = true;
                    }
                } else {
                    recorder.showLiveBubble();
                    liveBubbleShown = true;
                }
            }
        } else if (activity != null) {
            List<PolicyItem> policyItems = new ArrayList<>();
            policyItems.add(new PolicyItem(R.drawable.icon_floating, activity.getString(R.string.read_guide), activity.getString(R.string.read_guide_sum)));
            PrivacyDialogs.getInstance().showPolicyDialog(activity, policyItems, new PrivacyDialogs.PolicyCallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void onConfirm() {
                    if (!AppSettings.getInstance().hasOverlayPermission()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity(AppSettings.this).getPackageName()));
                            getActivity(AppSettings.this).startActivityForResult(overlay, 10000);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(AppSettings.this), getActivity(AppSettings.this).getString(R.string.has_overlay_permission));
                    }
                }

                @Override
                public void onThirdAction() {
                    WebViewActivity.launch(getActivity(AppSettings.this), ApiConfig.baseUrl + "/page/operate");
                }
            });
        } else {
            ToastUtil.showToast(context, context.getString(R.string.request_overlay_permission));
        }
    }

    /**
     * Returns false before recorder exists; otherwise the answer comes from the controller itself,
     * not from screenshotBubbleShown.
     */
    public boolean isScreenshotBubbleShowing() {
        if (null != recorder) {
            return recorder.isScreenshotBubbleShowing();
        }
        return false;
    }

    public boolean isLiveBubbleShowing() {
        if (null != recorder) {
            return recorder.isLiveBubbleShowing();
        }
        return false;
    }

    /**
     * Same guard as showLiveBubble, but for the screenshot bubble; it is tracked by
     * screenshotBubbleShown and cleared by hideScreenshotBubble.
     */
    public void showScreenshotBubble() {
        if (hasOverlayPermission()) {
            if (!screenshotBubbleShown) {
                if (null == recorder) {
                    // With no recorder and no service, nothing is created and
                    // screenshotBubbleShown stays false, so a later call can try again.
                    if (service != null) {
                        recorder = new FloatMenuController(service);
                        recorder.showScreenshotBubble();
                        screenshotBubbleShown = true;
                    }
                } else {
                    recorder.showScreenshotBubble();
                    screenshotBubbleShown = true;
                }
            }
        } else if (activity != null) {
            List<PolicyItem> policyItems = new ArrayList<>();
            policyItems.add(new PolicyItem(R.drawable.icon_floating, activity.getString(R.string.read_guide), activity.getString(R.string.read_guide_sum)));
            PrivacyDialogs.getInstance().showPolicyDialog(activity, policyItems, new PrivacyDialogs.PolicyCallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void onConfirm() {
                    if (!AppSettings.getInstance().hasOverlayPermission()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity(AppSettings.this).getPackageName()));
                            getActivity(AppSettings.this).startActivityForResult(overlay, 10000);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(AppSettings.this), getActivity(AppSettings.this).getString(R.string.has_overlay_permission));
                    }
                }

                @Override
                public void onThirdAction() {
                    WebViewActivity.launch(getActivity(AppSettings.this), ApiConfig.baseUrl + "/page/operate");
                }
            });
        } else {
            ToastUtil.showToast(context, context.getString(R.string.request_overlay_permission));
        }
    }

    public boolean isRecordRedPoint() {
        return AppPrefs.getInstance().isRecordRedPoint();
    }

    public void showOpenIcon() {
        if (null != recorder) {
            recorder.showOpenIcon();
        }
    }

    /**
     * Does nothing unless showLiveBubble actually showed the bubble.
     */
    public void hideLiveBubble() {
        if (recorder != null && liveBubbleShown) {
            recorder.hideLiveBubble();
            liveBubbleShown = false;
        }
    }

    /**
     * Parameters arrive in the order size, duration, times. applyConfig later reads them back as
     * max file size, segment duration and remaining segments.
     */
    public void setRecordSegment(long size, long duration, int times) {
        AppPrefs.getInstance().setRecordSegment(size, duration, times);
    }

    public void setRecordingActive() {
        // Recording-state wrappers like this one do nothing until a bubble show method has created
        // recorder.
        if (null != recorder) {
            recorder.setRecordingActive();
        }
    }

    public void setRecordingInactive() {
        if (null != recorder) {
            recorder.setRecordingInactive();
        }
    }

    /**
     * Unlike the bubble methods, this fetches the service from AppService.getInstance when it is
     * still null, before it tries to create the preview.
     */
    public void showOverlay() {
        if (hasOverlayPermission()) {
            if (service == null) {
                service = AppService.getInstance();
            }
            if (null == overlay) {
                // If there is still no service, nothing is created or attached, and overlay stays
                // null for a later try.
                if (service != null) {
                    overlay = new FloatingPreview(service);
                    overlay.attachOverlay();
                }
            } else {
                overlay.attachOverlay();
            }
        } else if (activity != null) {
            List<PolicyItem> policyItems = new ArrayList<>();
            policyItems.add(new PolicyItem(R.drawable.icon_floating, activity.getString(R.string.read_guide), activity.getString(R.string.read_guide_sum)));
            PrivacyDialogs.getInstance().showPolicyDialog(activity, policyItems, new PrivacyDialogs.PolicyCallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void onConfirm() {
                    if (!AppSettings.getInstance().hasOverlayPermission()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity(AppSettings.this).getPackageName()));
                            getActivity(AppSettings.this).startActivityForResult(overlay, 10000);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(AppSettings.this), getActivity(AppSettings.this).getString(R.string.has_overlay_permission));
                    }
                }

                @Override
                public void onThirdAction() {
                    WebViewActivity.launch(getActivity(AppSettings.this), "file:////android_asset/web/question.html");
                }
            });
        } else {
            ToastUtil.showToast(context, context.getString(R.string.request_overlay_permission));
        }
    }

    public void hideOverlay() {
        // Detaches the preview but keeps the object, so the next showOverlay attaches the same
        // instance again.
        if (overlay != null) {
            overlay.detachOverlay();
        }
    }

    public void hideMainBubble() {
        // No shown-flag is involved here, unlike hideLiveBubble and hideScreenshotBubble.
        if (recorder != null) {
            recorder.hideMainBubble();
        }
    }

    public void releaseCameraWindow() {
        if (cameraWindow != null) {
            cameraWindow.release();
        }
    }

    public boolean isMainBubbleShowing() {
        // Returns false before recorder exists.
        return recorder != null ? recorder.isMainBubbleShowing() : false;
    }

    public void setRecordingState() {
        if (null != recorder) {
            recorder.setRecordingState();
        }
    }

    public void showMessage(String message) {
        // Messages are dropped while recorder is null.
        if (null != recorder) {
            recorder.showMessage(message);
        }
    }

    public boolean isRecordHideFloat() {
        return AppPrefs.getInstance().isRecordHideFloat();
    }

    public void hideScreenshotBubble() {
        // The flag is cleared only together with the hide call, so showScreenshotBubble can show
        // the bubble again afterwards.
        if (recorder != null && screenshotBubbleShown) {
            recorder.hideScreenshotBubble();
            screenshotBubbleShown = false;
        }
    }

    /**
     * Its getValue is the audio source type that applyConfig switches on.
     */
    public AppPrefs.VideoAudioRadio getRecordSettings() {
        return AppPrefs.getInstance().getVideoAudioRadio();
    }

    public AppPrefs.RecordSegment getRecordSegment() {
        return AppPrefs.getInstance().getRecordSegment();
    }

    public AppPrefs.VideoCountdownRadio getCountdownConfig() {
        return AppPrefs.getInstance().getVideoCountdownRadio();
    }

    public void showMainBubble() {
        // No shown-flag guards this method, so every call with permission asks the controller to
        // show the main bubble again. The connection callback also calls it when floating is
        // enabled.
        if (hasOverlayPermission()) {
            if (service == null) {
                service = AppService.getInstance();
            }
            if (null == recorder) {
                // When this runs first it creates recorder, which the live and screenshot bubbles
                // then reuse.
                if (service != null) {
                    recorder = new FloatMenuController(service);
                    recorder.showMainBubble();
                }
            } else {
                recorder.showMainBubble();
            }
        } else if (activity != null) {
            List<PolicyItem> policyItems = new ArrayList<>();
            policyItems.add(new PolicyItem(R.drawable.icon_floating, activity.getString(R.string.read_guide), activity.getString(R.string.read_guide_sum)));
            PrivacyDialogs.getInstance().showPolicyDialog(activity, policyItems, new PrivacyDialogs.PolicyCallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void onConfirm() {
                    if (!AppSettings.getInstance().hasOverlayPermission()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity(AppSettings.this).getPackageName()));
                            getActivity(AppSettings.this).startActivityForResult(overlay, 10000);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(AppSettings.this), getActivity(AppSettings.this).getString(R.string.has_overlay_permission));
                    }
                }

                @Override
                public void onThirdAction() {
                    WebViewActivity.launch(getActivity(AppSettings.this), "file:////android_asset/web/question.html");
                }
            });
        } else {
            ToastUtil.showToast(context, context.getString(R.string.request_overlay_permission));
        }
    }

    public void release() {

    }


    /**
     * 获取当前登录用户
     */
    public UserInfo getLoginUser() {
        // The stored login content is parsed only when AppUtil.isJson accepts it, and the user is
        // read from its loginAccount object. If any step fails, the earlier loginUser is returned
        // unchanged, which is null before the first success.
        String info = LoginPrefs.getInstance().getLoginInfo().getContent();
        if (AppUtil.isJson(info)) {
            JSONObject object = JSON.parseObject(info);
            if (object != null) {
                JSONObject loginObject = object.getJSONObject("loginAccount");
                if (loginObject != null) {
                    loginUser = AppUtil.parseUserInfo(loginObject);
                }
            }
        }
        return loginUser;
    }

    public AppPrefs.ScreenSize getVideoConfig() {
        return AppPrefs.getInstance().getVideoConfig();
    }

    /**
     * The order matters. The context comes first because every later step uses it. AppPrefs is
     * initialised before applyConfig reads it. The service is started and its bind requested here,
     * but onServiceConnected runs later, so service may still be null when this returns.
     */
    public void initialize(Context context) {
        attachContext(context);
        initHelpers();
        AppPrefs.getInstance().init(context);
        AppPrefs.getInstance().applyLanguage(context);
        LoginPrefs.getInstance().init(context);
        startAppService();
        applyConfig();
        registerReceivers(context);
    }

    public void openHome(){
        Intent openHomeIntent = new Intent(context, HomeActivity.class);
        // NEW_TASK is required because context may not be an activity when it starts an activity.
        openHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openHomeIntent);
        release();
    }

    public AppPrefs.VideoDirectionRadio getDirectionConfig() {
        return AppPrefs.getInstance().getVideoDirectionRadio();
    }

    public int getDoubleTi() {
        return AppPrefs.getInstance().getDoubleTi();
    }

    public int getInterval() {
        return AppPrefs.getInstance().getInterval();
    }

    public void setPausedState() {
        if (recorder != null) {
            recorder.setPausedState();
        }
    }

    public String getDrawCodeId() {
        return AppPrefs.getInstance().getDrawCodeId();
    }

    public long insertScreenshot(String name, String path) {
        // Returns 0 when storage has not been created yet; otherwise returns the value from
        // insertNotess.
        return storage != null ? storage.insertNotess(name, path) : 0;
    }

    public String getBarCodeId() {
        return AppPrefs.getInstance().getBarCodeId();
    }

    public void sendStartAction() {
        if (controller != null) {
            // Passes code 1, the value sendStartAction uses.
            controller.updateState(1);
        }
    }

    /**
     * Changes the action on the shared serviceIntent and starts the service again, so the action
     * reaches onStartCommand. startFloatingRecorder uses this with start_recording. It does
     * nothing before startAppService has run.
     */
    public void sendServiceAction(String action) {
        if (serviceIntent != null) {
            serviceIntent.setAction(action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Returns 0 before localStore exists; size is passed ahead of duration.
     */
    public long insertAudio(String name, String path, String duration, String size) {
        return localStore != null ? localStore.insertAudio(name, path, size, duration) : 0;
    }

    public void saveImageToGallery(String path, String name) throws FileNotFoundException {
        // The image file is read from the given path, and FileNotFoundException passes up to the
        // caller. The description is left null.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
    }

    public String getAppId() {
        return AppPrefs.getInstance().getAppId();
    }

    public List<RecordFileInfo> getAudios() {
        // localStore must already exist, because this calls it without a null check.
        return localStore.getAudios();
    }

}
