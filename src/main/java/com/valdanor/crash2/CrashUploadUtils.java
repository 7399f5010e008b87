/*
 * Decides whether a crash, anr, wrong or xlog report may be uploaded, using counters kept as JSON
 * strings in the shared PapmCore preferences. One check caps uploads per type per day under a key
 * for today's date, and another spaces out uploads of the same crashKey using per-type
 * "last_<type>_info" objects. The daily check also records the upload when it allows it, while the
 * interval check only reads, so saveLastUploadInfo must be called after an upload for the interval
 * to take effect. Parse errors in stored JSON are printed and treated as allowing the upload.
 */
package com.valdanor.crash2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valdanor.core.PapmCore;
import com.valdanor.core.PapmLog;
import com.valdanor.plugin.CrashPlugin;
import com.valdanor.time.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashUploadUtils {
    public static String parseProcessType(String processName) {
        // Substring checks run in this order and the first match wins, so a name containing both
        // "support" and "lifecycle" gives "support"; a null name throws NullPointerException.
        for (String type : new String[]{"ant", "titan", "support", "damon", "dexopt", "lifecycle"}) {
            if (processName.contains(type)) {
                return type;
            }
        }
        return "main";
    }

    public static boolean canUploadToday(int type) {
        // Calling this uses up one unit of today's quota whenever it returns true.
        return checkDailyUploadLimit(type, CrashPlugin.getInstance().getConfig().getDailyLimit(type));
    }

    /**
     * Counts live under a key for today's date as JSON such as {"crash":3}. With maxCount 5 the
     * stored count reaches 5, and the next check is refused.
     */
    public static boolean checkDailyUploadLimit(int type, int maxCount) {
        String typeName = getTypeName(type);
        String today = DateUtils.getToday();
        SharedPreferences prefs = PapmCore.getInstance().getPrefs();
        String storedCounts = prefs.getString(today, "");
        PapmLog.logDebug("Papm.Crash.Extra.Utils", "canUploadToday: " + storedCounts);
        boolean canUpload = true;
        JSONObject counts = null;
        int count;
        // The limit is compared only when today's entry exists, so the first call of a day is
        // allowed even when maxCount is 0.
        if (!TextUtils.isEmpty(storedCounts)) {
            try {
                counts = new JSONObject(storedCounts);
                count = counts.optInt(typeName);
                if (count >= maxCount) {
                    PapmLog.logWarn("Papm.Crash.Extra.Utils", "DAILY_UPLOAD_MAX can not upload more");
                    canUpload = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // With unreadable JSON, counts stays null, so the write below replaces the whole
                // entry with this type alone at count 1.
                count = 0;
            }
        } else {
            count = 0;
        }
        if (canUpload) {
            try {
                JSONObject updatedCounts = new JSONObject();
                if (counts != null) {
                    updatedCounts = counts;
                }
                int newCount = count + 1;
                updatedCounts.put(typeName, newCount);
                // commit writes synchronously, so the next check in this process sees the new
                // count.
                prefs.edit().putString(today, updatedCounts.toString()).commit();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return canUpload;
    }

    public static boolean canUploadFrequently(String crashKey, int type, long happenTime) {
        // Uses the interval configured for the type.
        return checkUploadInterval(crashKey, type, happenTime, CrashPlugin.getInstance().getConfig().getUploadInterval(type));
    }

    public static boolean checkUploadInterval(String crashKey, int type, long happenTime, long minUploadInterval) {
        String tag;
        String typeName = getTypeName(type);
        if (TextUtils.isEmpty(crashKey)) {
            // Reports without a key are never throttled.
            return true;
        }
        SharedPreferences prefs = PapmCore.getInstance().getPrefs();
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append("last_");
        keyBuilder.append(typeName);
        keyBuilder.append("_info");
        String lastTimes = prefs.getString(keyBuilder.toString(), "");
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(keyBuilder.toString());
        logBuilder.append(" : ");
        tag = "Papm.Crash.Extra.Utils";
        logBuilder.append(lastTimes);
        logBuilder.append(" happenTime: ");
        logBuilder.append(happenTime);
        logBuilder.append(" minUploadInterval: ");
        logBuilder.append(minUploadInterval);
        PapmLog.logDebug(tag, logBuilder.toString());
        if (TextUtils.isEmpty(lastTimes)) {
            return true;
        }
        try {
            // A key not yet stored reads as 0 from optLong. With a stored 1000 and interval 500,
            // happenTime 1600 gives 600 and is allowed, while 1400 gives 400 and is refused.
            if (happenTime - new JSONObject(lastTimes).optLong(crashKey) >= minUploadInterval) {
                return true;
            }
            PapmLog.logWarn(tag, "canUploadFrequent upload too frequent.");
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    public static String getTypeName(int type) {
        if (type == 1) {
            return "crash";
        }
        if (type == 2) {
            return "anr";
        }
        if (type == 3) {
            return "wrong";
        }
        // Any other type gives an empty name, so such types share the key last__info and an
        // unnamed daily counter.
        return type == 4 ? "xlog" : "";
    }

    /**
     * Adds the key to the stored object of its type, so every crashKey keeps its last time.
     */
    public static void saveLastUploadInfo(String crashKey, int type, long happenTime) {
        String typeName = getTypeName(type);
        if (TextUtils.isEmpty(crashKey)) {
            return;
        }
        try {
            SharedPreferences prefs = PapmCore.getInstance().getPrefs();
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append("last_");
            keyBuilder.append(typeName);
            keyBuilder.append("_info");
            String infoKey = keyBuilder.toString();
            // A missing entry starts as an empty object; unreadable stored JSON is caught below
            // and nothing is saved.
            JSONObject info = new JSONObject(prefs.getString(infoKey, "{}"));
            info.put(crashKey, happenTime);
            prefs.edit().putString(infoKey, info.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
