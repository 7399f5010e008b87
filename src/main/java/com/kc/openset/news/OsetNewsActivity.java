/*
 * Hosts the tabbed news list: a horizontal RecyclerView of category titles switches between
 * NewsTypeFragment instances, one per category, each built with the same ad ids and the shared
 * StartTimeListener. That listener drives a reading countdown in 100 ms ticks: start() begins or
 * resumes progressHandler, onStopScroll() halts it, and startActivityDetials() opens
 * OSETNewsWebViewActivity with the current countdown state. When that screen returns,
 * onActivityResult takes its downTime and nowDownCount so the countdown carries on across both
 * screens. Each finished round calls onTimeOver on NewsListenerHolder.listener if one is set.
 */
package com.kc.openset.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.NewsListenerHolder;
import com.kc.openset.OSETNewsListener;
import com.kc.openset.R;
import com.kc.openset.bean.NewsItem;
import com.kc.openset.util.CircularProgressView;
import com.kc.openset.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class OsetNewsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    private ImageView backButton;
    private List<String> titles;
    private List<String> types;
    private String posId;
    private String bannerId;
    private String insertId;
    private Activity activity;
    private String videoPosId;
    private int adInterval;
    private int maxTime;
    private CircularProgressView progressView;
    private RelativeLayout downLayout;
    /**
     * True once ticking has been started by start() or onResume; onStop clears it so either can
     * start ticking again.
     */
    private boolean counting = false;
    private boolean isVerify;
    /**
     * Set by onStop so the next onResume queues a tick.
     */
    private boolean resumeNeeded = false;
    private int downTime;
    /**
     * A tick that sees true is dropped without rescheduling; set by onStopScroll and onStop,
     * cleared only in start().
     */
    private volatile boolean stopped = false;

    /**
     * Index matches titles and types, and each fragment's tag is its index as a string.
     */
    private ArrayList<NewsTypeFragment> fragments = new ArrayList<>();

    private int maxDownCount = 1;
    private int nowDownCount = 0;

    public int getLayoutId(){ return R.layout.oset_activity_news; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        activity = this;
        posId = getIntent().getStringExtra("posId");
        bannerId = getIntent().getStringExtra("bannerId");
        insertId = getIntent().getStringExtra("insertId");
        videoPosId = getIntent().getStringExtra("videoPosId");
        adInterval = getIntent().getIntExtra("adInterval", 6);
        maxTime = getIntent().getIntExtra("maxTime", 0);
        // Converts the seconds extra into 100 ms ticks: 30 becomes 300, and 300 ticks at 100 ms
        // take 30 seconds.
        maxTime *= 10;
        isVerify = getIntent().getBooleanExtra("isVerify", false);
        maxDownCount = getIntent().getIntExtra("maxDownCount", 1);
        Logger.log("OsetNewsActivity", String.format("showNews 跳转到资讯页 posId=%s bannerId=%s insertId=%s videoPosId=%s adInterval=%s maxTime=%s isVerify=%s maxDownCount=%s", posId, bannerId, insertId, videoPosId, adInterval, maxTime, isVerify, maxDownCount));
        Logger.flush();
        initViews();
    }

    /**
     * Hides every fragment the manager holds in one transaction, then either adds the chosen
     * fragment under its index tag on first visit or shows the existing one found by that tag;
     * position must lie within fragments.
     */
    public void showTab(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : getSupportFragmentManager().getFragments()) {
            if (tab != null) {
                fragmentTransaction.hide(tab);
            }
        }
        fragmentTransaction.commit();

        if (!fragments.get(position).isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_news, fragments.get(position), position + "").commit();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(position + "");
            FragmentTransaction showTransaction = getSupportFragmentManager().beginTransaction();
            showTransaction.show(fragment);
            showTransaction.commit();
        }
    }

    private void initTabs() {
        // titles, types and fragments are filled in the same order so one index refers to the same
        // category in all three.
        titles = new ArrayList<>();
        types = new ArrayList<>();
        titles.add("推荐");
        types.add("top");
        fragments.add(new NewsTypeFragment().setData("top", posId, adInterval, videoPosId, listener));
        titles.add("社会");
        types.add("shehui");
        fragments.add(new NewsTypeFragment().setData("shehui", posId, adInterval, videoPosId, listener));
        titles.add("国内");
        types.add("guonei");
        fragments.add(new NewsTypeFragment().setData("guonei", posId, adInterval, videoPosId, listener));
        titles.add("国际");
        types.add("guoji");
        fragments.add(new NewsTypeFragment().setData("guoji", posId, adInterval, videoPosId, listener));
        titles.add("娱乐");
        types.add("yule");
        fragments.add(new NewsTypeFragment().setData("yule", posId, adInterval, videoPosId, listener));
        titles.add("体育");
        types.add("tiyu");
        fragments.add(new NewsTypeFragment().setData("tiyu", posId, adInterval, videoPosId, listener));
        titles.add("军事");
        types.add("junshi");
        fragments.add(new NewsTypeFragment().setData("junshi", posId, adInterval, videoPosId, listener));
        titles.add("科技");
        types.add("keji");
        fragments.add(new NewsTypeFragment().setData("keji", posId, adInterval, videoPosId, listener));
        titles.add("财经");
        types.add("caijing");
        fragments.add(new NewsTypeFragment().setData("caijing", posId, adInterval, videoPosId, listener));
        titles.add("时尚");
        types.add("shishang");
        fragments.add(new NewsTypeFragment().setData("shishang", posId, adInterval, videoPosId, listener));
    }

    public void initViews() {
        recyclerView = findViewById(R.id.rv);
        backButton = findViewById(R.id.iv_back);
        progressView = findViewById(R.id.ocpv_progress);
        downLayout = findViewById(R.id.rl_down);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClose fires only when a listener is registered; each fragment's ad cache is
                // released before the activity finishes.
                if (NewsListenerHolder.listener != null) {
                    Logger.log("OsetNewsActivity", "关闭新闻页");
                    Logger.flush();
                    NewsListenerHolder.listener.onClose();
                }
                for (NewsTypeFragment fragment : fragments) {
                    fragment.releaseAdCache();
                }
                finish();
            }
        });

        //tab
        initTabs();
        // initTabs must run first because the adapter is built from titles.
        adapter = new NewsAdapter(this, titles, new RecycleItemListener() {
            @Override
            public void onItemClick(int position) {
                adapter.setSelectedPosition(position);
                showTab(position);
            }
        });
        recyclerView.setAdapter(adapter);

        initLayoutManager();
        // Opens the first category when the screen appears.
        showTab(0);
    }

    private void initLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    }

    private StartTimeListener listener = new StartTimeListener() {
        @Override
        public void start() {
            // The first call shows the progress layout and starts ticking. Later calls restart
            // only if stopped is set and rounds remain; a call while already running returns
            // early, and removeMessages keeps a single tick chain.
            if (!counting && maxTime != 0 && nowDownCount < maxDownCount) {
                counting = true;
                downLayout.setVisibility(View.VISIBLE);
            } else {
                if (!stopped || maxTime == 0 || nowDownCount >= maxDownCount) {
                    return;
                }
                stopped = false;
            }
            progressHandler.removeMessages(1);
            progressHandler.sendEmptyMessageDelayed(1, 100);
        }

        @Override
        public void onStopScroll() {
            // The handler reads this flag on its next tick and ends the chain.
            stopped = true;
        }

        @Override
        public void startActivityDetials(NewsItem newsItem) {
            // maxTime is already in ticks, and refreshRate 10 gives the detail screen 100 ms ticks
            // too, so the countdown runs at the same speed there. Request code 11111 is matched in
            // onActivityResult.
            Intent intent = new Intent(OsetNewsActivity.this.activity, OSETNewsWebViewActivity.class);
            intent.putExtra("url", newsItem.getUrl());
            intent.putExtra("html_data", newsItem.getHtmlData());
            intent.putExtra("maxTime", maxTime);
            intent.putExtra("isVerify", isVerify);
            intent.putExtra("downTime", downTime);
            intent.putExtra("insertId", insertId);
            intent.putExtra("bannerId", bannerId);
            intent.putExtra("nowDownCount", nowDownCount);
            intent.putExtra("maxDownCount", maxDownCount);
            intent.putExtra("refreshRate", 10);
            OsetNewsActivity.this.activity.startActivityForResult(intent, 11111);
        }
    };

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Clears the static listener so no callback outlives this screen.
        NewsListenerHolder.listener = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's default key handling is skipped; the
        // back button is the way out.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The layout is hidden, then shown again only if the countdown has time and rounds left;
        // downTime 150 of maxTime 300 shows 5000 on the 0–10000 scale.
        if (requestCode == 11111) {
            downLayout.setVisibility(View.GONE);
            downTime = data.getIntExtra("downTime", 0);
            nowDownCount = data.getIntExtra("nowDownCount", nowDownCount);
            if (downTime < maxTime && maxTime != 0 && nowDownCount < maxDownCount) {
                downLayout.setVisibility(View.VISIBLE);
                progressView.setProgress((int) (downTime * 10000.0 / maxTime));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // stopped is still true from onStop, so this tick is dropped; counting resumes only when
        // start() clears stopped.
        if (resumeNeeded && !counting && maxTime != 0 && nowDownCount < maxDownCount) {
            counting = true;
            resumeNeeded = false;
            progressHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks ticking as not running and stopped, and removes the pending tick, so onResume and
        // start() can start it again.
        counting = false;
        resumeNeeded = true;
        stopped = true;
        progressHandler.removeMessages(1);
    }

    public final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A dropped tick does not reschedule itself, so the chain ends here.
            if (stopped) {
                return;
            }
            downTime++;
            // With maxTime 300, tick 150 sets progress to 10000.0 × 150 / 300 = 5000.
            progressView.setProgress((int) (10000.0 * downTime / maxTime));
            if (downTime < maxTime) {
                progressHandler.sendEmptyMessageDelayed(1, 100);
            } else {
                // At the end of a round the counter rises and downTime resets; the next round
                // starts after 100 ms if rounds remain, otherwise the layout is hidden.
                nowDownCount++;
                downTime = 0;
                if (nowDownCount < maxDownCount) {
                    progressHandler.sendEmptyMessageDelayed(1, 100);
                } else {
                    downLayout.setVisibility(View.GONE);
                }
                OSETNewsListener newsListener = NewsListenerHolder.listener;
                if (newsListener != null) {
                    newsListener.onTimeOver();
                    Logger.log("OsetNewsActivity", "新闻资讯任务完成回调");
                    Logger.flush();
                }
            }
        }
    };
}
