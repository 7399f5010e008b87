/*
 * Drives one shared screen or audio recording session. The setters collect size, bitrate, audio
 * and crop settings. startRecording, startWithCountdown or prepareAndPause (for a following
 * segment) then reads the display density, creates a virtual display from the media projection and
 * builds a recorder chosen by audioOnly, cropEnabled and API level. An ElapsedTimer measures time,
 * and its ticks and the recorders' size-limit callbacks count down remainingSegments, closing a
 * segment with finishSegment or the whole run with stopRecording. Both paths release the
 * recorders, display and projection, then report the file's path, duration, resolution and size,
 * or error 38, through RecordingCallback.
 */
package app.capture;

import app.ads.CountDownOverlay;
import app.ads.ElapsedTimer;
import app.storage.AppPrefs;
import app.util.AppUtil;
import app.util.CacheCleaner;

import app.screen.capture.recorder.AudioRecorder;
import app.screen.capture.recorder.MuxerRecorder;
import app.screen.capture.recorder.ScreenRecorder;

import com.ox.recorder.App;
import com.ox.recorder.R;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录屏：截取屏幕、截取区域
 * 核心类
 */
public class RecordingController {

    /**
     * Set through setVideoSize, which takes height first; used for the virtual display and for
     * every video recorder.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Display density in dpi, refreshed by loadScreenDensity before each virtual display is
     * created.
     */
    private int screenDensity;
    private int videoFrameRate;
    private int videoBitrate;

    /**
     * Defaults of 44100 Hz and 2 channels go to every recorder except the pre-Android 10
     * audio-only MediaRecorder, which never sets them.
     */
    private int audioSampleRate = 44100;
    private int audioChannels = 2;
    /**
     * A MediaRecorder.AudioSource constant chosen by setAudioSource; on the Android 10+ paths it
     * also decides whether microphone, playback or both are captured.
     */
    private int audioSource;

    private VirtualDisplay virtualDisplay;

    private String outputPath;

    private Context context;

    /**
     * Byte limit per file. MediaRecorder gets it only when above 0, so 0 leaves that path
     * unlimited, while the other recorders receive the value as is.
     */
    private long maxFileSize = 0;

    /**
     * 录制时长
     */
    private final ElapsedTimer clock = new ElapsedTimer();
    /**
     * Timer reading at which the current segment began; saved durations are elapsed time minus
     * this offset.
     */
    private long clockOffset = 0;
    /**
     * A tick whose millisecond value is a multiple of this closes a segment; the default 2 * 60 *
     * 60 * 1000 is 7,200,000 ms, two hours. It must not be 0, or the modulo in onTick throws
     * ArithmeticException.
     */
    private long segmentDuration = 2 * 60 * 60 * 1000;

    /**
     * Segments still to record: each segment end decrements it and reaching 0 stops the run, so
     * with the default 1 the first segment end stops recording.
     */
    private int remainingSegments = 1;

    /**
     * Set when a MediaRecorder reports its size limit; while set, error code 268435556 is not
     * reported. Nothing in this class sets it back to false.
     */
    private boolean maxSizeReached = false;

    /**
     * True while a recorder runs; startWithCountdown returns at once while it is set.
     */
    private boolean active;
    /**
     * When false, MediaRecorder gets no audio source and the other video recorders get both
     * capture flags off; audio-only recording ignores it.
     */
    private boolean recordAudio = true;

    private boolean audioOnly;
    private String outputDir;

    /**
     * Optional; every report in this class checks it for null first.
     */
    private RecordingCallback callback;

    /**
     * 区域截屏
     */
    private boolean cropEnabled;
    /**
     * Fractions of the frame cut from each edge, given to ScreenRecorder and used for the reported
     * resolution.
     */
    private float cropTop;
    private float cropBottom;
    private float cropLeft;
    private float cropRight;

    /**
     * prepareRecorder creates at most one of these four recorders per call, and releaseRecorders
     * clears all of them.
     */
    private MediaRecorder mediaRecorder;
    private MediaProjection mediaProjection;
    private MuxerRecorder muxerRecorder;
    private AudioRecorder audioRecorder;
    private ScreenRecorder cropRecorder;
    /**
     * Public and static, so it is readable elsewhere; prepareRecorder overwrites it for each file,
     * where it names the file and is passed as the date to callbacks.
     */
    public static String timestamp;

    /**
     * Eager singleton; the private constructor keeps every caller on this instance, so settings
     * persist between sessions.
     */
    private static final RecordingController instance = new RecordingController();

    private RecordingController() {

    }

    public static RecordingController getInstance() {
        return instance;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setCropRect(float top, float bottom, float left, float right) {
        this.cropTop = top;
        this.cropBottom = bottom;
        this.cropLeft = left;
        this.cropRight = right;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setAudioSampleRate(int audioSampleRate){
        this.audioSampleRate = audioSampleRate;
    }

    /**
     * Maps a setting name to a MediaRecorder.AudioSource constant; a name matching no case keeps
     * the previous source, and null throws NullPointerException from the string switch. "CAMCODER"
     * maps to CAMCORDER.
     */
    public void setAudioSource(String value){
        switch (value) {
            case "MIC":
                audioSource = MediaRecorder.AudioSource.MIC;
                break;
            case "VOICE_UPLINK":
                audioSource = MediaRecorder.AudioSource.VOICE_UPLINK;
                break;
            case "VOICE_DOWNLINK":
                audioSource = MediaRecorder.AudioSource.VOICE_DOWNLINK;
                break;
            case "VOICE_CALL":
                audioSource = MediaRecorder.AudioSource.VOICE_CALL;
                break;
            case "CAMCODER":
                audioSource = MediaRecorder.AudioSource.CAMCORDER;
                break;
            case "VOICE_RECOGNITION":
                audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
                break;
            case "VOICE_COMMUNICATION":
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                break;
            case "REMOTE_SUBMIX":
                audioSource = MediaRecorder.AudioSource.REMOTE_SUBMIX;
                break;
            case "UNPROCESSED":
                audioSource = MediaRecorder.AudioSource.UNPROCESSED;
                break;
            case "VOICE_PERFORMANCE":
                audioSource = MediaRecorder.AudioSource.VOICE_PERFORMANCE;
                break;
            case "DEFAULT":
                audioSource = MediaRecorder.AudioSource.DEFAULT;
                break;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSegmentDuration(long segmentDuration) {
        this.segmentDuration = segmentDuration;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setRemainingSegments(int remainingSegments) {
        this.remainingSegments = remainingSegments;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setCallback(RecordingCallback callback) {
        this.callback = callback;
    }

    /**
     * Called before createVirtualDisplay so each new display uses the current system density.
     */
    private void loadScreenDensity() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        this.screenDensity = metrics.densityDpi;
    }

    public void setVideoSize(int height, int width) {
        videoHeight = height;
        videoWidth = width;
    }

    public void setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
    }

    public void setVideoFrameRate(int frameRate) {
        this.videoFrameRate = frameRate;
    }

    /**
     * Does nothing while recording. A countdown setting of 2 or above 4 waits 3 seconds, 3 waits
     * 5, 4 waits 10, and the overlay then calls startRecording; 1 or less starts at once.
     */
    public void startWithCountdown() {
        if (active) {
            return;
        }

        int countdownSetting = AppPrefs.getInstance().getVideoCountdownRadio().getValue();

        if (countdownSetting > 1) {
            int second = 3;
            if (countdownSetting == 3) {
                second = 5;
            } else if (countdownSetting == 4) {
                second = 10;
            }

            CountDownOverlay countDown = new CountDownOverlay(context);
            countDown.setListener(this::startRecording);
            countDown.startCountDown(second);

        } else {
            startRecording();
        }
    }

    /**
     * Continues after finishSegment: it rebuilds density, display and recorder, stores the timer
     * reading as clockOffset and resumes the paused timer, so the next duration counts only the
     * new segment. releaseRecorders cleared the projection, so setMediaProjection must be called
     * first, or prepareRecorder throws and error 38 is reported.
     */
    public void prepareAndPause() {
        try {
            loadScreenDensity();
            createVirtualDisplay();
            prepareRecorder();
            clockOffset = clock.getElapsed();
            clock.resume();
            active = true;
        } catch (Exception ex) {
            if (callback != null) {
                callback.onError(38, ex.getMessage());
            }
        }
    }


    /**
     * 录屏处理源：ScreenRecorder, AudioRecorder, MediaRecorder, MuxerRecorder
     */
    public void startRecording() {
        // Order matters: density feeds the virtual display, and prepareRecorder needs both display
        // and projection. Any exception is reported as error 38 with its message, and the timer is
        // then not started.
        try {
            loadScreenDensity();
            createVirtualDisplay();
            prepareRecorder();
            active = true;

            if (callback != null) {
                callback.start();
            }

            // A fresh run starts the timer from zero with no offset before the tick listener is
            // attached.
            clockOffset = 0;
            clock.start();
            clock.setListener(new ElapsedTimer.TimeListener() {

                @Override
                public void onTick(long millis) {
                    if (callback != null) {
                        callback.onTick(millis);

                        // A segment ends only when a tick lands exactly on a multiple of
                        // segmentDuration. At a tick of 7,200,000 with the default,
                        // remainingSegments 2 becomes 1 and finishSegment runs; 1 becomes 0 and
                        // stopRecording runs.
                        if (millis % segmentDuration == 0) {
                            remainingSegments--;
                            if (remainingSegments > 0) {
                                finishSegment();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                }

                @Override
                public void onPeriodElapsed() {
                    // Checked each timer period; when CacheCleaner reports too little memory, the
                    // run stops and is saved.
                    if (!CacheCleaner.hasEnoughMemory(context)) {
                        stopRecording();
                    }
                }
            });

        } catch (Exception ex) {
            if (callback != null) {
                callback.onError(38, ex.getMessage());
            }
        }
    }

    /**
     * Closes one segment without ending the run: recorders are released and the timer is only
     * paused, so prepareAndPause can go on from it. The report goes through onSegmentSaved if the
     * output file exists, otherwise error 38 with the no-data text.
     */
    public void finishSegment() {
        active = false;
        releaseRecorders();
        clock.pause();
        if (callback == null) return;

        if (new File(outputPath).exists()) {
            // Elapsed minus clockOffset excludes time from earlier segments.
            String duration = AppUtil.formatDuration(clock.getElapsed() - clockOffset);
            // Uses the stored video config, not videoWidth and videoHeight.
            String resolution = AppPrefs.getInstance().getVideoConfig().getWidth() + "x" + AppPrefs.getInstance().getVideoConfig().getHeight();
            if(cropEnabled){
                // Crop edges are fractions subtracted from 1. The cast truncates, an odd result is
                // bumped up by one (1087 becomes 1088), and a height or width of 0 or less falls
                // back to the full config size.
                int height = (int)(AppPrefs.getInstance().getVideoConfig().getHeight() * (1 - cropTop - cropBottom));
                if(height % 2 != 0)height += 1;
                if(height <= 0)height = AppPrefs.getInstance().getVideoConfig().getHeight();
                int width = (int)(AppPrefs.getInstance().getVideoConfig().getWidth() * (1 - cropLeft - cropRight));
                if(width % 2 != 0)width += 1;
                if(width <= 0)width = AppPrefs.getInstance().getVideoConfig().getWidth();
                resolution = width + "x" + height;
            }
            String fileSize = AppUtil.formatFileSize(new File(outputPath).length());
            callback.onSegmentSaved(audioOnly, timestamp, outputPath, duration, resolution, fileSize);
        } else {
            callback.onError(38, context.getString(R.string.tips_no_data));
        }
    }

    /**
     * Ends the whole run: active is cleared, everything is released before the file is checked,
     * and the timer is stopped rather than paused.
     */
    public void stopRecording() {
        active = false;
        releaseRecorders();
        clock.stop();
        notifySaved();
    }

    /**
     * Same existence check and resolution math as finishSegment, but reports the final file
     * through onRecordingSaved.
     */
    private void notifySaved() {
        if (callback != null) {
            if (new File(outputPath).exists()) {
                String duration = AppUtil.formatDuration(clock.getElapsed() - clockOffset);
                String resolution = AppPrefs.getInstance().getVideoConfig().getWidth() + "x" + AppPrefs.getInstance().getVideoConfig().getHeight();
                if(cropEnabled){
                    int height = (int)(AppPrefs.getInstance().getVideoConfig().getHeight() * (1 - cropTop - cropBottom));
                    if(height % 2 != 0)height += 1;
                    if(height <= 0)height = AppPrefs.getInstance().getVideoConfig().getHeight();
                    int width = (int)(AppPrefs.getInstance().getVideoConfig().getWidth() * (1 - cropLeft - cropRight));
                    if(width % 2 != 0)width += 1;
                    if(width <= 0)width = AppPrefs.getInstance().getVideoConfig().getWidth();
                    resolution = width + "x" + height;
                }
                String fileSize = AppUtil.formatFileSize(new File(outputPath).length());
                callback.onRecordingSaved(audioOnly, timestamp, outputPath, duration, resolution, fileSize);
            } else {
                callback.onError(38, context.getString(R.string.tips_no_data));
            }
        }
    }

    /**
     * Builds and starts one recorder; the display and projection are required even for audio-only
     * output. Audio-only uses AudioRecorder on Android 10+ and AMR_NB MediaRecorder below;
     * uncropped video uses MuxerRecorder on 10+ and MediaRecorder below; cropped video uses
     * ScreenRecorder at any level.
     */
    public void prepareRecorder() throws Exception {
        if (virtualDisplay == null || mediaProjection == null) {
            throw new IOException(context.getString(R.string.recorder_failure));
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        // Names the file by start time; any space the locale adds is stripped.
        timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        timestamp = timestamp.replace(" ", "");
        if (audioOnly) {
            outputPath = outputDir + "/" + timestamp + ".mp3";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Source MIC captures only the microphone, REMOTE_SUBMIX only playback, and any
                // other source both.
                boolean recordMicrophone = audioSource != MediaRecorder.AudioSource.REMOTE_SUBMIX;
                boolean recordPlayback = audioSource != MediaRecorder.AudioSource.MIC;
                audioRecorder = new AudioRecorder(App.getAppContext(), outputPath, mediaProjection, recordMicrophone, recordPlayback, audioSampleRate, audioChannels);
                audioRecorder.setMaxSize(maxFileSize);
                audioRecorder.setListener(this::onAudioSegmentFinished);
                audioRecorder.start();
            } else {
                mediaRecorder = new MediaRecorder();
                // The noise-reduction preference overrides the chosen source with
                // VOICE_COMMUNICATION.
                if(AppPrefs.getInstance().isAudioEnableReduction()){
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                }else{
                    mediaRecorder.setAudioSource(audioSource);
                }
                // The limit is set only above 0; reaching it calls onAudioRecorderInfo.
                if(maxFileSize > 0)mediaRecorder.setMaxFileSize(maxFileSize);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setOutputFile(outputPath);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.prepare();
                mediaRecorder.setOnErrorListener(this::onAudioRecorderError);
                mediaRecorder.setOnInfoListener(this::onAudioRecorderInfo);
                mediaRecorder.start();
            }

        } else {
            outputPath = outputDir + "/" + timestamp + ".mp4";
            if(!cropEnabled) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean recordMicrophone = audioSource != MediaRecorder.AudioSource.REMOTE_SUBMIX;
                    boolean recordPlayback = audioSource != MediaRecorder.AudioSource.MIC;
                    // recordAudio off clears both capture flags whatever the source.
                    if (!recordAudio) {
                        recordMicrophone = false;
                        recordPlayback = false;
                    }
                    muxerRecorder = new MuxerRecorder(App.getAppContext(), virtualDisplay, outputPath, mediaProjection, videoWidth, videoHeight, recordMicrophone, recordPlayback, videoFrameRate, videoBitrate, audioSampleRate, audioChannels, false);
                    muxerRecorder.setMaxSize(maxFileSize);
                    muxerRecorder.start();
                    muxerRecorder.setListener(this::onMuxerSegmentFinished);
                }else{
                    mediaRecorder = new MediaRecorder();
                    if (recordAudio) {
                        if(AppPrefs.getInstance().isAudioEnableReduction()){
                            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                        }else{
                            mediaRecorder.setAudioSource(audioSource);
                        }
                    }

                    // MediaRecorder needs sources before setOutputFormat, encoder settings after
                    // it, and prepare before start; frames come from its input surface.
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                    if (recordAudio) {
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        mediaRecorder.setAudioEncodingBitRate(128000);
                        mediaRecorder.setAudioSamplingRate(audioSampleRate);
                        mediaRecorder.setAudioChannels(audioChannels);
                    }

                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    mediaRecorder.setVideoSize(videoWidth, videoHeight);
                    mediaRecorder.setVideoEncodingBitRate(videoBitrate);
                    mediaRecorder.setVideoFrameRate(videoFrameRate);
                    if(maxFileSize > 0)mediaRecorder.setMaxFileSize(maxFileSize);
                    mediaRecorder.setOutputFile(outputPath);
                    mediaRecorder.prepare();
                    mediaRecorder.setOnErrorListener(this::onVideoRecorderError);
                    mediaRecorder.setOnInfoListener(this::onVideoRecorderInfo);
                    mediaRecorder.start();

                    // The virtual display was created with no surface; attaching the recorder's
                    // surface after start is what feeds screen frames to the encoder.
                    virtualDisplay.setSurface(mediaRecorder.getSurface());
                }
            }else{
                // The cropped path captures playback whenever audio is on, whatever the source;
                // only REMOTE_SUBMIX turns the microphone off.
                boolean recordMicrophone = audioSource != MediaRecorder.AudioSource.REMOTE_SUBMIX;
                boolean recordPlayback = true;
                if (!recordAudio) {
                    recordMicrophone = false;
                    recordPlayback = false;
                }
                cropRecorder = new ScreenRecorder(App.getAppContext(), virtualDisplay, outputPath, mediaProjection, videoWidth, videoHeight, recordMicrophone, recordPlayback, videoFrameRate, videoBitrate, audioSampleRate, audioChannels, false,
                        cropTop, cropBottom, cropLeft, cropRight);
                cropRecorder.setMaxSize(maxFileSize);
                cropRecorder.startEncoder();
                cropRecorder.setListener(this::onCropSegmentFinished);
            }
        }
    }

    /**
     * Android 10及以上版本处理音频
     */
    private void onAudioSegmentFinished(long duration) {
        // Called by AudioRecorder when a file ends; remainingSegments 2 becomes 1 and runs
        // finishSegment, 1 becomes 0 and runs stopRecording.
        remainingSegments--;
        if (remainingSegments > 0) {
            finishSegment();
        } else {
            stopRecording();
        }
    }

    /**
     * Android 10之前版本处理音频
     */
    private void onAudioRecorderError(MediaRecorder recorder, int what, int extra) {
        // Error 268435556 after the size limit was hit returns silently; every other error reports
        // error 38 with the recorder-failure text.
        if (what == 268435556
                && maxSizeReached) {
            return;
        }

        if (callback != null) {
            callback.onError(38, context.getString(R.string.recorder_failure));
        }
    }

    private void onAudioRecorderInfo(MediaRecorder recorder, int what, int extra) {
        // Only the size-limit notice is handled. maxSizeReached is set before releasing, so a
        // later 268435556 error is not reported.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            maxSizeReached = true;
            remainingSegments--;

            if (remainingSegments > 0) {
                finishSegment();
            } else {
                stopRecording();
            }
        }
    }

    /**
     * Android 10之前版本处理视频
     */
    private void onVideoRecorderError(MediaRecorder recorder, int what, int extra) {
        // Same rule as onAudioRecorderError, for the video MediaRecorder.
        if (what == 268435556 && maxSizeReached) {
            return;
        }

        if (callback != null) {
            callback.onError(38, context.getString(R.string.recorder_failure));
        }
    }

    private void onVideoRecorderInfo(MediaRecorder recorder, int what, int extra) {
        // Same counting as onAudioRecorderInfo, for the video MediaRecorder.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            maxSizeReached = true;
            remainingSegments--;

            if (remainingSegments > 0) {
                finishSegment();
            } else {
                stopRecording();
            }
        }
    }

    private void onMuxerSegmentFinished(long duration) {
        // MuxerRecorder's end handler, with the same counting as onAudioSegmentFinished.
        remainingSegments--;
        if (remainingSegments > 0) {
            finishSegment();
        } else {
            stopRecording();
        }
    }

    private void onCropSegmentFinished(long duration) {
        // ScreenRecorder's end handler for cropped video, with the same counting.
        remainingSegments--;
        if (remainingSegments > 0) {
            finishSegment();
        } else {
            stopRecording();
        }
    }

    /**
     * 释放所有
     */
    public void releaseRecorders() {
        // Each member is released only if present and then nulled, so a repeated call skips it;
        // the crop recorder stops before the display it was given is released.
        if(cropRecorder != null){
            cropRecorder.stop();
            cropRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            // Clearing the error listener first keeps teardown from reporting through onError. The
            // recorder is reset, released and the field cleared.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Once stopped, a new MediaProjection must be set before recording again.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (muxerRecorder != null) {
            muxerRecorder.release();
            muxerRecorder = null;
        }
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
    }

    /**
     * Creates a public display of the video size with no surface yet; without a projection,
     * virtualDisplay is left unchanged.
     */
    public void createVirtualDisplay() {
        if (mediaProjection != null) {
            virtualDisplay = mediaProjection.createVirtualDisplay(RecordingController.class.getSimpleName(),
                            videoWidth, videoHeight, screenDensity,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, null, null, null);
        }
    }

    public void setRecordAudio(boolean recordAudio) {
        this.recordAudio = recordAudio;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Resumes whichever recorders exist and always resumes the timer. MediaRecorder pause and
     * resume exist only from Android 7.0 (N), so below that only the flag, callback and timer
     * change; the cropped path gets no callback.resume.
     */
    public void resumeRecording() {
        if (mediaRecorder != null) {
            active = true;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mediaRecorder.resume();
            if (callback != null)
                callback.resume();
        }

        if (cropRecorder != null) {
            active = true;
            cropRecorder.resume();
        }

        if (muxerRecorder != null) {
            active = true;
            muxerRecorder.resume();
            if (callback != null) {
                callback.resume();
            }
        }

        if (audioRecorder != null) {
            active = true;
            audioRecorder.resume();
            if (callback != null) {
                callback.resume();
            }
        }

        clock.resume();
    }

    /**
     * Mirror of resumeRecording; callback.pause and the timer pause run even when no recorder
     * exists.
     */
    public void pauseRecording() {
        if (mediaRecorder != null) {
            active = false;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mediaRecorder.pause();
        }

        if (cropRecorder != null) {
            active = false;
            cropRecorder.pause();
        }

        if (muxerRecorder != null) {
            active = false;
            muxerRecorder.pause();
        }

        if (audioRecorder != null) {
            active = false;
            audioRecorder.pause();
        }

        if (callback != null) {
            callback.pause();
        }
        clock.pause();
    }

    /**
     * onSegmentSaved reports an intermediate file and onRecordingSaved the final one; onError
     * receives type 38 from every call in this class.
     */
    public interface RecordingCallback {

        void start();

        void pause();

        void resume();

        void onRecordingSaved(boolean audioOnly, String date, String path, String duration, String resolution, String size);

        void onSegmentSaved(boolean audioOnly, String date, String path, String duration, String resolution, String size);

        void onError(int type, String msg);

        void onTick(long millis);
    }

}
