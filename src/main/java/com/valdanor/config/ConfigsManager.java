/*
 * Keeps ad settings for each position in an in-memory map keyed by position id, filled either by a
 * remote fetch or from JSON strings cached in preferences. fetchConfigs checks EncryptManager for
 * a key, requests the config over HTTP, decrypts the reply's "data" field, parses each "pos" entry
 * through parseConfig and caches the raw JSON of each entry. On a missing key or a 40110 reply it
 * resets EncryptManager and registers a callback that fetches again on success. fetchConfigsAsync
 * runs this on the IO executor and falls back to loadConfigs when the fetch returns false. The
 * getters answer with PosConfig defaults or true for positions not in the map.
 */
package com.valdanor.config;

import android.content.Context;

import com.valdanor.advert.AdvertRequestClient;
import com.valdanor.animation.EncryptManager;
import com.valdanor.animation.Logger;
import com.valdanor.animation.PrefsHelper;
import com.valdanor.animation.ResultCallback;
import com.valdanor.executor.Tasks;
import com.valdanor.plugin.CrashPlugin;
import com.valdanor.http.HttpResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigsManager {
    private static ConfigsManager instance;
    /**
     * Maps position id to parsed settings; fetchConfigs empties it and refills it, while
     * loadConfigs only adds to it.
     */
    private final Map<String, PosConfig> configs = new HashMap<>();

    private ConfigsManager() {
    }

    /**
     * Returns null when the id is missing or empty, or when reading throws; every other key falls
     * back to a PosConfig default or a fixed boolean, so {"id":"p1"} gives both timeouts 2000, an
     * acceleration threshold of 400 and the hotspot, safe-jump and shake flags all true.
     */
    private PosConfig parseConfig(JSONObject jsonObject) {
        try {
            String posId = jsonObject.optString("id", "");
            if (posId.length() == 0) {
                return null;
            }
            int request_timeout = jsonObject.optInt("request_timeout", PosConfig.DEFAULT_REQUEST_TIMEOUT);
            int report_timeout = jsonObject.optInt("report_timeout", PosConfig.DEFAULT_REPORT_TIMEOUT);
            boolean is_hotspot = jsonObject.optBoolean("is_hotspot", true);
            boolean is_safe_jump = jsonObject.optBoolean("is_safe_jump", true);
            boolean shakeable = jsonObject.optBoolean("shakeable", true);

            int acc_threshold = jsonObject.optInt("acc_threshold", PosConfig.DEFAULT_ACC_THRESHOLD);
            int interact_start_time = jsonObject.optInt("interact_start_time", PosConfig.DEFAULT_INTERACT_START_TIME);
            int interact_duration = jsonObject.optInt("interact_duration", PosConfig.DEFAULT_INTERACT_DURATION);
            int min_view_time = jsonObject.optInt("min_view_time", PosConfig.DEFAULT_MIN_VIEW_TIME);
            boolean show_app_detail = jsonObject.optBoolean("show_app_detail", true);
            boolean is_direct_jump = jsonObject.optBoolean("is_direct_jump", false);

            return new PosConfig(posId, is_hotspot, report_timeout, request_timeout, is_safe_jump, shakeable, acc_threshold,
                    interact_start_time, interact_duration, min_view_time, show_app_detail, is_direct_jump);
        } catch (Exception e) {
            CrashPlugin.getInstance().logHandledThrowable(e);
            return null;
        }
    }

    public static ConfigsManager getInstance() {
        if (instance == null) {
            instance = new ConfigsManager();
        }
        return instance;
    }

    /**
     * Clears EncryptManager's state and registers a callback that calls fetchConfigs again once
     * EncryptManager reports success; on failure nothing happens, and the caller has already
     * returned false.
     */
    private void loginAndRetry(final Context context, final String appId) {
        final EncryptManager encryptManager = EncryptManager.getInstance();
        encryptManager.reset();
        encryptManager.addCallback(new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    fetchConfigs(context, appId);
                }
            }
        });
    }

    /**
     * Replaces the whole cached set under "configsJson", the key loadConfigs reads back.
     */
    private void saveConfigJsons(Set<String> configJsons) {
        PrefsHelper.getInstance().putStringSet("configsJson", configJsons);
    }

    /**
     * Positions not in the map get the default of 400.
     */
    public int getAccThreshold(String posId) {
        if (configs.containsKey(posId)) {
            return configs.get(posId).getAccThreshold();
        } else {
            return PosConfig.DEFAULT_ACC_THRESHOLD;
        }
    }

    /**
     * A non-zero timeout from the caller always wins and only 0 triggers the lookup: ("p1", 0)
     * gives p1's configured value or 2000 when p1 is unknown, while ("p1", 500) gives 500.
     */
    public int getRequestTimeout(String posId, int timeout) {
        if (timeout == 0) {
            if (configs.containsKey(posId)) {
                return configs.get(posId).getRequestTimeout();
            } else {
                return PosConfig.DEFAULT_REQUEST_TIMEOUT;
            }
        }
        return timeout;
    }

    public int getReportTimeout(String posId) {
        if (configs.containsKey(posId)) {
            return configs.get(posId).getReportTimeout();
        } else {
            return PosConfig.DEFAULT_REPORT_TIMEOUT;
        }
    }

    /**
     * Adds cached entries without clearing the map; a missing preference leaves the map as it is,
     * and an entry that fails to parse is skipped without stopping the others.
     */
    public void loadConfigs() {
        Set<String> configJsons = PrefsHelper.getInstance().getStringSet("configsJson", null);
        if (configJsons == null) {
            return;
        }

        // 读取本地缓存的配置
        for (String configJson : configJsons) {
            try {
                PosConfig config = parseConfig(new JSONObject(configJson));
                if (config != null) {
                    configs.put(config.getId(), config);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashPlugin.getInstance().logHandledThrowable(e);
            }
        }
    }

    /**
     * Runs off the calling thread; when the fetch returns false the cached copy is loaded instead,
     * which refills a map that fetchConfigs may already have cleared.
     */
    public void fetchConfigsAsync(final Context context, final String appId) {
        Tasks.getIoRunner().execute(new Runnable() {
            @Override
            public void run() {
                if (!fetchConfigs(context, appId)) { // 从本地加载配置
                    loadConfigs();
                }
            }
        });
    }

    /**
     * Returns true only after the reply is parsed and saved; every early exit and every caught
     * exception returns false.
     */
    public boolean fetchConfigs(Context context, String appId) {
        try {
            EncryptManager em =EncryptManager.getInstance();
            // Without a key the reply cannot be decrypted, so login is requested and this attempt
            // ends.
            if (em.isKeyMissing()) {
                loginAndRetry(context, appId);
                return false;
            }
            // 获取远程配置
            configs.clear();
            // Each entry is the whole JSON text of a position, so identical ones collapse into one.
            Set<String> configJsons = new HashSet<>();
            HttpResponse resp = AdvertRequestClient.getInstance(appId).fetchConfig(context);
            // Any status other than 200 counts as failure, and the body is not read.
            if (resp.getStatus() != 200) {
                return false;
            }

            String data = resp.getResult();
            JSONObject jsonObject = new JSONObject(data);
            int ret = jsonObject.optInt("ret", -1);
            // A ret of 40110 takes the same login-and-retry path as a missing key.
            if (ret == 40110) {
                // 重新登录后再请求
                loginAndRetry(context, appId);
                return false;
            }
            data = jsonObject.optString("data", "");
            data = em.decrypt(data);
            // A null from decrypt becomes an empty string, which makes the JSONObject constructor
            // throw and sends control to the catch block.
            if (data == null) {
                data = "";
            }

            JSONObject json = new JSONObject(data);
            JSONArray posArray = json.optJSONArray("pos");
            // An absent or empty pos array counts as failure, so the previously saved cache is not
            // overwritten.
            if (posArray == null || posArray.length() == 0) {
                return false;
            }

            for (int i = 0; i < posArray.length(); i++) {
                JSONObject posJson = posArray.optJSONObject(i);
                // The raw entry is cached even when parseConfig rejects it, so a later loadConfigs
                // parses it and skips it again.
                configJsons.add(posJson.toString());
                PosConfig config = parseConfig(posJson);
                if (config != null) {
                    configs.put(config.getId(), config);
                }
            }
            // 保存配置到本地
            saveConfigJsons(configJsons);
            Logger.logInfo("ConfigsManager", "Configuration analysis succeeded");
            return true;
        } catch (Exception e) {
            Logger.logInfo("ConfigsManager", "Configuration analysis failed");
            CrashPlugin.getInstance().logHandledThrowable(e);
        }
        return false;
    }

    /**
     * Positions not in the map default to true here, as they do in isSafeJump and isShakeable.
     */
    public boolean isHotspot(String posId) {
        if (configs.containsKey(posId)) {
            return configs.get(posId).isHotspot();
        } else {
            return true;
        }
    }

    public boolean isSafeJump(String posId) {
        if (configs.containsKey(posId)) {
            return configs.get(posId).isSafeJump();
        } else {
            return true;
        }
    }

    public boolean isShakeable(String posId) {
        if (configs.containsKey(posId)) {
            return configs.get(posId).isShakeable();
        } else {
            return true;
        }
    }
}
