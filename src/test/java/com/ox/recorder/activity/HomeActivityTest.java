/*
 * Drives the record tab of HomeActivity through the harness's launch, startService, deliverActions
 * and recording helpers. It then checks the screen, the videos stored in AppSettings, the choices
 * stored in AppPrefs, and private fields of the RecordingController and RtmpController singletons.
 * Clicks that reach the service are followed by deliverActions before anything is read. The
 * overlay tests set the system-alert-window app-op and the overlay setting themselves, then feed
 * activity results back to see which toast the screen picks. One test follows the guide dialog
 * into WebViewActivity.
 */
package com.ox.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.ads.AppSettings;
import app.audio.model.RecordFile;
import app.capture.RecordingController;
import app.capture.RtmpController;
import app.storage.AppPrefs;
import app.util.CacheCleaner;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;
import com.ox.recorder.widget.DropDownMenu;

/**
 * The record tab's jobs, from the launcher through App, HomeActivity, AppService and the
 * recording engine, and the web page screen the floating tools' guide opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppHarness {

    /**
     * Looks up in home, so launch must have run first.
     */
    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Reads private controller fields by name through reflection; renaming such a field breaks
     * these tests at run time, not at compile time.
     */
    private static Object field(Object controller, String name) {
        return ReflectionHelpers.getField(controller, name);
    }

    /**
     * Opens the drop-down and picks the row by position, so the menu's own listener stores the
     * choice as a user's tap would.
     */
    private void choose(int menu, int position) {
        DropDownMenu dropDown = (DropDownMenu) view(menu);
        dropDown.performClick();
        dropDown.popup.performItemClick(position);
    }

    /** The start wave asks the service to record; the user agrees; the recorder writes. */
    private void record() throws InterruptedException {
        view(R.id.wave_start).performClick();
        deliverActions();
        agreeToCapture();
        awaitOutput(CacheCleaner.getVideoCacheDir(app));
    }

    @Test
    public void theRecordTabShowsItsMenusTogglesStartButtonAndTime() {
        launch();

        assertEquals(home.getString(R.string.quality_1080p), ((DropDownMenu) view(R.id.ddm_quality)).titleView.getText().toString());
        assertEquals(home.getString(R.string.source_default), ((DropDownMenu) view(R.id.ddm_source)).titleView.getText().toString());
        for (int toggle : new int[]{R.id.iv_toggle_float, R.id.iv_toggle_live, R.id.iv_toggle_screenshot, R.id.iv_toggle_camera}) {
            assertTrue(view(toggle).isShown() && !view(toggle).isSelected());
        }
        assertTrue(view(R.id.wave_start).isShown());
        assertFalse(view(R.id.btn_pause).isShown() || view(R.id.btn_stop).isShown());
        assertEquals("00:00", text(R.id.record_time));
    }

    @Test
    public void recordingFromTheTabRunsPausesResumesAndSavesTheVideo() throws Exception {
        launch();
        startService();

        record();
        assertTrue(view(R.id.btn_stop).isShown() && !view(R.id.wave_start).isShown());
        // Polls up to 50 times, 100 ms apart, for the clock to leave 00:00, then expects exactly
        // 00:01.
        for (int i = 0; i < 50 && text(R.id.record_time).equals("00:00"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("00:01", text(R.id.record_time));

        // Each pause click is delivered before its label is read. Pause shows record_resume,
        // resume shows record_pause, and the third click leaves it paused for the stop.
        view(R.id.btn_pause).performClick();
        deliverActions();
        assertEquals(home.getString(R.string.record_resume), text(R.id.btn_pause));
        view(R.id.btn_pause).performClick();
        deliverActions();
        assertEquals(home.getString(R.string.record_pause), text(R.id.btn_pause));
        view(R.id.btn_pause).performClick();
        deliverActions();

        view(R.id.btn_stop).performClick();
        deliverActions();
        // Stop stores exactly one video under the video cache directory and resets the clock to
        // 00:00.
        List<RecordFile> videos = AppSettings.getInstance().getVideos();
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).getPath().startsWith(CacheCleaner.getVideoCacheDir(app)));
        assertEquals("00:00", text(R.id.record_time));
        assertTrue(view(R.id.wave_start).isShown() && !view(R.id.btn_stop).isShown());

        // Stopped while paused: the next recording is not paused, and its button says so.
        record();
        assertEquals(home.getString(R.string.record_pause), text(R.id.btn_pause));
    }

    @Test
    public void theMenusStoreTheChoiceAndTheNextRecordingUsesIt() throws Exception {
        launch();
        startService();

        // Quality row 0 is 480p and source row 3 is the mic; both are stored one above the row, as
        // 1 and 4.
        choose(R.id.ddm_quality, 0);
        choose(R.id.ddm_source, 3);
        assertEquals(home.getString(R.string.quality_480p), ((DropDownMenu) view(R.id.ddm_quality)).titleView.getText().toString());
        assertEquals(home.getString(R.string.source_mic), ((DropDownMenu) view(R.id.ddm_source)).titleView.getText().toString());
        assertEquals(1, AppPrefs.getInstance().getVideoConfig().getHdRadio());
        assertEquals(4, AppPrefs.getInstance().getVideoAudioRadio().getValue());

        record();
        // The next recording reads the stored choices: width 480 and the MIC source.
        assertEquals(480, field(RecordingController.getInstance(), "videoWidth"));
        assertEquals(MediaRecorder.AudioSource.MIC, field(RecordingController.getInstance(), "audioSource"));
    }

    @Test
    public void screenOffWithAutoStopOnAndALowBatteryStopTheRecording() throws Exception {
        // Auto-stop on screen-off is switched on before launch.
        AppPrefs.getInstance().setRecordSleepStop(true);
        launch();
        startService();

        record();
        // The broadcast is idled through to its receiver before the service actions run, and the
        // stop saves the first video.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        deliverActions();
        assertEquals(1, AppSettings.getInstance().getVideos().size());
        assertTrue(view(R.id.wave_start).isShown());

        record();
        // Level 4 of scale 100 is 4 percent, low enough to stop the second recording, which is
        // saved as the second video.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 4).putExtra("scale", 100));
        idle();
        deliverActions();
        assertEquals(2, AppSettings.getInstance().getVideos().size());
        assertFalse(RecordingController.getInstance().isActive());
    }

    /** The overlay permission as the system keeps it: the app-op's mode; the setting is off. */
    private void denyOverlay(int mode) {
        // Only the app-op mode varies between calls; canDrawOverlays is false each time, so the
        // toasts below follow the mode alone.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), mode);
        ShadowSettings.setCanDrawOverlays(false);
    }

    @Test
    public void withoutTheOverlayPermissionAFloatingToolOpensTheGuideToItsSetting() {
        denyOverlay(AppOpsManager.MODE_ERRORED);
        launch();

        // Without the permission the toggle stays unselected and a dialog opens. Its OK button
        // starts the system overlay settings for this package with request code 10000.
        view(R.id.iv_toggle_float).performClick();
        assertFalse(view(R.id.iv_toggle_float).isSelected());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_btn).performClick();

        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10000, opened.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.intent.getAction());
        assertEquals("package:" + app.getPackageName(), opened.intent.getDataString());

        // Both results are RESULT_CANCELED with canDrawOverlays false, so the differing toasts
        // show the screen rechecks the app-op mode. MODE_ALLOWED gives has_overlay_permission and
        // MODE_IGNORED gives request_overlay_permission.
        denyOverlay(AppOpsManager.MODE_ALLOWED);
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.has_overlay_permission), ShadowToast.getTextOfLatestToast());
        denyOverlay(AppOpsManager.MODE_IGNORED);
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.request_overlay_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyConfigPutsEveryMenuChoiceIntoBothControllers() {
        launch();
        RecordingController recording = RecordingController.getInstance();
        RtmpController live = RtmpController.getInstance();

        // Quality rows 0 to 3 store levels 1 to 4, and row 5 stores 6. Row 5 is audio only, so the
        // recording switches to audio, the stream is muted and output goes to the audio cache
        // directory.
        for (int position = 0; position < 6; position++) {
            choose(R.id.ddm_quality, position);
            AppSettings.getInstance().applyConfig();
            AppPrefs.ScreenSize size = AppPrefs.getInstance().getVideoConfig();
            // Position 4 stores nothing: the previous choice (level 4) stays.
            assertEquals(position == 4 ? 4 : position == 5 ? 6 : position + 1, size.getHdRadio());
            // The default direction keeps the stored portrait size: width across, height down.
            assertEquals(size.getWidth(), field(recording, "videoWidth"));
            assertEquals(size.getHeight(), field(recording, "videoHeight"));
            assertEquals(size.getHeight(), field(live, "videoHeight"));
            boolean audioOnly = position == 5;
            assertEquals(audioOnly, field(recording, "audioOnly"));
            assertEquals(audioOnly, field(live, "muted"));
            assertEquals(audioOnly ? CacheCleaner.getAudioCacheDir(app) : CacheCleaner.getVideoCacheDir(app), field(recording, "outputDir"));
        }
        // Direction 3 swaps the axes: the stored width becomes the recording's height.
        AppPrefs.getInstance().setVideoDirectionRadio(3);
        AppSettings.getInstance().applyConfig();
        assertEquals(AppPrefs.getInstance().getVideoConfig().getWidth(), field(recording, "videoHeight"));

        // Per sound choice: the recording's source (none: sound off), the stream's source.
        int[][] sources = {{MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.DEFAULT},
                {MediaRecorder.AudioSource.REMOTE_SUBMIX, MediaRecorder.AudioSource.REMOTE_SUBMIX},
                {-1, MediaRecorder.AudioSource.DEFAULT}, {MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.MIC}};
        // Source rows 0 to 3 are stored as 1 to 4. Row 2 turns recording sound off, marked -1 in
        // the table, while the stream falls back to DEFAULT.
        for (int position = 0; position < 4; position++) {
            choose(R.id.ddm_source, position);
            AppSettings.getInstance().applyConfig();
            assertEquals(position + 1, AppPrefs.getInstance().getVideoAudioRadio().getValue());
            assertEquals(sources[position][0] >= 0, field(recording, "recordAudio"));
            if (sources[position][0] >= 0) {
                assertEquals(sources[position][0], field(recording, "audioSource"));
            }
            assertEquals(sources[position][1], field(live, "audioSource"));
        }
    }

    @Test
    public void theGuidesPageOpensWithItsProgressAndTitleAndTheBannerShowsNoAd() {
        denyOverlay(AppOpsManager.MODE_ERRORED);
        launch();
        home.findViewById(R.id.iv_toggle_float).performClick();
        // The dialog's next button opens the guide page with a plain start, not for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_next_btn).performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:////android_asset/web/question.html", shadow.getLastLoadedUrl());

        // ShadowWebView records the loaded URL without running the page, so the client callbacks
        // are called by hand. Progress 40 shows the bar, finishing hides it, and the received
        // title fills the title view.
        shadow.getWebViewClient().onPageStarted(webView, shadow.getLastLoadedUrl(), null);
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(page.findViewById(R.id.h5_pb).isShown());
        assertEquals(40, page.progressBar.getProgress());
        shadow.getWebChromeClient().onReceivedTitle(webView, "Display over other apps");
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.h5_pb).isShown());
        assertEquals("Display over other apps", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The banner container gets no child view on this page.
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.ad_container)).getChildCount());
    }
}
