package com.ox.recorder;

import android.app.Application;
import android.content.Context;

import app.ads.AppSettings;
import app.capture.RecordingController;
import app.capture.RtmpController;

/**
 * The Application class named in the manifest: it keeps the application context and starts the
 * app once per process through AppSettings (databases, preferences, the recording service).
 */
public class App extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before anything below runs, so getAppContext() is already non-null while the
        // controllers and AppSettings start.
        appContext = getApplicationContext();
        RecordingController.getInstance().setContext(this);
        RtmpController.getInstance().setContext(this);
        // AppSettings starts last, after both controllers have their context.
        AppSettings.getInstance().initialize(this);
    }
}
