package com.ox.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import app.ads.AppSettings;
import app.capture.RtmpController;
import app.capture.SurfaceEncoderShadow;
import app.capture.SystemConsent;
import app.rtmp.NginxRtmpServer;
import app.storage.AppPrefs;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;

/**
 * The screens the app opens from its tools: live settings (against nginx's RTMP module, with the
 * host's screen encoder) and the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceEncoderShadow.class)
public class LiveAndWebScreensTest extends AppHarness {
    private static NginxRtmpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new NginxRtmpServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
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

    private String liveLabel() {
        View shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4133).contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(R.id.notify_live_text)).getText().toString();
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
        assertEquals(live.getString(R.string.notify_live_stop), liveLabel());
        Thread.sleep(1000);
        assertTrue(server.recording("first").length() > 0);

        live.findViewById(R.id.btn_live_stop).performClick();
        deliverActions();
        assertFalse(RtmpController.getInstance().isStreaming());
        assertEquals(live.getString(R.string.notify_live_start), liveLabel());

        // Streaming again: the notification's live button, a toggle, now stops the stream.
        ((EditText) live.findViewById(R.id.et_live_key)).setText("second");
        startLive(live, "second");
        View shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4133).contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.notify_live).performClick();
        idle();
        deliverActions();
        assertFalse(RtmpController.getInstance().isStreaming());
        controller.pause().stop().destroy();
    }

    @Test
    public void theGuidesPageOpensWithItsProgressAndTitleAndTheBannerShowsNoAd() {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        home.findViewById(R.id.iv_toggle_float).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_next_btn).performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:////android_asset/web/question.html", shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageStarted(webView, shadow.getLastLoadedUrl(), null);
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(page.findViewById(R.id.h5_pb).isShown());
        assertEquals(40, page.progressBar.getProgress());
        shadow.getWebChromeClient().onReceivedTitle(webView, "Display over other apps");
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.h5_pb).isShown());
        assertEquals("Display over other apps", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.ad_container)).getChildCount());
    }
}
