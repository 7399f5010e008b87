package com.ox.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import app.ads.AppSettings;
import app.capture.RecordingController;
import app.capture.RtmpController;
import app.capture.SurfaceEncoderShadow;
import app.capture.SystemConsent;
import app.rtmp.NginxRtmpServer;
import app.storage.AppPrefs;
import app.util.CacheCleaner;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;
import com.ox.recorder.activity.HomeActivity;
import com.ox.recorder.activity.LiveSettingActivity;

/**
 * The recording service: its notification and the buttons on it (through RecorderReceiver), how
 * it dispatches the actions the app sends it, and the live stream it ends, started on the live
 * settings screen (against nginx's RTMP module, with the host's screen encoder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceEncoderShadow.class)
public class AppServiceTest extends AppHarness {
    private static NginxRtmpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new NginxRtmpServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4133);
    }

    /** The notification as the user sees it now. */
    private View shown() {
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private void tap(int button) {
        shown().findViewById(button).performClick();
        idle();
    }

    @Test
    public void theNotificationShowsWhileTheServiceRunsAndEachButtonDoesItsAction() throws Exception {
        launch();
        startService();
        assertEquals(notification(), shadowOf(service).getLastForegroundNotification());
        assertEquals(R.layout.notification_collapsed, notification().contentView.getLayoutId());

        tap(R.id.notify_play);
        deliverActions();
        agreeToCapture();
        assertTrue(RecordingController.getInstance().isActive());
        assertEquals(R.layout.notification_expanded, notification().contentView.getLayoutId());
        awaitOutput(CacheCleaner.getVideoCacheDir(app));

        tap(R.id.notify_play_pause);
        deliverActions();
        assertFalse(RecordingController.getInstance().isActive());
        assertEquals(app.getString(R.string.notify_status_paused), ((TextView) shown().findViewById(R.id.notify_status)).getText());
        tap(R.id.notify_play_pause);
        deliverActions();
        assertTrue(RecordingController.getInstance().isActive());
        assertEquals(app.getString(R.string.notify_status_recording), ((TextView) shown().findViewById(R.id.notify_status)).getText());

        tap(R.id.notify_shot);
        deliverActions();
        assertEquals(HomeActivity.ACTION_CAPTURE_CONSENT, shadowOf(app).getNextStartedActivity().getAction());

        tap(R.id.notify_stop);
        deliverActions();
        assertFalse(RecordingController.getInstance().isActive());
        assertEquals(1, AppSettings.getInstance().getVideos().size());
        assertEquals(R.layout.notification_collapsed, notification().contentView.getLayoutId());

        tap(R.id.notify_tool);
        boolean panelShown = false;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            panelShown |= window.findViewById(R.id.tv_tool_region) != null;
        }
        assertTrue(panelShown);

        tap(R.id.notify_live);
        assertEquals(LiveSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.notify_home);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(R.id.notify_close);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void actionsNeedingTheScreenAskForConsentAndTheCameraWindowOpensAndCloses() {
        launch();
        startService();

        home.findViewById(R.id.iv_toggle_camera).performClick();
        deliverActions();
        assertTrue(AppSettings.getInstance().isCameraWindowShowing());
        home.findViewById(R.id.iv_toggle_camera).performClick();
        deliverActions();
        assertFalse(AppSettings.getInstance().isCameraWindowShowing());

        AppSettings.getInstance().sendServiceAction("start_screenshot");
        deliverActions();
        assertEquals("start_screenshot", service.pendingAction);
        homeController.newIntent(shadowOf(app).getNextStartedActivity());
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.capture_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSegmentEndAsksForANewConsentAndTheRecordingGoesOn() throws Exception {
        AppPrefs.getInstance().setRecordSegment(2048L * 1024 * 1024, 1500, 2);
        launch();
        startService();

        AppSettings.getInstance().sendServiceAction("start_recording");
        deliverActions();
        agreeToCapture();
        for (int i = 0; i < 50 && AppSettings.getInstance().getVideos().isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, AppSettings.getInstance().getVideos().size());
        assertEquals(AppService.CONTINUE_SEGMENT, service.pendingAction);
        agreeToCapture();
        assertTrue(RecordingController.getInstance().isActive());
        for (int i = 0; i < 50 && AppSettings.getInstance().getVideos().size() < 2; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(2, AppSettings.getInstance().getVideos().size());
        assertTrue(home.findViewById(R.id.wave_start).isShown());
    }

    /** Start on the screen, the user agrees to the capture; waits until the server has the stream. */
    private void startLive(LiveSettingActivity live, String key) throws Exception {
        live.findViewById(R.id.btn_live_start).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(live).getNextStartedActivityForResult();
        shadowOf(live).receiveResult(consent.intent, Activity.RESULT_OK, SystemConsent.granted());
        for (int i = 0; i < 100 && !server.log().contains("publish: name='" + key + "'"); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.log(), server.log().contains("publish: name='" + key + "'"));
    }

    @Test
    public void liveSettingsStoreTheAddressPublishTheScreenAndStopTheStream() throws Exception {
        launch();
        startService();
        AppSettings.getInstance().openLiveSettings();
        ActivityController<LiveSettingActivity> controller = Robolectric.buildActivity(LiveSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LiveSettingActivity live = controller.get();
        String url = "rtmp://127.0.0.1:" + server.port + "/live/";
        ((EditText) live.findViewById(R.id.et_live_url)).setText(url);
        ((EditText) live.findViewById(R.id.et_live_key)).setText("first");

        startLive(live, "first");
        assertEquals(url, AppPrefs.getInstance().getLiveRtmpUrl());
        assertEquals("first", AppPrefs.getInstance().getLiveRtmpLmm());
        assertTrue(RtmpController.getInstance().isStreaming());
        Thread.sleep(1000);
        assertTrue(server.recording("first").length() > 0);

        live.findViewById(R.id.btn_live_stop).performClick();
        deliverActions();
        assertFalse(RtmpController.getInstance().isStreaming());

        // Streaming again: the notification's live button, a toggle, now stops the stream.
        ((EditText) live.findViewById(R.id.et_live_key)).setText("second");
        startLive(live, "second");
        tap(R.id.notify_live);
        deliverActions();
        assertFalse(RtmpController.getInstance().isStreaming());
        controller.pause().stop().destroy();
    }
}
