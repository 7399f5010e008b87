/*
 * Posts the feedback text to /feedback and adds the logged-in user's uid when there is one;
 * without a user, only content is sent. A reply whose state is "ok" shows the feed_sent toast and
 * closes the screen. Any other reply shows the server's msg, and a network error shows the
 * exception's message. In both cases the screen stays open, so the same text can be sent again.
 */
package com.ox.recorder.activity;

import app.ads.AppSettings;
import app.audio.model.UserInfo;
import app.net.HttpClient;
import app.net.callback.TextResponseCallback;
import app.util.ApiConfig;
import app.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ox.recorder.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sends the user's feedback text to the backend and closes once it is received.
 */
public class FeedActivity extends BaseActivity {

  public EditText feedbackView;

  public static void start(Context context) {
    context.startActivity(new Intent(context, FeedActivity.class));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feed);
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.action_bar_custom);
    // The custom bar is hidden at once, leaving the layout's close button, rl_close, as the way
    // out.
    getSupportActionBar().hide();
    findViewById(R.id.rl_close).setOnClickListener(v -> finish());

    feedbackView = findViewById(R.id.et_feedback);
    findViewById(R.id.bt_send).setOnClickListener(v -> sendFeedback());
  }

  public final void sendFeedback() {
    Map<String, String> params = new HashMap<>();
    UserInfo user = AppSettings.getInstance().getLoginUser();
    if (user != null) {
      // Concatenation turns the numeric uid into a string, since the params map holds only
      // strings.
      params.put("uid", "" + user.getUid());
    }
    // The text is sent as typed, even when empty; nothing here checks it.
    params.put("content", feedbackView.getText().toString());

    HttpClient.getInstance().post(ApiConfig.baseUrl + "/feedback")
            .params(params).build().enqueue(new TextResponseCallback() {

      @Override
      public void onError(Call call, Exception e, int id) {
        ToastUtil.showToast(FeedActivity.this, e.getMessage());
      }

      @Override
      public void onResponse(String response, int id) {
        JSONObject json = JSON.parseObject(response);
        if ("ok".equals(json.getString("state"))) {
          ToastUtil.showToast(FeedActivity.this, getString(R.string.feed_sent));
          // Closes only after the backend confirms, so a failed send leaves the text in place.
          finish();
        } else {
          ToastUtil.showToast(FeedActivity.this, json.getString("msg"));
        }
      }
    });
  }
}
