package com.ox.recorder;

import android.app.Application;
import android.content.Context;

/**
 * The Application class named in the manifest.
 */
public class App extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
