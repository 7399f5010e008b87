/*
 * Holds one AES key and timestamp fetched from a server and keeps them in PrefsHelper. Strings are
 * encrypted and decrypted with AES/CBC/PKCS5Padding, using a key and IV that are both cut from MD5
 * hex of the key text and timestamp. init must run first: it stores the context and app id the
 * fetch needs and loads any persisted key. refreshKey runs fetches on a background runner, at most
 * three per instance, and uses the requesting flag so only one runs at a time. Once keyReady is
 * set or the attempts run out, it passes the outcome to the queued ResultCallbacks.
 */
package com.valdanor.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valdanor.advert.ApiClient;
import com.valdanor.amiibo.core.AmiiboNative;
import com.valdanor.plugin.CrashPlugin;
import com.valdanor.http.HttpResponse;
import com.valdanor.executor.Tasks;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptManager {

  @SuppressLint({"LINT_TYPE", "StaticFieldLeak"})
  private static EncryptManager instance;
  private Context context;
  private String appId;
  /**
   * These are callbacks waiting for the next outcome. The list is locked on itself and emptied on
   * every notify.
   */
  private final ArrayList<ResultCallback> callbacks = new ArrayList<>();
  private String encryptKey = "";
  /**
   * Zero means no usable key; isKeyMissing tests this together with an empty encryptKey.
   */
  private long timeStamp = 0L;
  /**
   * Counts fetch attempts for the life of the instance; reset does not clear it. After three
   * attempts without success, refreshKey only reports false.
   */
  private int requestCount = 0;
  /**
   * True while a fetch runs. Calls to refreshKey during that time return early, and the fetch's
   * own callback calls refreshKey again to deliver the result.
   */
  private volatile boolean requesting = false;
  /**
   * Set after a successful fetch. It means a key has been persisted, not that encryptKey has been
   * loaded yet.
   */
  private volatile boolean keyReady = false;

  /**
   * Takes the first 16 characters of MD5(key + timestamp) hex as UTF-8 bytes, which gives a
   * 128-bit AES key. The hex is lowercased because md5OrNull returns uppercase. The text always
   * contains at least the timestamp digits, so the hash input is never empty.
   */
  private SecretKeySpec buildKey() {
    String md5Text = Md5Utils.md5OrNull(encryptKey + timeStamp);
    byte[] byteKey = md5Text.substring(0, 16).toLowerCase().getBytes(Charset.forName("UTF-8"));
    return new SecretKeySpec(byteKey, "AES");
  }

  /**
   * Same derivation through md5Text, whose hex is already lowercase, so equal inputs give the same
   * key bytes as buildKey().
   */
  private SecretKeySpec buildKey(String key, long ts) throws NoSuchAlgorithmException {
    String md5Text = Md5Utils.md5Text(key + ts);
    byte[] byteKey = md5Text.substring(0, 16).getBytes(StandardCharsets.UTF_8);
    return new SecretKeySpec(byteKey, "AES");
  }

  /**
   * Reverses the concatenation so the IV differs from the key. For example, key "k" and timestamp
   * 5 hash "5k" here and "k5" for the key.
   */
  private IvParameterSpec buildIv() {
    return new IvParameterSpec(Md5Utils.md5OrNull(timeStamp + encryptKey)
        .substring(0, 16).toLowerCase().getBytes(Charset.forName("UTF-8")));
  }

  /**
   * Builds the IV the same way as buildIv(), through md5Text with an explicit key and timestamp.
   */
  private IvParameterSpec buildIv(String key, long ts) throws NoSuchAlgorithmException {
    String md5Text = Md5Utils.md5Text(ts + key);
    String first16Text = md5Text.substring(0, 16);
    byte[] byteKey = first16Text.getBytes(StandardCharsets.UTF_8);
    return new IvParameterSpec(byteKey);
  }

  private void notifyCallbacks(boolean result) {
    // A freshly fetched key is only persisted, so load it before notifying.
    if (isKeyMissing() && keyReady) {
      loadKey();
    }
    // Callbacks added meanwhile, also by the callbacks themselves, wait for the next notify.
    ArrayList<ResultCallback> pending;
    synchronized (callbacks) {
      pending = new ArrayList<>(callbacks);
      callbacks.clear();
    }
    Iterator<ResultCallback> iterator = pending.iterator();
    while(iterator.hasNext()) {
       ResultCallback callback = iterator.next();
       // Callbacks run on the thread that called notify. After a fetch, that is the background
       // runner's thread.
       callback.onResult(result);
    }
  }

  /**
   * Unwraps the persisted payload with AmiiboNative.de, using the time stored beside it, then
   * parses {key, ts}. A null unwrap or text that is not JSON leaves the fields unchanged. A field
   * missing from valid JSON becomes "" or 0.
   */
  private void loadKey() {
    String keyAndTs = PrefsHelper.getInstance().getString("encryptKeyAndTimeStamp", "");
    long saveKeyTs =  PrefsHelper.getInstance().getLong("encryptSaveKeyTs", 0L);
    byte[] decrypted = AmiiboNative.de(Base64.decode(keyAndTs, Base64.NO_WRAP), saveKeyTs);
    if (decrypted != null) keyAndTs = new String(decrypted, Charset.forName("UTF-8"));
    else keyAndTs = "";
    if (!TextUtils.isEmpty(keyAndTs)) {
      try {
        JSONObject json = new JSONObject(keyAndTs);
        encryptKey = json.optString("key", "");
        timeStamp = json.optLong("ts", 0L);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * apply writes to disk later, but the preferences in memory change at once, so a following
   * loadKey sees the new values.
   */
  private void saveKey(String keyAndTs, long ts) {
    PrefsHelper.getInstance().putString("encryptKeyAndTimeStamp", keyAndTs);
    PrefsHelper.getInstance().putLong("encryptSaveKeyTs", ts);
  }

  public static EncryptManager getInstance() {
    if (instance == null) {
      instance = new EncryptManager();
    }
    return instance;
  }

  /**
   * Uses the key derived through md5OrNull and URL-safe Base64. Without NO_WRAP, long output still
   * contains line breaks inside it. Any failure is logged to CrashPlugin and returns null.
   */
  public String encrypt(String content) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, buildKey(), buildIv());
      return Base64.encodeToString(cipher.doFinal(content.getBytes(Charset.forName("UTF-8"))), Base64.URL_SAFE).trim();
    } catch (Exception e) {
      CrashPlugin.getInstance().logHandledThrowable(e);
      e.printStackTrace();
      return null;
    }
  }
  /**
   * Uses the current key text with a timestamp the caller supplies instead of the stored one, so
   * the receiver must know ts. NO_CLOSE affects only streams, so the output is default Base64 with
   * line wraps.
   */
  public String encryptWithKey(String content, long ts) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, buildKey(encryptKey, ts), buildIv(encryptKey, ts));
      return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_CLOSE).trim();
    } catch (Exception e) {
      CrashPlugin.getInstance().logHandledThrowable(e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Expects standard Base64 of ciphertext made with the stored key and timestamp. A wrong key, bad
   * padding or malformed input returns null.
   */
  public String decrypt(String content) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, buildKey(encryptKey, timeStamp), buildIv(encryptKey, timeStamp));
      byte[] decode = Base64.decode(content, Base64.NO_WRAP);
      return new String(cipher.doFinal(decode), StandardCharsets.UTF_8).trim();
    } catch (Exception e) {
      CrashPlugin.getInstance().logHandledThrowable(e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * PrefsHelper.init must already have run, because loadKey reads the preferences synchronously
   * before the fetch starts.
   */
  public void init(Context context, String appId) {
    this.context = context;
    this.appId = appId;
    loadKey();
    refreshKey();
  }

  /**
   * Clears only the in-memory key. The persisted copy stays, and because keyReady is now false,
   * notifyCallbacks will not reload it until a new fetch succeeds.
   */
  public void reset() {
    encryptKey = "";
    timeStamp = 0L;
    keyReady = false;
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  /**
   * refreshKey either delivers an outcome at once (key ready or attempts used up) or leaves this
   * callback for the running or newly started fetch.
   */
  public void addCallback(ResultCallback callback) {
    synchronized (callbacks) {
      callbacks.add(callback);
    }
    refreshKey();
  }

  public boolean isKeyMissing() {
    return TextUtils.isEmpty(encryptKey) || timeStamp == 0L;
  }

  public void refreshKey() {
    Logger.logInfo("EncryptUtils", "requestEncryptKey");
    if (requesting) {
      return;
    }
    if (keyReady) {
      Logger.logInfo("EncryptUtils", "isNewestEncrypt");
      notifyCallbacks(true);
      return;
    }
    if (requestCount >= 3) {
      Logger.logInfo("EncryptUtils", "needRequest");
      notifyCallbacks(false);
      return;
    }
    // Both flags are set before scheduling, so a call that arrives while the task is being handed
    // to the runner returns early.
    requesting = true;
    requestCount++;
    Tasks.getCachedRunner()
        .execute(
            new Runnable() {
              @Override
              public void run() {
                requestEncryptKey(new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                      // requesting is cleared before re-entering, so the nested refreshKey can
                      // act. After a success it notifies true. After a failure it starts the next
                      // attempt, or notifies false once the third attempt has failed.
                      requesting = false;
                      if (isSuccess) keyReady = true;
                      refreshKey();
                    }
                });
              }
            });
  }

  /**
   * Wraps the package name with AmiiboNative.en and the current time, Base64-encodes it, and posts
   * it with that time as the nonce. A non-200 status, an unreadable reply, a missing key or ts, or
   * any exception reports false.
   */
  private void requestEncryptKey(ResultCallback callback) {
    try {
      Logger.logInfo("EncryptUtils", "requestEncryptKey, timeStamp: " + timeStamp);
      JSONObject body = new JSONObject();
      body.put("app_bundle_id", context.getPackageName());
      long ts = System.currentTimeMillis();
      byte[] ens = AmiiboNative.en(body.toString().getBytes(), ts);
      String en;
      if (ens != null) en = Base64.encodeToString(ens, Base64.NO_WRAP).trim();
      else en = null;
      byte[] dataBytes = en.getBytes();
      ApiClient client = ApiClient.getInstance(appId);
      String nonce = String.valueOf(ts);
      HttpResponse httpRes = client.post("https://sdk-api.example/api/secret", nonce, dataBytes, 500);
      if (httpRes.getStatusCode() != 200) {
        callback.onResult(false);
        return;
      }
      JSONObject response = new JSONObject(httpRes.getBody());
      String data = response.optString("data", "");
      // The reply is unwrapped with the same request time. Here it is only validated and not
      // assigned to the fields.
      byte[] decrypted = AmiiboNative.de(Base64.decode(data, Base64.NO_WRAP), ts);
      String keyText;
      if (decrypted != null) keyText = new String(decrypted, Charset.forName("UTF-8"));
      else keyText = "";
      JSONObject keyJson = new JSONObject(keyText);
      String key = keyJson.optString("key", "");
      long keyTs = keyJson.optLong("ts", 0L);
      if (TextUtils.isEmpty(key) || keyTs == 0L) {
        callback.onResult(false);
        return;
      }
      // The payload is stored still encrypted; loadKey decrypts it with the request time.
      saveKey(data, ts);
      callback.onResult(true);
    } catch (Exception e) {
      Logger.logError("EncryptUtils", "first request key failed");
      callback.onResult(false);
    }
  }
}
