package com.ox.recorder.activity;

import app.ads.AppSettings;
import app.audio.model.UserInfo;
import app.net.HttpClient;
import app.net.callback.TextResponseCallback;
import app.util.ApiConfig;
import app.util.AppUtil;
import app.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ox.recorder.R;
import com.ox.recorder.adapter.NoticeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The logged-in user's notices from the backend.
 */
public class NoticeActivity extends BaseActivity {

  public NoticeAdapter adapter;

  public static void start(Context context) {
    context.startActivity(new Intent(context, NoticeActivity.class));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notice);
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.action_bar_custom);
    getSupportActionBar().hide();
    findViewById(R.id.rl_close).setOnClickListener(v -> finish());

    RecyclerView list = findViewById(R.id.recyclerView);
    list.setLayoutManager(new LinearLayoutManager(this));
    adapter = new NoticeAdapter(this, new ArrayList<>());
    list.setAdapter(adapter);
    loadNotices();
  }

  public final void loadNotices() {
    Map<String, String> params = new HashMap<>();
    UserInfo user = AppSettings.getInstance().getLoginUser();
    if (user != null) {
      params.put("uid", "" + user.getUid());
    }

    HttpClient.getInstance().post(ApiConfig.baseUrl + "/notice/list")
            .params(params).build().enqueue(new TextResponseCallback() {

      @Override
      public void onError(Call call, Exception e, int id) {
        ToastUtil.showToast(NoticeActivity.this, e.getMessage());
      }

      @Override
      public void onResponse(String response, int id) {
        JSONObject json = JSON.parseObject(response);
        if ("ok".equals(json.getString("state"))) {
          adapter.setItems(AppUtil.parseMessages(json.getJSONArray("data")));
          adapter.notifyDataSetChanged();
        } else {
          ToastUtil.showToast(NoticeActivity.this, json.getString("msg"));
        }
      }
    });
  }
}
