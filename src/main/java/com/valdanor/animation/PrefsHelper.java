/*
 * Wraps one private SharedPreferences file behind a shared instance created on first use. init
 * must be called with a context before any get or put, since every accessor uses prefs directly.
 */
package com.valdanor.animation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsHelper {

  private static PrefsHelper instance;
  private SharedPreferences prefs;

  public static PrefsHelper getInstance() {
    if (instance == null) instance = new PrefsHelper();
    return instance;
  }

  public void init(Context context) {
    prefs = context.getSharedPreferences("pap_trans_sdk", Context.MODE_PRIVATE);
  }

  /**
   * 保存到本地
   */
  public void putString(String key, String value) {
    // apply commits in the background, yet a following read through this instance already returns
    // the new value.
    prefs.edit().putString(key, value).apply();
  }

  public void putStringSet(String key, Set<String> value) {
    prefs.edit().putStringSet(key, value).apply();
  }

  public void putLong(String key, long value) {
    prefs.edit().putLong(key, value).apply();
  }

  public String getString(String key, String defValue) {
    return prefs.getString(key, defValue);
  }

  public Set<String> getStringSet(String key, Set<String> defValue) {
    return prefs.getStringSet(key, defValue);
  }

  public long getLong(String key, long defValue) {
    return prefs.getLong(key, defValue);
  }

}
