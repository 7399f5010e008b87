/*
 * onCreate attaches an empty ArticleAdapter and then calls loadArticles, which posts to
 * /article/list with no parameters. When the reply's state is "ok", its data array is parsed by
 * AppUtil.parseNotices and put into the adapter. Any other reply shows the server's msg as a
 * toast, and a network error shows the exception's message.
 */
package com.ox.recorder.activity;

import app.net.HttpClient;
import app.net.callback.TextResponseCallback;
import app.util.ApiConfig;
import app.util.AppUtil;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ox.recorder.R;
import com.ox.recorder.adapter.ArticleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * The backend's articles; a row opens the article's page (ArticleAdapter).
 */
public class ArticleActivity extends BaseActivity {

  public ArticleAdapter adapter;

  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, ArticleActivity.class));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_article);
    // The custom bar is set up and then hidden, so only the layout's own close button, rl_close,
    // is on screen.
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.action_bar_custom);
    getSupportActionBar().hide();
    findViewById(R.id.rl_close).setOnClickListener(v -> finish());

    RecyclerView list = findViewById(R.id.recyclerView);
    list.setLayoutManager(new LinearLayoutManager(this));
    // Created empty so the list is attached before the request returns.
    adapter = new ArticleAdapter(this, new ArrayList<>());
    list.setAdapter(adapter);
    loadArticles();
  }

  public final void loadArticles() {
    HttpClient.getInstance().post(ApiConfig.baseUrl + "/article/list")
            .params(new HashMap<>()).build().enqueue(new TextResponseCallback() {

      @Override
      public void onError(Call call, Exception e, int id) {
        ToastUtil.showToast(ArticleActivity.this, e.getMessage());
      }

      @Override
      public void onResponse(String response, int id) {
        JSONObject json = JSON.parseObject(response);
        if ("ok".equals(json.getString("state"))) {
          // The parsed items replace the adapter's content, and the whole list is then redrawn.
          adapter.setItems(AppUtil.parseNotices(json.getJSONArray("data")));
          adapter.notifyDataSetChanged();
        } else {
          // The list keeps whatever it showed before; nothing retries the load.
          ToastUtil.showToast(ArticleActivity.this, json.getString("msg"));
        }
      }
    });
  }
}
