/*
 * Turns a Throwable and its thread into an ExceptionBean, builds a JSON report from it, and either
 * writes it to a crash file or uploads it. For an uncaught crash, onJvmCrashHappened runs
 * buildDetailExceptionBean, the stack filter, buildJavaCrashJson (with buildThreadStackArray and
 * mapToJson), saveCrashInfo, the report service and then the listeners, in that order.
 * checkCachedCrashFiles later reloads saved ".pddcrash" files through loadCrashFile, limits them
 * by count, daily quota, repeat frequency and age, and uploads them. uploadCaughtException builds
 * the same JSON for a caught exception and uploads it directly, without saving a file.
 */
package com.valdanor.crash;

import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.crash2.CrashReportFiles;
import com.valdanor.crash2.CrashUploadUtils;
import com.valdanor.log.LoadCallback;
import com.valdanor.log.Logger;
import com.valdanor.core.PapmCore;
import com.valdanor.core.PapmLog;
import com.valdanor.json.AppBaseJson;
import com.valdanor.json.CrashInfoBaseJson;
import com.valdanor.json.CrashReportJson;
import com.valdanor.json.DeviceIdProvider;
import com.valdanor.json.DeviceInfoJson;
import com.valdanor.json.StackLineJson;
import com.valdanor.json.ThreadInfoJson;
import com.valdanor.listener.CrashListener;
import com.valdanor.plugin.CrashPlugin;
import com.valdanor.upload.QuickReportUploader;
import com.valdanor.utils.DateUtils;
import com.valdanor.utils.FileUtils;
import com.valdanor.utils.MemoryUtils;
import com.valdanor.utils.StorageSizeFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * crash收集完成后交给CrashProcessor进行处理。
 */
public class CrashProcessor {
    private static final String TAG = "Papm.Crash.Processor";
    static {
        // Runs once, when the class is first loaded, so CrashPlugin.getTombstoneDir() is called
        // before any processing method here; its result is discarded.
        CrashPlugin.getTombstoneDir();
    }

    /**
     * 构建详细的CrashBean
     */
    public static ExceptionBean buildDetailExceptionBean(Throwable throwable, Thread thread, Set<CrashListener> listeners) {
        // This bean is returned with every field at its default when the printed trace is empty or
        // cannot be split, so callers can get a bean whose crashStacks is null.
        ExceptionBean exceptionBean = new ExceptionBean();

        StringBuilder stringBuilder = new StringBuilder();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // printStackTrace writes the whole trace text into the buffer, including the "Class:
        // message" header and any "Caused by" sections, and those sections are kept below as
        // ordinary lines.
        throwable.printStackTrace(new PrintStream(baos));
        String exception = baos.toString();
        if (TextUtils.isEmpty(exception)) {
            PapmLog.e(TAG, "buildDetailExceptionBean throwableStackTrace is empty.");
            return exceptionBean;
        }

        String[] stackTraceElements = exception.split("\n");
        if (stackTraceElements == null) {
            PapmLog.e(TAG, "buildDetailExceptionBean stackTraceElements is null.");
            return exceptionBean;
        }

        final int length = stackTraceElements.length;
        // Index 0 is the header line, so the loop starts at 1 and removes a leading "at " from
        // each frame; for example "x.E: msg\n\tat A.b(A.java:1)\n\tat C.d(C.java:2)" becomes
        // "A.b(A.java:1)\nC.d(C.java:2)".
        for (int i = 1; i < length; i++) {
            String stackTraceElement = stackTraceElements[i].trim();
            if (!TextUtils.isEmpty(stackTraceElement)) {
                if (stackTraceElement.startsWith("at ")) {
                    stackTraceElement = stackTraceElement.substring(3);
                }
                stringBuilder.append(stackTraceElement);
                // A separator is added after every kept line except the last array entry, so a
                // blank final entry still leaves a trailing newline behind.
                if (i != length - 1) {
                    stringBuilder.append("\n");
                }
            }
        }

        exceptionBean.setExceptionName(throwable.getClass().getName());
        exceptionBean.setCrashThreadName(thread.getName());
        exceptionBean.setCrashThreadId(thread.getId());
        exceptionBean.setExceptionInfo(throwable.getMessage());
        exceptionBean.setCrashStacks(stringBuilder.toString());
        // Beans built here always carry crash type 1, whether they come from an uncaught crash or
        // a caught one.
        exceptionBean.setCrashType(1);
        exceptionBean.setExtraInfo(collectExtraInfo(listeners));
        exceptionBean.setCrashTime(PapmCore.getInstance().getLogger().getTimestamp());
        exceptionBean.setLiveTime(PapmCore.getInstance().getLiveTime());
        // The crash id is just the logger timestamp as text, so two crashes with the same
        // timestamp get the same id.
        exceptionBean.setCrashId(String.valueOf(exceptionBean.getCrashTime()));
        exceptionBean.setAppStartByUser(PapmCore.getInstance().getLogger().isEnabled());
        return exceptionBean;
    }

    /**
     * 存储crash信息到文件
     *
     * @param originTimestamp 首次catch到crash的时间戳 ms
     */
    public static String saveCrashInfo(JSONObject exception, String type, long originTimestamp) {
        // The file location comes from CrashReportFiles using the type and timestamp; the bytes
        // use the platform default charset, and loadCrashFile decodes them as UTF-8.
        File crashFile = CrashReportFiles.getCrashFile(PapmCore.getInstance().getApplication(), type, originTimestamp);
        FileUtils.writeBytes(exception.toString().getBytes(), crashFile);// save file
        return crashFile.getPath();
    }

    /**
     * 从设置的扩展接口获取扩展信息
     */
    @Nullable
    private static Map<String, String> collectExtraInfo(Set<CrashListener> listeners) {
        // A null set gives null, but a set whose listeners return nothing gives an empty map;
        // buildJavaCrashJson treats both as having no extras.
        if (listeners == null) {
            return null;
        }
        Map<String, String> extraInfo = new HashMap<String, String>();
        // The set's monitor is held while iterating, so code that changes the set under the same
        // lock cannot alter it mid-loop; when two listeners give the same key, the one iterated
        // later overwrites the earlier value.
        synchronized (listeners) {
            for (CrashListener listener : listeners) {
                Map<String, String> info = listener.getExtraInfo();
                if (info != null && !info.isEmpty()) {
                    extraInfo.putAll(info);
                }
            }
        }
        return extraInfo;
    }

    /**
     * Builds the "threads" array with the crashing thread at index 0, taken from the bean's
     * cleaned stack text, followed by a snapshot of every other live thread's frames.
     */
    private static JSONArray buildThreadStackArray(ExceptionBean exceptionBean) {
        JSONArray threads = new JSONArray();

        JSONArray crashStackLines = new JSONArray();
        String[] crashStacks = exceptionBean.getCrashStacks().split("\n");
        int lineIndex = 0;
        for (String s : crashStacks) {
            JSONObject stackLineJson = StackLineJson.create(s, "", lineIndex++);
            crashStackLines.put(stackLineJson);
        }

        // The crashing thread is labelled "name:id", for example "main:1", and is the only entry
        // created with the true flag.
        JSONObject crashThreadStack = ThreadInfoJson.create(exceptionBean.getCrashThreadId(),
                crashStackLines.length(), exceptionBean.getCrashThreadName() + ":" + exceptionBean.getCrashThreadId(),
                true, crashStackLines);

        try {
            // The array is empty at this point, so put at index 0 just places the crash thread
            // first.
            threads.put(0, crashThreadStack);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (Map.Entry<Thread, StackTraceElement[]> stackEntry : Thread.getAllStackTraces().entrySet()) {
            // Threads are matched by name, not id, so any other live thread that shares the
            // crashing thread's name is left out as well.
            if (exceptionBean.getCrashThreadName().equals(stackEntry.getKey().getName())) {
                continue;
            }
            JSONArray stackLines = new JSONArray();
            int i = 0;
            for (StackTraceElement stackTraceElement : stackEntry.getValue()) {
                JSONObject stackLineJson = StackLineJson.create(stackTraceElement.toString(), "", i++);
                stackLines.put(stackLineJson);
            }
            // Threads that report no frames are not added.
            if (stackLines.length() > 0) {
                JSONObject threadInfo = ThreadInfoJson.create(stackEntry.getKey().getId(),
                        stackLines.length(), stackEntry.getKey().getName(),
                        false, stackLines);
                threads.put(threadInfo);
            }
        }
        return threads;
    }

    // load exist file
    @Nullable
    public static JSONObject loadCrashFile(File file) {
        // Returns null only when the file cannot be read or its text is not JSON; if the "content"
        // or "crashInfoBase" keys are missing, the parsed object is returned without a reportTime
        // update.
        JSONObject result = null;
        try {
            byte[] bytes = FileUtils.readBytes(file);
            if (bytes == null) {
                return null;
            }
            result = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
            final JSONObject content = result.getJSONObject("content");
            JSONObject crashInfo = content.getJSONObject("crashInfoBase");
            // Before an upload, reportTime is overwritten with the value from
            // CrashPlugin.getReportInterval() divided by 1000, for example 120000 becomes 120.
            crashInfo.put("reportTime",  CrashPlugin.getReportInterval() / 1000L); // s
            content.put("crashInfoBase", crashInfo);
            result.put("content", content);
        } catch (Throwable e) {
            PapmLog.w(TAG, "", e);
        }
        return result;
    }

    /**
     * 生成crash上报的json
     */
    public static JSONObject buildJavaCrashJson(String type, ExceptionBean bean, Throwable throwable) {
        Logger logger = PapmCore.getInstance().getLogger();
        JSONObject result = null;
        try {
            // A random UUID with its dashes removed gives a 32-character hex report id that is
            // separate from the bean's timestamp-based crashId.
            final String uuid = UUID.randomUUID().toString().replace("-", "");
            PapmLog.e(TAG, "crash id = " + uuid);
            final Application app = PapmCore.getInstance().getApplication();

            String userid = logger.getName();
            // Extras are layered in order: logger extras first, then listener extras, which
            // override keys they share, then crashStackMd5 and the two formatted storage sizes,
            // which override any earlier key of the same name.
            Map<String, String> extras = logger.getExtras();
            if (extras == null) {
                extras = new HashMap<>();
            }

            Map<String, String> exceptionExtra = bean.getExtraInfo();
            if (exceptionExtra != null && !exceptionExtra.isEmpty()) {
                extras.putAll(exceptionExtra);
            }

            // This hash of the stack text becomes crashStackMd5, which checkCachedCrashFiles reads
            // back from content.appBase.otherData as its repeat-frequency key.
            String md5 = DateUtils.md5(bean.getCrashStacks());
            if (!TextUtils.isEmpty(md5)) {
                extras.put("crashStackMd5", md5);
            }
            String dataSize = StorageSizeFormatter.formatSize(MemoryUtils.getDataStorageSize());
            String externalSize = StorageSizeFormatter.formatSize(MemoryUtils.getExternalStorageSize());
            extras.put("dataStorageSize", dataSize);
            extras.put("externalStorageSize", externalSize);
            final String version = logger.getVersion();
            String pageInfo = "";
            final int pid = Process.myPid();
            JSONObject appBase = AppBaseJson.create(app.getPackageName(), "ANDROID", userid,
                    DeviceIdProvider.getInstance().getDeviceId(), version, DeviceIdProvider.getInstance().getBuildNo(),
                    logger.getSessionId(), logger.getChannel(), logger.getAppId(), pageInfo,
                    mapToJson(extras));
            JSONObject device = DeviceInfoJson.create(DeviceIdProvider.getInstance().getModel(),
                    DeviceIdProvider.getInstance().getDeviceName(),
                    Build.BRAND, logger.getProcess(), Build.DISPLAY, Build.CPU_ABI,
                    Build.VERSION.RELEASE, DeviceIdProvider.getInstance().getLanguage(),
                    app.getResources().getConfiguration().locale.getCountry(),
                    MemoryUtils.getExternalStorageSize()
            );
            JSONArray stacks = buildThreadStackArray(bean);
            String processName = PapmCore.getInstance().getProcessName();
            String shortProcess = DateUtils.getProcessName(pid);

            String region = logger.getRegion();
            // A region string longer than 204800 characters (200 * 1024) is sent as an empty
            // string.
            if (region != null && region.length() > 200 * 1024) {
                region = "";
            }

            // The thread key takes the form process###threadName###threadId, for example
            // "app###main###1".
            JSONObject content = CrashReportJson.create(uuid, appBase, device, CrashInfoBaseJson
                            .create(processName, CrashPlugin.getReportInterval() / 1000L, CrashPlugin.getReportInterval() / 1000L,
                                    (float) MemoryUtils.getAvailableMemory(app),
                                    (float) MemoryUtils.getTotalMemory(app),
                                    (float) MemoryUtils.getDataStorageSize(), DateUtils
                                            .isInForeground(app),
                                    shortProcess, "" + PapmCore.getInstance().getLiveTime(), processName +
                                            "###" + bean.getCrashThreadName() + "###" + bean.getCrashThreadId(), StorageSizeFormatter.getAppSize(PapmCore.getInstance().getApplication()),
                                    type, bean.getExceptionName(), false, bean.getExceptionInfo(), "com.valdanor",
                                    Build.MANUFACTURER, region, "", ""),
                    stacks);

            // The report is wrapped as {"type":"JAVA_CRASH","content":...}, and loadCrashFile and
            // checkCachedCrashFiles expect this "content" layout; any JSONException makes the
            // method return null.
            result = new JSONObject();
            result.put("type", "JAVA_CRASH");
            result.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies each map entry into a flat JSON object; throws if put rejects an entry, which
     * buildJavaCrashJson turns into a null report.
     */
    private static JSONObject mapToJson(Map<String, String> extras) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> next : extras.entrySet()) {
            jsonObject.put(next.getKey(), next.getValue());
        }
        return jsonObject;
    }

    /**
     * 检查缓存的crash 文件
     */
    public static void checkCachedCrashFiles() {
        final Application app = PapmCore.getInstance().getApplication();
        // Cached files are only scanned from the main process; every other process logs and
        // returns.
        if (DateUtils.isMainProcess(app)) {
            final File[] crashFiles = CrashReportFiles.getReportDir(app).listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file == null) {
                        return false;
                    } else if (!file.isFile()) {
                        return false;
                    }
                    String name = file.getName();
                    if (TextUtils.isEmpty(name)) {
                        return false;
                    }
                    // Only regular files whose names end in ".pddcrash" are taken from the report
                    // directory.
                    return name.endsWith(".pddcrash");
                }
            });
            if (crashFiles == null || crashFiles.length == 0) {
                PapmLog.e(TAG, "checkCachedCrashFiles crashFiles is empty, return.");
                return;
            }
            // Files are uploaded in plain lexicographic name order, so "java..." files come before
            // "native..." ones when the names share a layout.
            Arrays.sort(crashFiles, new Comparator<File>() {
                @Override
                public int compare(File file, File file1) {
                    return file.getName().compareTo(file1.getName());
                }
            });
            int uploadCount = 0;

            for (final File crashFile : crashFiles) {
                if (crashFile == null) {
                    continue;
                }
                // The check runs before each upload is started and uploadCount rises only after
                // one starts, so at most six uploads begin per pass (counts 0 through 5).
                if (uploadCount > 5) {
                    PapmLog.e(TAG, "checkCachedCrashFiles upload > 20 one time, return.");
                    return;
                }

                // The daily quota for type 1 ends the whole pass, not just this file, leaving the
                // remaining files on disk for a later call.
                if (!CrashUploadUtils.canUploadToday(1)) {
                    PapmLog.e(TAG, "checkCachedCrashFiles can not upload today, return.");
                    return;
                }

                final JSONObject crashJson = loadCrashFile(crashFile);
                // A file that cannot be read or parsed is deleted so it is not retried on every
                // pass.
                if (crashJson == null) {//文件可能已损坏
                    crashFile.delete();
                    continue;
                }

                try {
                    String stackMd5 = crashJson.optJSONObject("content").optJSONObject("appBase").optJSONObject("otherData").optString("crashStackMd5");
                    // crashTime is stored in seconds and scaled to milliseconds here, so 5 becomes
                    // 5000; a missing key gives 0.
                    final long crashTime = crashJson.optJSONObject("content").optJSONObject("crashInfoBase").optLong("crashTime") * 1000;
                    // Files stopped by the frequency check are deleted, unlike the daily-quota
                    // case above, so they are never uploaded.
                    if (!CrashUploadUtils.canUploadFrequently(stackMd5, 1, crashTime)) {
                        PapmLog.e(TAG, "checkCachedCrashFiles can not upload frequent, return. crashTime: " + crashTime + " currentTime: " + CrashPlugin.getReportInterval());
                        crashFile.delete();
                        continue;
                    } else if (CrashPlugin.getReportInterval() - crashTime > 14 * 24 * 60 * 60 * 1000L) {//两周以内的文件才上报
                        PapmLog.e(TAG, "checkCachedCrashFiles too old file, return. crashTime: " + crashTime + " currentTime: " + CrashPlugin.getReportInterval());
                        crashFile.delete();
                        continue;
                    }

                    PapmLog.e(TAG, "checkCachedCrashFiles upload file: " + crashFile.getName());
                    final boolean released = PapmCore.getInstance().getLogger().isReleased();
                    final boolean online = PapmCore.getInstance().getLogger().isOnline();
                    // The file is deleted and the upload recorded only in onComplete; when onError
                    // runs, the file stays for the next pass.
                    QuickReportUploader.uploadQuickReport(crashJson, new LoadCallback() {
                        @Override
                        public void onComplete() {
                            PapmLog.e(TAG, "upload saved files success" + ": " + crashFile.getName());
                            crashFile.delete();
                            CrashUploadUtils.saveLastUploadInfo(stackMd5, 1, crashTime);
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            PapmLog.e(TAG, "upload saved files failed： " + crashFile.getName());
                            // On HTTP 413 the logcat and pageLog fields are blanked and the file
                            // is rewritten with the smaller JSON, so the next pass retries a
                            // lighter report.
                            if (errorCode == 413) {//请求体过大
                                try {
                                    JSONObject content = crashJson.optJSONObject("content").optJSONObject("crashInfoBase");
                                    content.put("logcat", "");
                                    content.put("pageLog", "");

                                    crashFile.delete();
                                    // The type is taken back from the file name prefix, and
                                    // crashTime is passed as the timestamp so the rewritten file
                                    // keeps its original time.
                                    String type = crashFile.getName().startsWith("java") ? "java" : "native";
                                    saveCrashInfo(crashJson, type, crashTime);
                                } catch (Throwable throwable) {
                                    PapmLog.e(TAG, Log.getStackTraceString(throwable));
                                }
                            }
                        }
                    }, released, online);
                    uploadCount++;

                } catch (Throwable e) {
                    PapmLog.w(TAG, "checkCachedCrashFiles : " + Log.getStackTraceString(e));
                }
            }
        } else {
            PapmLog.e(TAG, "checkCachedCrashFiles not main process, return.");
        }
    }


    /**
     * Listeners are called while the set's lock is held, and the bean reaches them after the
     * report has been saved and handed to the report service.
     */
    private static void notifyCrashListeners(@NonNull ExceptionBean bean, @Nullable Set<CrashListener> listeners) {
        if (listeners == null) {
            return;
        }
        synchronized (listeners) {
            for (CrashListener listener : listeners) {
                listener.onCrash(bean);
            }
        }
    }

    /**
     * jvm发生了未被捕获的crash
     */
    public static void onJvmCrashHappened(Thread t, Throwable e, Set<CrashListener> listeners) {
        // Listener extras are gathered into the bean first, so they end up in the saved report,
        // not just in the onCrash callback.
        ExceptionBean exceptionBean = buildDetailExceptionBean(e, t, listeners);
        PapmLog.e(TAG, "onJvmCrashHappened: " + exceptionBean);

        try {
            String stacks = exceptionBean.getCrashStacks();
            List<String> stackElements = Arrays.asList(stacks.split("\n"));
            // Only a matching filter stops processing; if the filter check throws, the crash is
            // still saved and reported.
            if (CrashPlugin.getInstance().getConfig().isFiltered(stackElements)) {
                PapmLog.e(TAG, "onJvmCrashHappened crash be filter, return.");
                return;
            }
        } catch (Throwable throwable) {
            PapmLog.e(TAG, "onJvmCrashHappened throw exception", throwable);
        }

        JSONObject javaCrash = buildJavaCrashJson("java", exceptionBean, e);
        if (javaCrash == null) {
            PapmLog.e(TAG, "onJvmCrashHappened javaCrash is null, return.");
            return;
        }

        // The file timestamp is the value of CrashPlugin.getReportInterval(), and the returned
        // path is passed on to the report service.
        String path = saveCrashInfo(javaCrash, "java", CrashPlugin.getReportInterval());
        PapmLog.e(TAG, "onJvmCrashHappened saveCrashInfo2File: " + path);
        CrashPlugin.startReportService(exceptionBean, path, "java");
        notifyCrashListeners(exceptionBean, listeners);
    }

    /**
     * 上报直接catch到的crash
     */
    public static void uploadCaughtException(Throwable throwable, Thread thread, final String type) {
        // No listener set is passed, so extraInfo stays null and no listener is notified for
        // caught exceptions.
        final ExceptionBean exceptionBean = buildDetailExceptionBean(throwable, thread, null);
        PapmLog.e(TAG, "uploadCaughtException: " + exceptionBean.toString());

        final JSONObject javaCrash = buildJavaCrashJson(type, exceptionBean, throwable);
        if (javaCrash == null) {
            PapmLog.e(TAG, "uploadCaughtException java Crash is null, return.");
            return;
        }

        // Caught exceptions use rate type 3 and are keyed by the hash of their stack text; both
        // limits must pass before anything is uploaded.
        final String md5 = DateUtils.md5(exceptionBean.getCrashStacks());
        final boolean notTooFrequent = CrashUploadUtils.canUploadFrequently(md5, 3, CrashPlugin.getReportInterval());
        final boolean withinDailyLimit = CrashUploadUtils.canUploadToday(3);

        if (notTooFrequent && withinDailyLimit) {
            final boolean released = PapmCore.getInstance().getLogger().isReleased();
            final boolean online = PapmCore.getInstance().getLogger().isOnline();
            QuickReportUploader.uploadQuickReport(javaCrash, new LoadCallback() {
                @Override
                public void onComplete() {
                    PapmLog.e(TAG, "upload caught exception success" + type);
                    // Only a successful upload is recorded against the frequency limit; a failure
                    // is logged and the report is dropped, since nothing was written to disk.
                    CrashUploadUtils.saveLastUploadInfo(md5, 3, CrashPlugin.getReportInterval());
                }

                @Override
                public void onError(int errorCode, String error) {
                    PapmLog.e(TAG, "upload caught exception failed" + type + error);
                }
            }, released, online);
        }
    }
}
