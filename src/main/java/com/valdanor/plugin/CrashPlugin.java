/*
 * Sets up process-wide crash reporting. init installs the uncaught-exception handler
 * synchronously, then on a background handler records the process start time, prints stored files,
 * calls the filter callback's onInit and checks cached crash files. Ten seconds later it clears
 * old preference keys, initialises the device id provider and starts listening for connectivity
 * changes, which trigger another check of cached files. The check is skipped in a random window
 * just after midnight, and at launch it runs only if the report process is not alive.
 * startReportService hands one crash file to a separate service, and logHandledThrowable reports
 * caught exceptions on the worker thread.
 */
package com.valdanor.plugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valdanor.device.DeviceIdProvider;
import com.valdanor.crash.CacheInfo;
import com.valdanor.crash.CrashProcessor;
import com.valdanor.crash.ExceptionBean;
import com.valdanor.util.DateUtils;
import com.valdanor.util.FileUtils;
import com.valdanor.util.MemoryUtils;
import com.valdanor.pinduoduo.apm4sdk.crash.service.CrashReportIntentService;
import com.valdanor.worker.BackgroundWorker;
import com.valdanor.callback.CrashListener;
import com.valdanor.callback.FilterCallback;
import com.valdanor.core.PapmCore;
import com.valdanor.core.PapmLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class CrashPlugin {

    private static final String TAG = "Papm.Crash.Plugin";
    private static volatile CrashPlugin instance;
    /**
     * This same set object is passed to each CrashExceptionHandler, which keeps the reference
     * rather than a copy.
     */
    private Set<CrashListener> listeners = new HashSet<>();
    /**
     * Background worker handler. It is null until init assigns it, which is why
     * logHandledThrowable checks initialized first.
     */
    private Handler handler;
    private FilterCallback config;
    private volatile boolean initialized = false;
    /**
     * -1 means not yet loaded. After recordProcessStartTime it holds the start time stored by the
     * previous launch, or 0 if none was stored.
     */
    private long lastStartTime = -1;
    /**
     * Static cache, filled by the first call to getTombstoneDir and reused by every later call.
     */
    private static String tombstoneDir;

    private CrashPlugin() {
        PapmCore.getInstance().getSettings();
    }

    /**
     * Returns early in the window chosen by isFirstHalfHourOfDay. At launch, cached files are
     * checked only when the report process is not running. On later calls (network restored, or a
     * failure in delayed setup) they are checked whenever the window check passes.
     */
    private void uploadCachedCrashAndAnrInfo(boolean isAppLaunchStage) {
        PapmLog.info(TAG, "uploadCachedCrashAndAnrInfo, isLaunch: " + isAppLaunchStage);
        if (isFirstHalfHourOfDay()) {
            PapmLog.info(TAG,"uploadCachedCrashAndAnrInfo, isFirstTenMinutesOfOneDay return.");
            return;
        }

        boolean isReportProcessAlive = isReportProcessAlive();
        if (!isAppLaunchStage || !isReportProcessAlive) {
            CrashProcessor.checkCachedCrashFiles();
        }
        PapmLog.info(TAG, "uploadCachedCrashAndAnrInfo report process alive: " + isReportProcessAlive);
    }

    /**
     * Packs the file path, the bean's stacks and the crash type into a CacheInfo and starts
     * CrashReportIntentService with it. Returns false on any Throwable, such as startService being
     * refused.
     */
    public static boolean startReportService(ExceptionBean exceptionBean, String crashFilePath, String crashType) {
        try {
            Application application = PapmCore.getInstance().getApplication();
            CacheInfo crashBean = CacheInfo.create(crashFilePath, exceptionBean.getCrashStacks(), crashType);
            Intent intent = new Intent();
            intent.setClass(application, CrashReportIntentService.class);
            intent.setAction("papm.crash.service.action.crashReport");
            intent.putExtra("crashIntent", crashBean);
            application.startService(intent);
            PapmLog.info(TAG,"startReportService.");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Splits the current date string at index 6: the first six characters are the year-month
     * prefix and the rest is parsed as the day. It then removes the keys for every earlier day of
     * this month. For example, day 15 removes the prefix plus 01 through 14. Keys from earlier
     * months are left in place.
     */
    private void clearExpiredSpKeys() {
        try {
            String date = DateUtils.getCurrentDate();
            String strDay = date.substring(6);
            int day = Integer.parseInt(strDay);
            SharedPreferences.Editor editor = PapmCore.getInstance().getSharedPreferences().edit();
            for (int i = 1; i < day; i++) {
                String oldKey = "";
                int oldDay = day - i;
                // Zero-pads single-digit days so the keys match the two-digit form, for example
                // day 5 becomes "05".
                if (oldDay < 10) {
                    oldKey = "0" + oldDay;
                } else {
                    oldKey = String.valueOf(oldDay);
                }
                String yearMonth = date.substring(0, 6);
                String oldDate = yearMonth + oldKey;
                PapmLog.debug(TAG, "clearExpiredSpKey date is: " + oldDate);
                editor.remove(oldDate);
            }
            // commit writes synchronously, which is acceptable because this runs on the worker
            // thread.
            editor.commit();
        } catch (Throwable e) {
            PapmLog.info(TAG, Log.getStackTraceString(e));
        }
    }

    public static long getReportInterval() {
        return PapmCore.getInstance().getSettings().getReportInterval();
    }

    /**
     * Returns the text after the last colon, for example "app:report" gives "report". A name with
     * no colon, or a null name, gives "main".
     */
    public static String getProcessName() {
        String myProcessName = PapmCore.getInstance().getProcessName();
        if (myProcessName == null) {
            PapmLog.info(TAG, "getProcessName null.");
            return "main";
        }
        if (myProcessName.contains(":")) {
            return myProcessName.substring(myProcessName.lastIndexOf(":") + 1);
        }
        return "main";
    }

    /**
     * Builds baseDir/tombstone/<process suffix>/ with a trailing separator and caches the result
     * in the static field.
     */
    public static String getTombstoneDir() {
        if (!TextUtils.isEmpty(tombstoneDir)) {
            return tombstoneDir;
        }
        String processName = getProcessName();
        try {
            tombstoneDir = PapmCore.getInstance().getBaseDir() + File.separator + "tombstone" + File.separator + processName + File.separator;
        } catch (Throwable e) {
            tombstoneDir = PapmCore.getInstance().getBaseDir() + File.separator + "tombstone" + File.separator + processName + File.separator;
        }
        return  tombstoneDir;
    }

    /**
     * Double-checked so that only the first call reads the stored start time into lastStartTime
     * and then overwrites it with the current time for the next launch to read.
     */
    final private void recordProcessStartTime() {
        if (lastStartTime != -1) {
            return;
        }
        synchronized (this) {
            if (lastStartTime != -1) {
                return;
            }
            lastStartTime = PapmCore.getInstance().getSharedPreferences().getLong("process_last_start_time", 0);
            PapmCore.getInstance().getSharedPreferences().edit().putLong("process_last_start_time", System.currentTimeMillis()).apply();
        }
    }

    private void installUncaughtHandler() {
        // The handler installed at this moment becomes the one every crash is forwarded to after
        // reporting.
        CrashExceptionHandler excHandler = new CrashExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), listeners);
        Thread.setDefaultUncaughtExceptionHandler(excHandler);
    }

    /**
     * Double-checked lazy singleton. instance is volatile, so a thread that skips the lock still
     * sees a fully constructed object.
     */
    public static CrashPlugin getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (CrashPlugin.class) {
            if (instance != null) {
                return instance;
            }
            instance = new CrashPlugin();
            return instance;
        }
    }

    /**
     * Decides by hour and minute against a fresh random bound, not a fixed half hour. It is true
     * only when the hour is "00" and the minute is at most a draw from 0 to 59. At 00:10 that is
     * true for draws 10 to 59, about 50 in 60; at 00:00 it is always true. If the minute fails to
     * parse it counts as 0.
     */
    public static boolean isFirstHalfHourOfDay() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH", Locale.getDefault());
        String hour = formatter.format(new Date(System.currentTimeMillis()));
        int minutes = 0;
        try{
            SimpleDateFormat minuteFormatter = new SimpleDateFormat("mm", Locale.getDefault());
            String min = minuteFormatter.format(new Date(System.currentTimeMillis()));
            minutes = Integer.parseInt(min);
        }catch (Exception ignored){
        }

        PapmLog.info(TAG, "isFirstHalfHourOfOneDay hour is: " + hour + " ,minutes: " + minutes);

        int rand = new Random().nextInt(60);
        return "00".equals(hour) && minutes <= rand;
    }

    /**
     * Looks for a running process matching the report process name, ignoring case. Returns false
     * when the activity service is missing, when the list call throws, or when the list is empty.
     */
    public static boolean isReportProcessAlive() {
        ActivityManager activityManager = (ActivityManager) PapmCore.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = null;
        try {
            runningAppProcesses = activityManager.getRunningAppProcesses();
        } catch (Throwable e) {
            PapmLog.debug(TAG,"",e);
        }
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo pidInfo : runningAppProcesses) {
            if (pidInfo == null) {
                continue;
            }

            if ("com.valdanor.pinduoduo:report".equalsIgnoreCase(pidInfo.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs only in the main process, where the process name equals the package name. It falls back
     * to the internal files directory only if getExternalFilesDir throws; a null result stops
     * here. Paths containing "placeholder" are not printed.
     */
    private void printPapmFiles() {
        if (!PapmCore.getInstance().getApplication().getPackageName().equalsIgnoreCase(PapmCore.getInstance().getProcessName())) {
            return;
        }

        File papmDir = null;
        try {
            papmDir = PapmCore.getInstance().getApplication().getExternalFilesDir("papm");
        } catch (Throwable e) {
            papmDir = new File(PapmCore.getInstance().getApplication().getFilesDir() + File.separator + "papm");
        }
        if (papmDir == null) {
            return;
        }
        List<String> files = FileUtils.listFilePaths(papmDir);
        if (files == null || files.isEmpty()) {
            return;
        }
        PapmLog.info(TAG, "printFilesOfPapm: \n");
        for (String s : files) {
            if (s.contains("placeholder")) {
                continue;
            }
            PapmLog.info(TAG, s);
        }
    }

    /**
     * Returns early unless network monitoring is enabled. onReceive runs on the main thread, so
     * the connectivity check and upload are posted to the worker handler, and they run only when
     * the device is connected.
     */
    private void registerNetworkReceiver() {
        if (!PapmCore.getInstance().isNetworkMonitorEnabled()) {
            return;
        }
        PapmLog.info(TAG,"registerNetworkChangeBroadcastReceiver.");

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        final Context appContext = PapmCore.getInstance().getApplication();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = MemoryUtils.isNetworkConnected(appContext);
                        PapmLog.info(TAG, "receive CONNECTIVITY_CHANGE broadcast connected: " + result);
                        if (!result) {
                            return;
                        }
                        uploadCachedCrashAndAnrInfo(false);
                    }
                });
            }
        }, intentFilter);
    }

    /**
     * Returns the callback passed to init; before init has run it is null.
     */
    @NonNull
    public FilterCallback getConfig() {
        return config;
    }

    /**
     * Call once: each call wraps the current default handler again and registers another network
     * receiver. logHandledThrowable returns early until this has run.
     */
    public void init(@NonNull FilterCallback filterCallback) {
        // Must be set before the posted tasks run, because they call config.onInit.
        config = filterCallback;
        // Installed synchronously, so crashes during the delayed setup are already caught.
        installUncaughtHandler();
        handler = BackgroundWorker.getInstance().getHandler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                recordProcessStartTime();

                // Posting through the main looper makes the launch work wait until messages
                // already queued on the main thread have run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // back to worker thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                printPapmFiles();
                                config.onInit();
                                uploadCachedCrashAndAnrInfo(true);
                            }
                        });
                    }
                });

                // Scheduled 10 s after the start-time task. If any of the three steps throws, the
                // remaining steps are skipped and cached crash files are checked instead.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clearExpiredSpKeys();
                            DeviceIdProvider.getInstance().init();
                            registerNetworkReceiver();
                        } catch (Throwable e) {
                            PapmLog.error(TAG, "", e);
                            uploadCachedCrashAndAnrInfo(false);
                        }
                    }
                }, 10 * 1000L);
            }
        });
        // Written last, after handler is assigned, so a thread that reads this volatile flag as
        // true also sees a non-null handler.
        initialized = true;
    }

    public void logHandledThrowable(final Throwable e) {
        if (e == null) {
            PapmLog.info(TAG, "logHandledThrowable, e is null, return.");
            return;
        }
        if (!initialized) {
            PapmLog.info(TAG, "logAopThrowable, CrashPlugin not init, return.");
            return;
        }

        // Captured here because, inside the posted task, currentThread would be the worker thread
        // rather than the caller.
        final Thread t = Thread.currentThread();
        PapmLog.info(TAG,"logHandledThrowable: " + e.getMessage());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CrashProcessor.uploadCaughtException(e, t, "handled");
            }
        });
    }
}
