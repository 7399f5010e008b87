package com.ox.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.ads.AppSettings;
import app.audio.model.RecordFile;
import app.capture.RecordingController;
import app.storage.AppPrefs;
import app.util.CacheCleaner;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;
import com.ox.recorder.widget.DropDownMenu;

/**
 * The record tab's jobs, from the launcher through App, HomeActivity, AppService and the
 * recording engine.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppHarness {

    private TextView text(int id) {
        return home.findViewById(id);
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    @Test
    public void theRecordTabShowsItsMenusTogglesStartButtonAndTime() {
        launch();

        assertEquals(home.getString(R.string.quality_1080p), ((DropDownMenu) view(R.id.ddm_quality)).titleView.getText().toString());
        assertEquals(home.getString(R.string.source_default), ((DropDownMenu) view(R.id.ddm_source)).titleView.getText().toString());
        for (int toggle : new int[]{R.id.iv_toggle_float, R.id.iv_toggle_live, R.id.iv_toggle_screenshot, R.id.iv_toggle_camera}) {
            assertTrue(view(toggle).isShown());
            assertFalse(view(toggle).isSelected());
        }
        assertTrue(view(R.id.wave_start).isShown());
        assertFalse(view(R.id.btn_pause).isShown());
        assertFalse(view(R.id.btn_stop).isShown());
        assertEquals("00:00", text(R.id.record_time).getText().toString());
    }

    @Test
    public void recordingFromTheTabRunsPausesResumesAndSavesTheVideo() throws Exception {
        launch();
        startService();

        view(R.id.wave_start).performClick();
        deliverActions();
        agreeToCapture();
        assertTrue(view(R.id.btn_stop).isShown());
        assertFalse(view(R.id.wave_start).isShown());
        awaitOutput(CacheCleaner.getVideoCacheDir(app));
        for (int i = 0; i < 50 && text(R.id.record_time).getText().toString().equals("00:00"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("00:01", text(R.id.record_time).getText().toString());

        Button pause = home.findViewById(R.id.btn_pause);
        pause.performClick();
        deliverActions();
        assertEquals(home.getString(R.string.record_resume), pause.getText().toString());
        pause.performClick();
        deliverActions();
        assertEquals(home.getString(R.string.record_pause), pause.getText().toString());

        view(R.id.btn_stop).performClick();
        deliverActions();
        List<RecordFile> videos = AppSettings.getInstance().getAudioList();
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).getPath().startsWith(CacheCleaner.getVideoCacheDir(app)));
        assertEquals("00:00", text(R.id.record_time).getText().toString());
        assertTrue(view(R.id.wave_start).isShown());
        assertFalse(view(R.id.btn_stop).isShown());
    }

    /** The start wave asks the service to record; the user agrees; the recorder writes. */
    private void record() throws InterruptedException {
        view(R.id.wave_start).performClick();
        deliverActions();
        agreeToCapture();
        awaitOutput(CacheCleaner.getVideoCacheDir(app));
    }

    @Test
    public void theMenusStoreTheChoiceAndTheNextRecordingUsesIt() throws Exception {
        launch();
        startService();
        DropDownMenu quality = (DropDownMenu) view(R.id.ddm_quality);
        DropDownMenu source = (DropDownMenu) view(R.id.ddm_source);

        quality.performClick();
        quality.popup.performItemClick(0);
        source.performClick();
        source.popup.performItemClick(3);

        assertEquals(home.getString(R.string.quality_480p), quality.titleView.getText().toString());
        assertEquals(home.getString(R.string.source_mic), source.titleView.getText().toString());
        assertEquals(1, AppPrefs.getInstance().getVideoConfig().getHdRadio());
        assertEquals(480, AppPrefs.getInstance().getVideoConfig().getWidth());
        assertEquals(4, AppPrefs.getInstance().getVideoAudioRadio().getValue());

        record();
        RecordingController recording = RecordingController.getInstance();
        assertEquals(480, (int) ReflectionHelpers.getField(recording, "videoWidth"));
        assertEquals(AppPrefs.getInstance().getVideoConfig().getHeight(), (int) ReflectionHelpers.getField(recording, "videoHeight"));
        assertEquals(20, (int) ReflectionHelpers.getField(recording, "videoFrameRate"));
        assertEquals(MediaRecorder.AudioSource.MIC, (int) ReflectionHelpers.getField(recording, "audioSource"));
    }

    @Test
    public void screenOffWithAutoStopOnAndALowBatteryStopTheRecording() throws Exception {
        AppPrefs.getInstance().setRecordSleepStop(true);
        launch();
        startService();

        record();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        deliverActions();
        assertEquals(1, AppSettings.getInstance().getAudioList().size());
        assertTrue(view(R.id.wave_start).isShown());

        record();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 4).putExtra("scale", 100));
        idle();
        deliverActions();
        assertEquals(2, AppSettings.getInstance().getAudioList().size());
        assertFalse(RecordingController.getInstance().isActive());
    }

    @Test
    public void withoutTheOverlayPermissionAFloatingToolOpensTheGuideToItsSetting() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(false);
        launch();

        view(R.id.iv_toggle_float).performClick();
        assertFalse(view(R.id.iv_toggle_float).isSelected());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.tv_ok_btn).performClick();

        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10000, opened.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.intent.getAction());
        assertEquals("package:" + app.getPackageName(), opened.intent.getDataString());

        appOps.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.has_overlay_permission), ShadowToast.getTextOfLatestToast());
    }
}
