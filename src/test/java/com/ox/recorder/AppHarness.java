package com.ox.recorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import app.ads.AppSettings;
import app.ads.WindowHelper;
import app.capture.RecordingController;
import app.capture.SystemConsent;
import app.storage.AppPrefs;

import com.ox.recorder.activity.HomeActivity;
import com.ox.recorder.service.AppService;

/**
 * The app as the system runs it under Robolectric: App has started; the launcher opens
 * HomeActivity, the system creates AppService from the intent the app started and hands it each
 * action the app sends, and the consent screen answers through the activity result.
 */
public abstract class AppHarness {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<HomeActivity> homeController;
    protected HomeActivity home;
    protected ServiceController<AppService> serviceController;
    protected AppService service;

    @Before
    public void freshProcess() {
        // Runs main-thread work left over from before this test.
        idle();
        // The singletons live on from the previous test's process: they start afresh as in a new
        // process, then App's databases are opened on this test's app.
        AppSettings settings = AppSettings.getInstance();
        settings.storage = null;
        settings.localStore = null;
        settings.service = null;
        settings.controller = null;
        settings.recorder = null;
        settings.overlay = null;
        settings.cameraWindow = null;
        settings.screenshotBubbleShown = false;
        settings.liveBubbleShown = false;
        // Helpers are built again only after every field is cleared, so they bind to this test's
        // app.
        settings.initHelpers();
        // Cleared so the next use builds a new window helper.
        WindowHelper.instance = null;
        // Robolectric's AudioRecord refuses a playback capture at 44100 Hz stereo; 48000 Hz passes.
        AppPrefs.getInstance().setAudioBitrate(48000);
        // Paired with uninstallDevice in endProcess.
        SystemConsent.installDevice();
    }

    @After
    public void endProcess() {
        RecordingController recording = RecordingController.getInstance();
        // The callback is cleared first, so stopping does not call back into a screen being torn
        // down.
        recording.setCallback(null);
        // Stopped only while active, but the recorders are released every time.
        if (recording.isActive()) {
            recording.stopRecording();
        }
        recording.releaseRecorders();
        if (homeController != null) {
            // The activity runs its lifecycle in the order the system uses: pause, stop, destroy.
            homeController.pause().stop().destroy();
        }
        if (serviceController != null) {
            serviceController.destroy();
        }
        SystemConsent.uninstallDevice();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher opens the app's start activity. */
    protected HomeActivity launch() {
        // The activity comes from the package's launch intent, so the test opens whatever the
        // manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        homeController = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        home = homeController.get();
        idle();
        return home;
    }

    /** The system creates the service the app started and binds it to AppSettings. */
    protected AppService startService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Start id 1 for the first start; later actions use 2.
        serviceController = Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
        service = serviceController.get();
        // Robolectric does not bind the service, so the connection is handed the service's binder
        // by hand.
        AppSettings.getInstance().serviceConnection.onServiceConnected(new ComponentName(app, AppService.class), service.onBind(started));
        idle();
        return service;
    }

    /** The system hands the running service each action the app sent it. */
    protected void deliverActions() {
        // Hands over every queued service intent in the order the app sent them.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            serviceController.withIntent(sent).startCommand(0, 2);
        }
        idle();
    }

    /** The service asked HomeActivity for the consent; the user agrees on the system's screen. */
    protected void agreeToCapture() {
        Intent asked = shadowOf(app).getNextStartedActivity();
        // Fails if anything other than the consent request was started.
        assertEquals(HomeActivity.ACTION_CAPTURE_CONSENT, asked.getAction());
        // The request reaches the running HomeActivity as a new intent, which starts the system
        // consent screen for a result.
        homeController.newIntent(asked);
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        // The consent screen answers RESULT_OK with the granted data.
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_OK, SystemConsent.granted());
        idle();
    }

    /** Waits (10 s at most) until the recorder has written into dir, as before a user's stop. */
    protected static void awaitOutput(String dir) throws InterruptedException {
        SystemConsent.awaitOutput(dir);
    }
}
