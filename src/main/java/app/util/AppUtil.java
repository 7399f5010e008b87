/*
 * Builds the option lists for settings, menus and the audio list from string and drawable
 * resources, parses fastjson objects into the audio model classes, and formats durations, file
 * sizes and recording limits as text. All methods are static and keep no state, so they can be
 * called in any order. getSizeBytes and getDurationMillis turn a chosen list position into a
 * limit, and describeSettings turns those exact limits back into text, so the three must change
 * together when a position or value changes.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ox.recorder.R;
import app.audio.model.CodedString;
import app.audio.model.LanguageItem;
import app.audio.model.ProfileRecord;
import app.audio.model.RecordConfig;
import app.audio.model.SettingItem;
import app.audio.model.UserInfo;

public class AppUtil {

  /**
   * Returns quality choices with fixed codes 0 to 3, but code 1 is added only on Android 10 (API
   * 29, Q) and above. On older devices the list holds codes 0, 2 and 3, so a list index no longer
   * equals its code and callers must read the code.
   */
  public static List<CodedString> buildSourceOptions(Context context) {
    List<CodedString> items = new ArrayList<>();
    items.add(new CodedString(0, context.getString(R.string.setting_quality_list_default)));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      items.add(new CodedString(1, context.getString(R.string.setting_quality_list_high)));
    }
    items.add(new CodedString(2, context.getString(R.string.setting_quality_list_medium)));
    items.add(new CodedString(3, context.getString(R.string.setting_quality_list_low)));
    return items;
  }

  /**
   * Builds six entries whose second value is the entry's index as a string, "0" to "5". The last
   * entry takes the literal "22" instead of a string resource as its third value, and several
   * entries share a drawable.
   */
  public static List<SettingItem> buildIconItems(Context context) {
    List<SettingItem> items = new ArrayList<>();
    items.add(new SettingItem(context.getString(R.string.icon_kumaeye), "0", context.getString(R.string.icon_a1), R.drawable.a1));
    items.add(new SettingItem(context.getString(R.string.icon_starcoin), "1", context.getString(R.string.icon_a2), R.drawable.a1));
    items.add(new SettingItem(context.getString(R.string.icon_iconrecord), "2", context.getString(R.string.icon_a3), R.drawable.a2));
    items.add(new SettingItem(context.getString(R.string.icon_moon), "3", context.getString(R.string.icon_a4), R.drawable.ic_launcher));
    items.add(new SettingItem(context.getString(R.string.icon_gold), "4", context.getString(R.string.icon_a5), R.drawable.ic_launcher));
    items.add(new SettingItem(context.getString(R.string.icon_etherum), "5", "22", R.drawable.a3));
    return items;
  }

  /**
   * Lists languages with codes 0 to 13 and a locale tag in Android resource-qualifier form, such
   * as "zh-rCN" for region CN. Code 0 has an empty tag, and code 13 uses "in", the legacy code
   * Android uses for Indonesian. Every entry starts with its flag false.
   */
  public static List<LanguageItem> buildLanguageItems(Context context) {
    List<LanguageItem> items = new ArrayList<>();
    items.add(new LanguageItem(0, context.getString(R.string.lang_default), "", false));
    items.add(new LanguageItem(1, context.getString(R.string.lang_zhcn), "zh-rCN", false));
    items.add(new LanguageItem(2, context.getString(R.string.lang_zhtw), "zh-rTW", false));
    items.add(new LanguageItem(3, context.getString(R.string.lang_zhhk), "zh-rHK", false));
    items.add(new LanguageItem(4, context.getString(R.string.lang_en), "en-rUS", false));
    items.add(new LanguageItem(5, context.getString(R.string.lang_ja), "ja-rJP", false));
    items.add(new LanguageItem(6, context.getString(R.string.lang_ko), "ko-rKR", false));
    items.add(new LanguageItem(7, context.getString(R.string.lang_de), "de", false));
    items.add(new LanguageItem(8, context.getString(R.string.lang_ru), "ru", false));
    items.add(new LanguageItem(9, context.getString(R.string.lang_th), "th", false));
    items.add(new LanguageItem(10, context.getString(R.string.lang_fr), "fr", false));
    items.add(new LanguageItem(11, context.getString(R.string.lang_hi), "hi", false));
    items.add(new LanguageItem(12, context.getString(R.string.lang_ar), "ar", false));
    items.add(new LanguageItem(13, context.getString(R.string.lang_id), "in", false));
    return items;
  }

  /**
   * Returns six entries, codes 0 to 5, built from the audio-list sort labels in this order:
   * default, alphabetical, added time, modified time, file size and duration.
   */
  public static List<CodedString> buildQualityOptions(Context context) {
    List<CodedString> items = new ArrayList<>();
    items.add(new CodedString(0, context.getString(R.string.audio_list_sort_default)));
    items.add(new CodedString(1, context.getString(R.string.audio_list_sort_alphabet)));
    items.add(new CodedString(2, context.getString(R.string.audio_list_sort_additional_time)));
    items.add(new CodedString(3, context.getString(R.string.audio_list_sort_modified_time)));
    items.add(new CodedString(4, context.getString(R.string.audio_list_sort_file_size)));
    items.add(new CodedString(5, context.getString(R.string.audio_list_sort_duration)));
    return items;
  }

  public static List<SettingItem> buildCategoryItems(Context context) {
    List<SettingItem> items = new ArrayList<>();
    items.add(new SettingItem(context.getString(R.string.audio_list_browser_files), "", "", R.drawable.ic_app_list_audio));
    items.add(new SettingItem(context.getString(R.string.audio_list_folders), "", "", R.drawable.ic_app_list_folder));
    items.add(new SettingItem(context.getString(R.string.audio_list_all), "", "", R.drawable.ic_app_list_all));
    items.add(new SettingItem(context.getString(R.string.audio_list_albums), "", "", R.drawable.ic_app_list_abums));
    items.add(new SettingItem(context.getString(R.string.audio_list_artists), "", "", R.drawable.ic_app_list_artist));
    items.add(new SettingItem(context.getString(R.string.audio_list_genres), "", "", R.drawable.ic_app_list_genres));
    items.add(new SettingItem(context.getString(R.string.audio_list_music_share), "", "", R.drawable.ic_app_list));
    items.add(new SettingItem(context.getString(R.string.audio_list_latest_added), "", "", R.drawable.ic_app_list_playlist));
    items.add(new SettingItem(context.getString(R.string.audio_list_last_played), "", "", R.drawable.ic_app_list_last));
    return items;
  }

  /**
   * Holds eight drawer entries, each with a title, two texts and an icon. The entries at indexes 3
   * and 4 share the resetting icon, and the last three share one common second text.
   */
  public static List<SettingItem> buildMenuItems(Context context) {
    List<SettingItem> items = new ArrayList<>();
    items.add(new SettingItem(context.getString(R.string.main_drawer_service_status), context.getString(R.string.audio_list_sort_default), context.getString(R.string.main_drawer_service_status_remote), R.drawable.ic_main_drawer_rss));
    items.add(new SettingItem(context.getString(R.string.main_drawer_help), context.getString(R.string.main_drawer_help_text), context.getString(R.string.main_drawer_help_download), R.drawable.ic_main_drawer_help));
    items.add(new SettingItem(context.getString(R.string.main_drawer_quality_setup), context.getString(R.string.setting_quality_list_default), context.getString(R.string.main_drawer_setup_music_file_audio_quality), R.drawable.ic_main_drawer_quality));
    items.add(new SettingItem(context.getString(R.string.main_drawer_resetting), context.getString(R.string.main_drawer_resetting_text), context.getString(R.string.main_drawer_resetting_restore), R.drawable.ic_main_drawer_resetting));
    items.add(new SettingItem(context.getString(R.string.main_drawer_help_au), context.getString(R.string.main_drawer_help_au_text), context.getString(R.string.main_drawer_help_au_coming), R.drawable.ic_main_drawer_resetting));
    items.add(new SettingItem(context.getString(R.string.main_drawer_help_message), context.getString(R.string.main_drawer_common_text), context.getString(R.string.main_drawer_help_setting_password), R.drawable.ic_main_drawer_pin));
    items.add(new SettingItem(context.getString(R.string.main_drawer_help_email), context.getString(R.string.main_drawer_common_text), context.getString(R.string.main_drawer_help_email_subscription), R.drawable.ic_main_drawer_email));
    items.add(new SettingItem(context.getString(R.string.main_drawer_contact_us), context.getString(R.string.main_drawer_common_text), context.getString(R.string.main_drawer_help_share_qq_group), R.drawable.ic_main_drawer_group));
    return items;
  }

  /**
   * Returns true for null, empty or whitespace-only text; trim strips every leading and trailing
   * character at or below U+0020, so "  \t" counts as blank.
   */
  public static boolean isBlank(String str) {
    return str == null || str.trim().length() == 0;
  }

  /**
   * Treats text as JSON if org.json parses it as an object or, failing that, as an array. Blank
   * text returns false before any parse, and a failure of the second parse also returns false.
   */
  public static boolean isJson(String json) {
    if (isBlank(json)) {
      return false;
    }
    try {
      new JSONObject(json);
      return true;
    } catch (JSONException e) {
      try {
        new JSONArray(json);
        return true;
      } catch (JSONException eJson) {
        return false;
      }
    }

  }

  /**
   * Each field is the total in that unit minus what the larger unit already covers. For 3,725,000
   * ms that is 1 hour, 62 − 60 = 2 minutes and 3,725 − 3,720 = 5 seconds, giving "01:02:05"; hours
   * are not capped, so 100 hours prints "100:00:00".
   */
  public static String formatDuration(long duration) {
    return String.format("%02d:%02d:%02d",
      TimeUnit.MILLISECONDS.toHours(duration),
      TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
      TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
  }

  /**
   * Uses the same arithmetic as formatDuration without the hours field, so whole hours are
   * dropped: 3,725,000 ms gives "02:05".
   */
  public static String formatShortDuration(long duration) {
    return String.format("%02d:%02d",
      TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
      TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
  }

  /**
   * Reads each element's "aid", "title" and "content" into a new record, keeping array order;
   * fastjson's getIntValue yields 0 for an absent key, and getString yields null.
   */
  public static List<ProfileRecord> parseNotices(com.alibaba.fastjson.JSONArray jsonArray) {

    List<ProfileRecord> items = new ArrayList<ProfileRecord>();

    for (int i = 0; i < jsonArray.size(); i++) {
      com.alibaba.fastjson.JSONObject json = jsonArray.getJSONObject(i);
      ProfileRecord item = new ProfileRecord();
      item.setAid(json.getIntValue("aid"));
      item.setTitle(json.getString("title"));
      item.setContent(json.getString("content"));
      items.add(item);
    }

    return items;
  }

  /**
   * Copies each element into a record in array order. The keys mix "is_see" with camel-case
   * "createAt", so each must match the incoming JSON exactly, or the field stays 0 or null.
   */
  public static List<RecordConfig> parseMessages(com.alibaba.fastjson.JSONArray jsonArray) {

    List<RecordConfig> items = new ArrayList<RecordConfig>();

    for (int i = 0; i < jsonArray.size(); i++) {
      com.alibaba.fastjson.JSONObject json = jsonArray.getJSONObject(i);
      RecordConfig item = new RecordConfig();
      item.setIsSee(json.getIntValue("is_see"));
      item.setUid(json.getIntValue("uid"));
      item.setNid(json.getIntValue("nid"));
      item.setType(json.getIntValue("type"));
      item.setTitle(json.getString("title"));
      item.setContent(json.getString("content"));
      item.setCreateAt(json.getString("createAt"));
      items.add(item);
    }

    return items;
  }

  /**
   * Fills one user record from a single object; "is_vip" and "is_auth" go through getBooleanValue,
   * so an absent key gives false.
   */
  public static UserInfo parseUserInfo(com.alibaba.fastjson.JSONObject json) {

    UserInfo item = new UserInfo();
    item.setUid(json.getIntValue("uid"));
    item.setPoints(json.getIntValue("points"));
    item.setStatus(json.getIntValue("status"));
    item.setPrestige(json.getIntValue("prestige"));
    item.setViews(json.getIntValue("views"));
    item.setIsVip(json.getBooleanValue("is_vip"));
    item.setIsAuth(json.getBooleanValue("is_auth"));
    item.setNickName(json.getString("nickName"));
    item.setTrueName(json.getString("trueName"));
    item.setAuthName(json.getString("authName"));
    item.setSign(json.getString("sign"));
    item.setSessionId(json.getString("sessionId"));
    item.setAuthTime(json.getString("authTime"));
    item.setCreateAt(json.getString("createAt"));
    item.setEmail(json.getString("email"));
    item.setPhone(json.getString("phone"));
    item.setAvatar(json.getString("avatar"));

    return item;
  }

  /**
   * Detaches the view only when its parent is a FrameLayout; a null view, a view with no parent
   * and any other parent type are left untouched.
   */
  public static void removeFromParent(View view) {

    if (view == null) return;

    ViewParent parentViewGroup = view.getParent();
    if (parentViewGroup instanceof FrameLayout) {
      ((FrameLayout) parentViewGroup).removeView(view);
    }

  }

  /**
   * The unit index is the whole part of log base 1024 of the size. For 1,536 bytes,
   * log10(1536)/log10(1024) ≈ 1.06 gives index 1, and 1536 / 1024 = 1.5 prints as "1.5 KB". Sizes
   * of zero or less return "0" with no unit.
   */
  public static String formatFileSize(long size) {
    if (size <= 0) return "0";
    final String[] units = {"B", "KB", "MB", "GB", "TB"};
    int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
    return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
  }

  /**
   * Maps positions 1 to 8 to 10 MB, 100 MB, 500 MB, 1 GB, 1.5 GB, 2 GB, 3 GB and 4 GB in bytes.
   * Any other position falls back to 2 GB, the same as position 6.
   */
  public static long getSizeBytes(int sizePos) {
    if (sizePos == 1) {
      return 10 * 1024 * 1024;
    } else if (sizePos == 2) {
      return 100 * 1024 * 1024;
    } else if (sizePos == 3) {
      return 500 * 1024 * 1024;
    } else if (sizePos == 4) {
      return 1 * 1024 * 1024 * 1024;
    } else if (sizePos == 5) {
      // The product 1.5 × 1024³ is worked out in double and cast, giving exactly 1,610,612,736.
      return (long) (1.5 * 1024 * 1024 * 1024);
    } else if (sizePos == 6) {
      // From 2 GB up the first factor is long, because 2 × 1024³ = 2,147,483,648 is one past the
      // int maximum and would wrap negative in int arithmetic.
      return 2L * 1024 * 1024 * 1024;
    } else if (sizePos == 7) {
      return 3L * 1024 * 1024 * 1024;
    } else if (sizePos == 8) {
      return 4L * 1024 * 1024 * 1024;
    }

    return 2L * 1024 * 1024 * 1024;
  }

  /**
   * Maps positions 1 to 8 to 10, 30 and 45 minutes and 1, 1.5, 2, 3 and 4 hours in milliseconds,
   * with 2 hours for any other position. The largest value, 14,400,000, fits in an int.
   */
  public static long getDurationMillis(int durationPos) {
    if (durationPos == 1) {
      return 10 * 60 * 1000;
    } else if (durationPos == 2) {
      return 30 * 60 * 1000;
    } else if (durationPos == 3) {
      return 45 * 60 * 1000;
    } else if (durationPos == 4) {
      return 1 * 60 * 60 * 1000;
    } else if (durationPos == 5) {
      return (long) (1.5 * 60 * 60 * 1000);
    } else if (durationPos == 6) {
      return 2 * 60 * 60 * 1000;
    } else if (durationPos == 7) {
      return 3 * 60 * 60 * 1000;
    } else if (durationPos == 8) {
      return 4 * 60 * 60 * 1000;
    }

    return 2 * 60 * 60 * 1000;
  }

  /**
   * Joins size, duration and frequency text with single spaces. Size and duration match only the
   * exact values from getSizeBytes and getDurationMillis, and any other value keeps the 2GB or
   * 2-hour default. For example, 524,288,000 bytes and 2,700,000 ms give "500MB" and "45" plus the
   * minute label.
   */
  public static String describeSettings(Context context, long sizeBytes, long durationMillis, int sampleRate) {

    String sizeFormatted = "2GB";
    String duration = "2" + context.getString(R.string.setting_duration_hours);
    String frequency = context.getString(R.string.setting_quality) + "1" + context.getString(R.string.setting_quality_moderate);

    if (sizeBytes == 1610612736L) {
      sizeFormatted = "1.5GB";
    } else if (sizeBytes == 3221225472L) {
      sizeFormatted = "3GB";
    } else if (sizeBytes == 4294967296L) {
      sizeFormatted = "4GB";
    } else if (sizeBytes == 10485760L) {
      sizeFormatted = "10MB";
    } else if (sizeBytes == 104857600L) {
      sizeFormatted = "100MB";
    } else if (sizeBytes == 524288000L) {
      sizeFormatted = "500MB";
    } else if (sizeBytes == 1073741824L) {
      sizeFormatted = "1GB";
    } else if (sizeBytes == 2147483648L) {
      sizeFormatted = "2GB";
    }

    // Each constant is minutes × 60,000, for example 45 × 60,000 = 2,700,000.
    if (durationMillis == 600000L) {
      duration = "10" + context.getString(R.string.setting_duration_minute);
    } else if (durationMillis == 1800000L) {
      duration = "30" + context.getString(R.string.setting_duration_minute);
    } else if (durationMillis == 2700000L) {
      duration = "45" + context.getString(R.string.setting_duration_minute);
    } else if (durationMillis == 3600000L) {
      duration = "1" + context.getString(R.string.setting_duration_hours);
    } else if (durationMillis == 5400000L) {
      duration = "1.5" + context.getString(R.string.setting_duration_hours);
    } else if (durationMillis == 7200000L) {
      duration = "2" + context.getString(R.string.setting_duration_hours);
    } else if (durationMillis == 10800000L) {
      duration = "3" + context.getString(R.string.setting_duration_hours);
    } else if (durationMillis == 14400000L) {
      duration = "4" + context.getString(R.string.setting_duration_hours);
    }

    // The sample rate goes in as a plain number between the two labels, with no spaces added.
    frequency = context.getString(R.string.setting_quality) + sampleRate + context.getString(R.string.setting_quality_moderate);

    return sizeFormatted + " " + duration + " " + frequency;

  }

}
