/*
 * Builds the on-disk locations for crash reports: a report directory in app-specific storage,
 * crash files named by a name and a timestamp, and dated xlog files in a subdirectory. Each path
 * method goes through getReportDir, so the directory tree is made on demand before a path is
 * returned. The files themselves are never created here, and no state is kept between calls.
 */
package com.valdanor.crash2;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class CrashReportFiles {
    /**
     * Prefers external app storage and falls back to internal files when the lookup throws or
     * returns null.
     */
    public static File getReportDir(Context context) {
        File file;
        try {
            file = new File(Objects.requireNonNull(context.getExternalFilesDir("papm")), "acme_crash_report");
        } catch (Throwable unused) {
            // Rebuilds the same papm/acme_crash_report layout under internal files, so callers see
            // one structure either way.
            file = new File(context.getFilesDir().getPath() + File.separator + "papm" + File.separator + "acme_crash_report");
        }
        // Runs on every call, and the directory is returned whether or not mkdirs succeeded.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getCrashFile(Context context, String name, long timestamp) {
        // For name "java" and timestamp 1700 this gives java_1700.acmecrash inside the report
        // directory.
        return new File(getReportDir(context), name + "_" + timestamp + ".acmecrash");
    }

    public static File getXlogFile(Context context, String prefix, String label) {
        String randomId = UUID.randomUUID().toString().replace("-", "");
        // Formats with the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        File xlogDir = getXlogDir(context);
        StringBuilder fileName = new StringBuilder();
        fileName.append(prefix);
        fileName.append("_");
        fileName.append(label);
        fileName.append("_");
        fileName.append(simpleDateFormat.format(new Date()));
        // The name ends with today's date in yyyy-MM-dd form, so the same prefix and label on one
        // day give the same path.
        return new File(xlogDir, fileName.toString());
    }

    public static File getXlogDir(Context context) {
        File file = new File(getReportDir(context), "crash_xlog_dir");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
