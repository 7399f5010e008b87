/*
 * Keeps the app's settings in one SharedPreferences file named config.ini and exposes typed
 * getters and setters for recording, audio, watermark, language and streaming options. A single
 * shared instance comes from getInstance, and init must run with a Context before any other
 * method, since prefs stays null until then. Getters return hard-coded defaults for keys never
 * written; most setters commit synchronously, while setStringPref uses apply. Grouped settings
 * such as video config and record segments come back as small value objects, and applyLanguage
 * pushes the stored language choice into a context's resource configuration.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import app.display.LanguageAdapter;

import java.util.Locale;

public class AppPrefs {
    /**
     * Holds the shared instance that getInstance creates on first use; prefs inside it stays null
     * until init runs.
     */
    public static AppPrefs instance;

    /**
     * Name of the preferences file that every getter and setter reads and writes; changing it
     * makes every setting read as its default.
     */
    public final String configFileName = "config.ini";

    /**
     * Each value below is the on-disk key, so renaming a value leaves settings already stored
     * under the old key unreachable.
     */
    public final String liveRtmpUrlKey = "key_live_rtmp_url";
    public final String liveRtmpLmmKey = "key_live_rtmp_lmm";

    public final String firstGuideKey = "key_is_first_guide";

    public final String videoHdRadioKey = "key_video_hd_radio";
    public final String videoDirectionRadioKey = "key_video_direction_radio";
    public final String videoAudioRadioKey = "key_video_audio_radio";
    public final String videoCountdownRadioKey = "key_video_countdown_radio";

    public final String videoResolutionWKey = "key_video_resolution_w";
    public final String videoResolutionHKey = "key_video_resolution_h";
    public final String videoFpsKey = "key_video_fps";
    public final String videoBitrateKey = "key_video_bitrate";

    public final String videoEnableFloatKey = "key_video_enable_float";
    public final String videoEnablePreviewKey = "key_video_enable_preview";
    public final String imageEnablePreviewKey = "key_image_enable_preview";


    public final String recordHideFloatKey = "key_record_hide_float";
    public final String recordRedPointKey = "key_record_red_point";
    public final String recordSleepStopKey = "key_record_sleep_stop";

    public final String videoEnablePanKey = "key_video_enable_pan";
    public final String videoEnableCutKey = "key_video_enable_cut";
    public final String videoEnableCameraKey = "key_video_enable_camera";

    public final String recordSegmentSizeKey = "key_record_segment_size";
    public final String recordSegmentDurationKey = "key_record_segment_duration";
    public final String recordSegmentTimesKey = "key_record_segment_times";

    public final String audioBitrateKey = "key_audio_bitrate";
    public final String audioChannelKey = "key_audio_channel";
    public final String audioVolumeKey = "key_audio_volume";
    public final String audioEnableReductionKey = "key_audio_enable_reduction";

    public final String languagePositionKey = "key_language_position";

    public final String waterStyleKey = "key_water_style";
    public final String waterVisibleKey = "key_water_visible";
    public final String waterContentKey = "key_water_content";

    public Context context;
    /**
     * Null until init, so any getter or setter called earlier throws a NullPointerException.
     */
    public SharedPreferences prefs;

    public AppPrefs(){

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards; creation
     * alone leaves it unusable until init.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                instance = new AppPrefs();
            }
        }
        return instance;
    }

    /**
     * Opens config.ini in private mode; calling init again swaps in the new context but opens the
     * same file.
     */
    public void init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
    }

    public int getDoubleTi(){
        return prefs.getInt("doubleTi",100);
    }

    public void setDoubleTi(Integer hour){
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            // The Integer argument is unboxed here, so passing null throws a NullPointerException
            // before anything is written.
            editor.putInt("doubleTi", hour);
            // commit writes to disk synchronously on the calling thread, unlike apply in
            // setStringPref.
            editor.commit();
        }
    }

    /**
     * Interval defaults to 10 and distance to 1200 until saveIntervalDistance stores both.
     */
    public int getInterval() {
        return prefs.getInt("interval", 10);
    }

    public int getDistance() {
        return prefs.getInt("distance", 1200);
    }

    public void saveIntervalDistance(Integer interval, Integer distance){
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putInt("interval", interval);
            editor.putInt("distance", distance);
            // Both values go in one commit, so a reader never sees a new interval paired with an
            // old distance.
            editor.commit();
        }
    }

    public void setStringPref(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes the file in the background, so a following
        // getStringPref already sees the value.
        editor.apply();
    }

    public String getStringPref(String key, String def) {
        return prefs.getString(key, def);
    }

    public void applyLanguage(Context context) {
        // Reads the application_language string; languagePositionKey is a separate setting that
        // this method never reads.
        String language = getStringPref("application_language", null);

        Configuration configuration = context.getResources().getConfiguration();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Null or empty means follow the device locale; the tags below use Android resource
        // qualifier spelling such as zh-rCN.
        if (language == null || language.length() == 0) {
            configuration.setLocale(Locale.getDefault());
        } else if (language.equals("en-rUS")) {
            configuration.setLocale(Locale.ENGLISH);
        } else if (language.equals("zh-rCN")) {
            configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else if (language.equals("ja-rJP")) {
            configuration.setLocale(Locale.JAPANESE);
        } else if (language.equals("ko-rKR")) {
            configuration.setLocale(Locale.KOREAN);
        } else if (language.equals("fr-rFR")) {
            configuration.setLocale(Locale.FRENCH);
        } else if (language.equals("zh-rTW")) {
            configuration.setLocale(Locale.TAIWAN);
        } else if (language.equals("zh-rHK")) {
            configuration.setLocale(Locale.TRADITIONAL_CHINESE);
        } else {
            // Any other string becomes the language part of a new Locale, so a value like de
            // works, but a tag with a region such as pt-rBR is taken whole as the language.
            configuration.setLocale(new Locale(language));
        }
        // The locale reaches only the Resources of the context passed in, not of the one stored by
        // init.
        context.getResources().updateConfiguration(configuration, displayMetrics);
    }

    public boolean isFirstGuide() {
        // Defaults to true when the key was never written.
        return prefs.getBoolean(firstGuideKey, true);
    }

    public void setFirstGuide(boolean state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(firstGuideKey, state);
        editor.commit();
    }

    public void setVideoConfig(int hdRadio, int videoResolutionW, int videoResolutionH, int videoFps, int videoBitrate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(videoHdRadioKey, hdRadio);
        editor.putInt(videoResolutionWKey, videoResolutionW);
        editor.putInt(videoResolutionHKey, videoResolutionH);
        editor.putInt(videoFpsKey, videoFps);
        editor.putInt(videoBitrateKey, videoBitrate);
        // All five video values go in one commit, so getVideoConfig reads a consistent set once
        // this has run.
        editor.commit();
    }

    public ScreenSize getVideoConfig() {
        int width = 720;
        // The 720-wide default height scales by the screen ratio from LanguageAdapter: a ratio of
        // 2.22 gives (int)(720 * 2.22) = 1598.
        int height = (int) (720 * LanguageAdapter.getInstance().getScreenRatio());
        int hdRadio = 2;
        // Screens narrower than 2.1 default to 1080 x 2160
        if (LanguageAdapter.getInstance().getScreenRatio() < 2.1) {
            // A ratio of 2.0 lands here: 1080 x 2160 with hdRadio 3 replaces the 720-wide default
            // and its hdRadio 2.
            width = 1080;
            height = 2160;
            hdRadio = 3;
        }

        // Each key falls back to its own default, so a file holding only some of the keys mixes
        // stored and computed values; fps defaults to 30 and bitrate to 4000000.
        int hdRadioDef = prefs.getInt(videoHdRadioKey, hdRadio);
        int videoResolutionWDef = prefs.getInt(videoResolutionWKey, width);
        int videoResolutionHDef = prefs.getInt(videoResolutionHKey, height);
        int videoFpsDef = prefs.getInt(videoFpsKey, 30);
        int videoBitrateDef = prefs.getInt(videoBitrateKey, 4000000);

        // Arguments follow the ScreenSize constructor order: hdRadio, width, height, fps, bitrate.
        return new ScreenSize(hdRadioDef, videoResolutionWDef, videoResolutionHDef, videoFpsDef, videoBitrateDef);
    }

    /**
     * Audio defaults are 44100 for bitrate, 2 for channel, 100 for volume and off for reduction;
     * each audio setter commits only its own key.
     */
    public int getAudioBitrate() {
        return prefs.getInt(audioBitrateKey, 44100);
    }

    public void setAudioBitrate(int audioBitrate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(audioBitrateKey, audioBitrate);
        editor.commit();
    }

    public int getAudioChannel() {
        return prefs.getInt(audioChannelKey, 2);
    }

    public void setAudioChannel(int audioChannel) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(audioChannelKey, audioChannel);
        editor.commit();
    }

    public int getAudioVolume() {
        return prefs.getInt(audioVolumeKey, 100);
    }

    public void setAudioVolume(int audioVolume) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(audioVolumeKey, audioVolume);
        editor.commit();
    }

    public boolean isAudioEnableReduction() {
        return prefs.getBoolean(audioEnableReductionKey, false);
    }

    public void setAudioEnableReduction(boolean state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(audioEnableReductionKey, state);
        editor.commit();
    }

    /**
     * Float, preview, cut, pan, camera and hide-float options are plain booleans; float, cut, pan,
     * camera and hide-float default to off, while both previews, red point and sleep-stop default
     * to on.
     */
    public boolean isVideoEnableFloat() {
        return prefs.getBoolean(videoEnableFloatKey, false);
    }

    public void setVideoEnableFloat(boolean isEnableFloat) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(videoEnableFloatKey, isEnableFloat);
        editor.commit();
    }

    public boolean isVideoEnablePreview() {
        return prefs.getBoolean(videoEnablePreviewKey, true);
    }

    public void setVideoEnablePreview(boolean isEnablePreview) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(videoEnablePreviewKey, isEnablePreview);
        editor.commit();
    }

    public boolean isImageEnablePreview() {
        return prefs.getBoolean(imageEnablePreviewKey, true);
    }

    public void setImageEnablePreview(boolean isEnablePreview) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(imageEnablePreviewKey, isEnablePreview);
        editor.commit();
    }
    public boolean isVideoEnablePan() {
        return prefs.getBoolean(videoEnablePanKey, false);
    }

    public void setVideoEnablePan(boolean isEnablePan) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(videoEnablePanKey, isEnablePan);
        editor.commit();
    }

    public boolean isVideoEnableCut() {
        return prefs.getBoolean(videoEnableCutKey, false);
    }

    public void setVideoEnableCut(boolean isEnableCut) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(videoEnableCutKey, isEnableCut);
        editor.commit();
    }

    public boolean isVideoEnableCamera() {
        return prefs.getBoolean(videoEnableCameraKey, false);
    }

    public void setVideoEnableCamera(boolean isEnableCamera) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(videoEnableCameraKey, isEnableCamera);
        editor.commit();
    }

    public boolean isRecordHideFloat() {
        return prefs.getBoolean(recordHideFloatKey, false);
    }

    public void setRecordHideFloat(boolean isHideFloat) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(recordHideFloatKey, isHideFloat);
        editor.commit();
    }

    public boolean isRecordRedPoint() {
        return prefs.getBoolean(recordRedPointKey, true);
    }

    public void setRecordRedPoint(boolean isRecordRedPoint) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(recordRedPointKey, isRecordRedPoint);
        editor.commit();
    }

    public boolean isRecordSleepStop() {
        return prefs.getBoolean(recordSleepStopKey, true);
    }

    public void setRecordSleepStop(boolean isSleepStop) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(recordSleepStopKey, isSleepStop);
        editor.commit();
    }

    public VideoDirectionRadio getVideoDirectionRadio() {
        // The stored int is wrapped as-is with no range check; direction defaults to 2, audio and
        // countdown to 1.
        int videoDirectionRadio = prefs.getInt(videoDirectionRadioKey, 2);
        return new VideoDirectionRadio(videoDirectionRadio);
    }

    public void setVideoDirectionRadio(int videoDirectionRadio) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(videoDirectionRadioKey, videoDirectionRadio);
        editor.commit();
    }

    public VideoAudioRadio getVideoAudioRadio() {
        int videoAudioRadio = prefs.getInt(videoAudioRadioKey, 1);
        return new VideoAudioRadio(videoAudioRadio);
    }

    public void setVideoAudioRadio(int videoAudioRadio) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(videoAudioRadioKey, videoAudioRadio);
        editor.commit();
    }

    public VideoCountdownRadio getVideoCountdownRadio() {
        int videoCountdownRadio = prefs.getInt(videoCountdownRadioKey, 1);
        return new VideoCountdownRadio(videoCountdownRadio);
    }

    public void setVideoCountdownRadio(int videoCountdownRadio) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(videoCountdownRadioKey, videoCountdownRadio);
        editor.commit();
    }

    public RecordSegment getRecordSegment() {
        // The L suffix makes the size product long: 2048L * 1024 * 1024 = 2147483648, one past
        // Integer.MAX_VALUE, which would wrap negative in int math.
        long recordSegmentSize = prefs.getLong(recordSegmentSizeKey, 2048L * 1024 * 1024);// 2G
        // The duration default 1000 * 3600 * 2 = 7200000 is computed in int and fits before
        // widening to long.
        long recordSegmentDuration = prefs.getLong(recordSegmentDurationKey, 1000 * 3600 * 2);// 2H
        int recordSegmentTimes = prefs.getInt(recordSegmentTimesKey, 1);
        // Constructor order is size, duration, times, unlike the order in which the fields are
        // declared.
        return new RecordSegment(recordSegmentSize, recordSegmentDuration, recordSegmentTimes);
    }

    public void setRecordSegment(long recordSegmentSize, long recordSegmentDuration, int recordSegmentTimes) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(recordSegmentSizeKey, recordSegmentSize);
        editor.putLong(recordSegmentDurationKey, recordSegmentDuration);
        editor.putInt(recordSegmentTimesKey, recordSegmentTimes);
        editor.commit();
    }

    /**
     * Both RTMP values return an empty string, not null, when unset.
     */
    public String getLiveRtmpUrl() {
        return prefs.getString(liveRtmpUrlKey, "");
    }

    public void setLiveRtmpUrl(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(liveRtmpUrlKey, url);
        editor.commit();
    }

    public String getLiveRtmpLmm() {
        return prefs.getString(liveRtmpLmmKey, "");
    }

    public void setLiveRtmpLmm(String lmm) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(liveRtmpLmmKey, lmm);
        editor.commit();
    }

    /**
     * Position 0 is the default; this index is independent of the application_language string read
     * by applyLanguage.
     */
    public int getLanguagePosition() {
        return prefs.getInt(languagePositionKey, 0);
    }

    public void setLanguagePosition(int languagePosition) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(languagePositionKey, languagePosition);
        editor.commit();
    }

    /**
     * Watermark style defaults to 0, visibility to 1 as an int flag, and content to a fixed
     * Chinese text.
     */
    public int getWaterStyle() {
        return prefs.getInt(waterStyleKey, 0);
    }

    public void setWaterStyle(int waterStyle) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(waterStyleKey, waterStyle);
        editor.commit();
    }

    public int getWaterVisible() {
        return prefs.getInt(waterVisibleKey, 1);
    }

    public void setWaterVisible(int waterVisible) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(waterVisibleKey, waterVisible);
        editor.commit();
    }

    public String getWaterContent() {
        return prefs.getString(waterContentKey, "小鱼录屏");
    }

    public void setWaterContent(String waterContent) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(waterContentKey, waterContent);
        editor.commit();
    }

    /**
     * These identifier getters have no matching setter in this class; they return whatever is
     * stored under the key or the literal default.
     */
    public String getAppId() {
        return prefs.getString("app_id", "YOUR_APP_ID");
    }

    public String getSplashCodeId() {
        return prefs.getString("splash_code_id", "YOUR_SPLASH_CODE_ID");
    }

    public String getIncentiveCodeId() {
        return prefs.getString("incentive_code_id", "YOUR_INCENTIVE_CODE_ID");
    }

    public String getDrawCodeId() {
        return prefs.getString("draw_code_id", "YOUR_DRAW_CODE_ID");
    }

    public String getBarCodeId() {
        return prefs.getString("bar_code_id", "YOUR_BAR_CODE_ID");
    }

    /**
     * These are inner, not static, classes: every instance keeps a reference to the AppPrefs that
     * created it, so creating one needs an AppPrefs instance.
     */
    public class RecordSegment {
        public long duration;
        public long size;
        public int times;

        public RecordSegment(long size, long duration, int times) {
            this.size = size;
            this.duration = duration;
            this.times = times;
        }

        public long getDuration() {
            return duration;
        }

        public long getSize() {
            return size;
        }

        public int getTimes() {
            return times;
        }
    }

    public class VideoCountdownRadio {
        public int value;

        public VideoCountdownRadio(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public class VideoAudioRadio {
        public int value;

        public VideoAudioRadio(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public class VideoDirectionRadio {
        public int value;

        public VideoDirectionRadio(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Carries the video settings read by getVideoConfig; its fields are public and mutable, and
     * changing them does not touch stored preferences.
     */
    public class ScreenSize {
        public int height;
        public int width;
        public int bitrate;
        public int hdRadio;
        public int fps;


        public ScreenSize(int hdRadio, int width, int height, int fps, int bitrate) {
            this.hdRadio = hdRadio;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getFps() {
            return fps;
        }

        public int getHdRadio() {
            return hdRadio;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
