/*
 * Shows the logged-in user's profile, a seven-slot daily sign-in strip, and buttons for logout,
 * account deletion, notices and feedback. onCreate binds the views and fills the strip through
 * initData from the sign count kept in LoginPrefs. onResume reloads currentUser from AppSettings
 * and redraws the profile, so currentUser stays null until the first resume. Sign-in, logout and
 * account deletion each send a POST through HttpClient, and their callbacks update LoginPrefs.
 * Logout and deletion also post LoginEvent.LOGIN_OUT on EventBus and then close the screen.
 */
package com.ox.recorder.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import app.net.HttpClient;
import app.net.callback.TextResponseCallback;
import app.storage.LoginPrefs;
import org.greenrobot.eventbus.EventBus;
import app.event.LoginEvent;
import app.ads.AppSettings;
import app.audio.model.StepItem;
import app.audio.model.UserInfo;
import app.util.ApiConfig;
import app.util.AppUtil;
import app.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.ox.recorder.R;
import com.ox.recorder.widget.RoundImageView;
import com.ox.recorder.widget.StepsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 个人中心
 */
public class MineActivity extends BaseActivity {

  /**
   * Views bound by findViewById in onCreate after setContentView. They are null before that, so
   * initData and refreshUserInfo only work once onCreate has bound them.
   */
  public RoundImageView avatarView;
  public TextView nicknameView;
  public TextView phoneView;
  public TextView scoreView;
  public ImageView bottomBadgeIcon;
  public ImageView topBadgeIcon;
  public TextView bottomBadgeText;
  public TextView topBadgeText;
  public ImageView topBadgeView;
  public Button signinButton;
  public StepsView stepsView;
  /**
   * The seven slots of the sign-in strip, rebuilt by initData and changed in place by
   * performSignin. A state of -1 leaves a slot unfilled and 1 fills it.
   */
  public List<StepItem> stepItems = new ArrayList<>();
  /**
   * User read from AppSettings on each resume. While it is null, performSignin and
   * requestDestroyAccount return without doing anything.
   */
  public UserInfo currentUser;

  public static void start(Context context) {
    context.startActivity(new Intent(context, MineActivity.class));
  }

  /**
   * Formats today as yyyy-MM-dd in the default time zone and compares it with the value under
   * "date" in the "SP" preferences. On a mismatch it stores today with a synchronous commit and
   * returns true, so a second call on the same day returns false. The first call on a device finds
   * the default 0000-00-00 and returns true.
   */
  public final boolean isNewDay(Context context) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
    SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
    String saveDate = sp.getString("date", "0000-00-00");
    if (!date.equals(saveDate)) {
      SharedPreferences.Editor editor = sp.edit();
      editor.putString("date", date).commit();
      return true;
    }
    return false;
  }

  /**
   * Resets all seven slots to unfilled, then fills the first N, where N is the sign count from
   * LoginPrefs. A count of 3 fills slots 0, 1 and 2. Slot i is read by index, so the count has to
   * stay within 0 to 7.
   */
  public final void initData() {

    stepItems.clear();
    stepItems.add(new StepItem(-1, 5));
    stepItems.add(new StepItem(-1, 15));
    stepItems.add(new StepItem(-1, 20));
    stepItems.add(new StepItem(-1, 25));
    stepItems.add(new StepItem(-1, 30));
    stepItems.add(new StepItem(-1, 35));
    stepItems.add(new StepItem(-1, 40));

    int sign = LoginPrefs.getInstance().getSign();
    for (int i = 0; i < sign; ++i) {
      stepItems.get(i).setState(1);
    }
    stepsView.setStepNum(stepItems);
  }

  /**
   * Asks the server to delete the account for currentUser's uid, as set by refreshUserInfo. With
   * no user logged in there is no account, and nothing happens.
   */
  public final void requestDestroyAccount() {

    if (currentUser == null) {
      return;
    }
    Map<String, String> params = new HashMap<>();
    params.put("uid", "" + currentUser.getUid());

    HttpClient.getInstance().post(ApiConfig.baseUrl + "/login/destroy")
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .params(params).build().enqueue(new TextResponseCallback() {

      // On failure only the exception message is shown, and stored login data is left as it was.
      @Override
      public void onError(Call call, Exception e, int id) {
        //请求数据错误
        ToastUtil.showToast(MineActivity.this, e.getMessage());
      }

      @Override
      public void onResponse(String response, int id) {
        // Unlike requestLogout, this wipes the stored name, password and content as well as
        // clearing the logged-in flag.
        LoginPrefs.getInstance().saveLogin("", "", "", false);
        EventBus.getDefault().post(LoginEvent.LOGIN_OUT);
        finish();
      }
    });
  }

  /**
   * Takes the current login user from AppSettings and, when there is one, fills avatar, nickname,
   * phone, score and badges. With no user the views keep what they showed before. Badges are only
   * switched on here: the top badge view is made visible when present but never hidden again.
   */
  public final void refreshUserInfo() {

    currentUser = AppSettings.getInstance().getLoginUser();

    if (currentUser != null) {

      // The avatar URL is ApiConfig.avatarUrl followed by the user's avatar value, loaded by Glide
      // into the round image view.
      Glide.with(MineActivity.this).load(ApiConfig.avatarUrl + currentUser.getAvatar()).into(avatarView);
      nicknameView.setText(currentUser.getNickname());
      phoneView.setText(currentUser.getPhone());
      scoreView.setText(currentUser.getScore() + "");

      if (currentUser.hasTopBadge()) {
        topBadgeView.setVisibility(View.VISIBLE);
        topBadgeIcon.setImageResource(R.drawable.mine_badge_vip);
        topBadgeText.setText(getString(R.string.mine_badge_vip_text));
      }

      if (currentUser.hasBottomBadge()) {
        bottomBadgeIcon.setImageResource(R.drawable.mine_badge_auth);
        bottomBadgeText.setText(getString(R.string.mine_badge_auth_text));
      }
    }
  }

  private void onSigninClick(View v) {
    performSignin();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mine);
    // The custom action bar is set and then hidden, and the layout supplies its own close control,
    // rl_close.
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.action_bar_custom);
    getSupportActionBar().hide();

    findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    avatarView = findViewById(R.id.iv_avatar);
    nicknameView = findViewById(R.id.tv_nickname);
    phoneView = findViewById(R.id.tv_phone);
    scoreView = findViewById(R.id.tv_score);
    bottomBadgeText = findViewById(R.id.tv_bottom_badge_text);
    topBadgeText = findViewById(R.id.tv_badge_text);
    topBadgeView = findViewById(R.id.iv_badge_bg);
    bottomBadgeIcon = findViewById(R.id.iv_badge_bottom);
    topBadgeIcon = findViewById(R.id.iv_badge);
    stepsView = findViewById(R.id.stepsView);
    signinButton = findViewById(R.id.bt_signin);

    findViewById(R.id.bt_logout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestLogout();
      }
    });

    findViewById(R.id.tv_destroy_account).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestDestroyAccount();
      }
    });

    findViewById(R.id.tv_notice).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NoticeActivity.start(MineActivity.this);
      }
    });

    // Runs after stepsView is bound, since initData pushes the slots into it.
    initData();

    signinButton.setOnClickListener(this::onSigninClick);

    findViewById(R.id.bt_feedback).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FeedActivity.start(MineActivity.this);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading on every resume shows login changes made while another screen was on top.
    refreshUserInfo();
  }

  /**
   * 调接口实现退出登录
   */
  public final void requestLogout() {

    // The logout request carries no parameters, only the JSON content type header.
    final HashMap<String, String> params = new HashMap<>();

    HttpClient.getInstance().post(ApiConfig.baseUrl + "/login/logout")
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .params(params).build().enqueue(new TextResponseCallback() {

      @Override
      public void onError(Call call, Exception e, int id) {
        //请求数据错误
        ToastUtil.showToast(MineActivity.this, e.getMessage());
      }

      @Override
      public void onResponse(String response, int id) {
        LoginPrefs.LoginInfo info = LoginPrefs.getInstance().getLoginInfo();
        // Only the logged-in flag turns false. The stored name and content are kept.
        LoginPrefs.getInstance().saveLogin(info.getLoginName(), info.getPwd(), info.getContent(), false);
        EventBus.getDefault().post(LoginEvent.LOGIN_OUT);
        finish();
      }
    });
  }

  /**
   * Runs only with a logged-in user and, through isNewDay, at most once per calendar day. isNewDay
   * records the day before any request is sent. The count is advanced, drawn and saved locally
   * first, then uid is posted to /signin. For example, a stored count of 2 becomes 3 and fills
   * slots 0 to 2.
   */
  public final void performSignin() {

    if (currentUser != null) {

      if (isNewDay(MineActivity.this)) {

        int sign = LoginPrefs.getInstance().getSign();

        sign++;

        // Wraps the cycle. A stored 6 becomes 7 and fills all seven slots. A stored 7 becomes 8,
        // which is above 7, so every slot resets to -1 and only slot 0 is filled.
        if (sign > 7) {
          for (StepItem s : stepItems) {
            s.setState(-1);
          }
          sign = 1;
        }

        for (int i = 0; i < sign; ++i) {
          stepItems.get(i).setState(1);
        }

        stepsView.setStepNum(stepItems);
        LoginPrefs.getInstance().saveSign(sign);

        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + currentUser.getUid());

        HttpClient.getInstance().post(ApiConfig.baseUrl + "/signin")
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .params(params).build().enqueue(new TextResponseCallback() {

          // A network failure shows a generic failure text, and the locally advanced count and
          // saved day stay as they are.
          @Override
          public void onError(Call call, Exception e, int id) {
            //请求数据错误
            ToastUtil.showToast(MineActivity.this, getString(R.string.mine_signin_failed));
          }

          @Override
          public void onResponse(String response, int id) {

            // A body that is not JSON is ignored without any message.
            if (AppUtil.isJson(response)) {
              JSONObject json = JSON.parseObject(response);
              if (json != null) {
                String state = json.getString("state");
                if (state != null && state.equals("ok")) {
                  LoginPrefs.LoginInfo info = LoginPrefs.getInstance().getLoginInfo();
                  // On state "ok" the whole response body is stored as the login content with the
                  // logged-in flag set, keeping the saved name and password, and then the profile
                  // is redrawn.
                  LoginPrefs.getInstance().saveLogin(info.getLoginName(), info.getPwd(), response, true);
                  refreshUserInfo();
                } else {
                  // Any other or missing state shows the server's msg field.
                  ToastUtil.showToast(MineActivity.this, json.getString("msg"));
                }
              } else {
                ToastUtil.showToast(MineActivity.this, getString(R.string.mine_signin_failed));
              }
            }
          }
        });

      } else {
        // Reached when the day is already recorded, so a second tap on the same day only shows
        // this message.
        ToastUtil.showToast(this, getString(R.string.mine_signed_today));
      }
    }
  }
}
