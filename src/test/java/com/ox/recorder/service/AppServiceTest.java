package com.ox.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import app.ads.AppSettings;
import app.capture.RecordingController;
import app.util.CacheCleaner;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;
import com.ox.recorder.activity.HomeActivity;
import com.ox.recorder.activity.LiveSettingActivity;

/**
 * The recording service: its notification and the buttons on it (through RecorderReceiver), and
 * how it dispatches the actions the app sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest extends AppHarness {

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4133);
    }

    /** The user taps a button of the notification as it is now. */
    private View tap(int button) {
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        shown.findViewById(button).performClick();
        idle();
        return shown;
    }

    private String statusText() {
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(R.id.notify_status)).getText().toString();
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
        assertEquals(app.getString(R.string.notify_status_paused), statusText());
        tap(R.id.notify_play_pause);
        deliverActions();
        assertTrue(RecordingController.getInstance().isActive());
        assertEquals(app.getString(R.string.notify_status_recording), statusText());

        tap(R.id.notify_shot);
        deliverActions();
        assertEquals(HomeActivity.ACTION_CAPTURE_CONSENT, shadowOf(app).getNextStartedActivity().getAction());

        tap(R.id.notify_stop);
        deliverActions();
        assertFalse(RecordingController.getInstance().isActive());
        assertEquals(1, AppSettings.getInstance().getAudioList().size());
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
        assertTrue(AppSettings.getInstance().isCountingDown());
        home.findViewById(R.id.iv_toggle_camera).performClick();
        deliverActions();
        assertFalse(AppSettings.getInstance().isCountingDown());

        AppSettings.getInstance().sendServiceAction("start_screenshot");
        deliverActions();
        assertEquals("start_screenshot", service.pendingAction);
        Intent asked = shadowOf(app).getNextStartedActivity();
        homeController.newIntent(asked);
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(consent);
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.capture_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(null, service.pendingAction);
        assertFalse(RecordingController.getInstance().isActive());
    }
}
