/*
 * Builds a news screen from a horizontal tab strip and one child NewsTypeFragment per category,
 * and swaps the visible child when a tab is tapped. setData and setClickListener must run before
 * initView, because initTabs copies posId, the clamped adInterval, videoPosId and clickListener
 * into every child at that point. initView reports an open event, builds the ten tabs, wires the
 * tab adapter and shows tab 0. Children open an article through the shared detailListener, which
 * starts a web view activity that carries the insert and banner ids.
 */
package com.kc.openset.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.OSETVideoContent;
import com.kc.openset.R;
import com.kc.openset.TrackReporter;
import com.kc.openset.bean.NewsItem;
import com.kc.openset.listener.OSETNewsClickListener;
import com.kc.openset.util.DeviceUtil;
import com.kc.openset.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseFragment {

    /**
     * Tab strip adapter. On each tap its selected position is updated before the matching child is
     * shown.
     */
    private NewsAdapter adapter;

    /**
     * Parallel lists filled by initTabs. Index i of titles, types and fragments describes the same
     * tab, and that index, as a string, is the tag used in showTab.
     */
    private List<String> titles;
    private List<String> types;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private RelativeLayout titleLayout;
    private RecyclerView recyclerView;
    /**
     * Ids kept from setData. posId and videoPosId go to every child, while insertId and bannerId
     * go only to the detail page intent.
     */
    private String posId, videoPosId, insertId, bannerId;
    /**
     * Held between 5 and 10 by setData. Each child receives it as its pageSize, the spacing it
     * uses when inserting feed ads.
     */
    private int adInterval;

    private Activity activity;

    private OSETNewsClickListener clickListener;

    /**
     * Static accessors let the anonymous listeners below read instance fields through the outer
     * fragment reference.
     */
    public static Activity getHostActivity(NewsFragment newsFragment) {
        return newsFragment.activity;
    }

    public static NewsAdapter getAdapter(NewsFragment newsFragment) {
        return newsFragment.adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.oset_activity_news;
    }

    /**
     * Clamps adInterval into 5..10 before storing it: 3 becomes 5, 12 becomes 10, and 7 stays 7.
     * Returns this so the call can be chained with setClickListener.
     */
    public NewsFragment setData(Activity activity, String posId, int adInterval, String videoPosId, String insertId, String bannerId) {
        if (adInterval > 10) {
            this.adInterval = 10;
        } else if (adInterval < 5) {
            this.adInterval = 5;
        } else {
            this.adInterval = adInterval;
        }
        this.posId = posId;
        this.videoPosId = videoPosId;

        this.insertId = insertId;
        this.bannerId = bannerId;

        this.activity = activity;

        Logger.debug("NewsFragment", String.format("setData 咨询页绑定数据 posId=%s bannerId=%s insertId=%s videoPosId=%s adInterval=%s", posId, bannerId, insertId, videoPosId, adInterval));

        return this;
    }

    public NewsFragment setClickListener(OSETNewsClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void initView(View rootView) {
        Logger.debug("NewsFragment", "initView 资讯页绑定数据");
        Logger.init();
        titleLayout = rootView.findViewById(R.id.rl_title);
        titleLayout.setVisibility(View.GONE);
        // The open event is reported each time the view is built, keyed by the ad spot id and this
        // device's id, so posId must already be set.
        Map<String, String> map = new HashMap<>();
        map.put("adSpotId", posId);
        map.put("deviceId", DeviceUtil.getDeviceId(getContext()));
        TrackReporter.report(getContext(), "https://track.adservice.example/track/content/tt/open", map);
        recyclerView = rootView.findViewById(R.id.rv);
        initTabs();
        adapter = new NewsAdapter(getContext(), titles, new RecycleItemListener() {
            @Override
            public void onItemClick(int position) {
                getAdapter(NewsFragment.this).setSelectedPosition(position);
                showTab(position);
            }
        });
        recyclerView.setAdapter(adapter);
        setupTabLayoutManager();
        // Tab 0 is shown first, and its child is added to the container here for the first time.
        showTab(0);
    }

    /**
     * Hides every attached child. It then either adds the requested child under its position tag,
     * or shows the already added instance found by that tag. Each step is a separate transaction,
     * and commit schedules it rather than running it at once. A position outside 0..9 fails in
     * fragments.get.
     */
    public void showTab(int position) {
        // 首先隐藏所有子fragment
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            if (tab != null) {
                fragmentTransaction.hide(tab);
            }
        }
        fragmentTransaction.commit();

        // 判断当前容器是否已加入对应的fragment，未加入则加入
        if (!fragments.get(position).isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_news, fragments.get(position), position + "")
                    .commit();
        } else {
            Fragment fragment = getChildFragmentManager()
                    .findFragmentByTag(position + "");

            FragmentTransaction showTransaction = getChildFragmentManager().beginTransaction();
            showTransaction.show(fragment);
            showTransaction.commit();

        }
    }

    /**
     * Clearing fragments keeps a second call from appending duplicates, and titles and types are
     * replaced by new lists. Every child gets the same ad settings and detailListener and differs
     * only in its category key.
     */
    private void initTabs() {
        titles = new ArrayList<>();
        types = new ArrayList<>();
        fragments.clear();
        titles.add("推荐");
        types.add("top");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("top", posId, adInterval, videoPosId, detailListener));

        titles.add("社会");
        types.add("shehui");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("shehui", posId, adInterval, videoPosId,  detailListener));

        titles.add("国内");
        types.add("guonei");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("guonei", posId, adInterval, videoPosId, detailListener));

        titles.add("国际");
        types.add("guoji");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("guoji", posId, adInterval, videoPosId, detailListener));

        titles.add("娱乐");
        types.add("yule");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("yule", posId, adInterval, videoPosId, detailListener));

        titles.add("体育");
        types.add("tiyu");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("tiyu", posId, adInterval, videoPosId, detailListener));

        titles.add("军事");
        types.add("junshi");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("junshi", posId, adInterval, videoPosId, detailListener));

        titles.add("科技");
        types.add("keji");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("keji", posId, adInterval, videoPosId, detailListener));

        titles.add("财经");
        types.add("caijing");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("caijing", posId, adInterval, videoPosId, detailListener));

        titles.add("时尚");
        types.add("shishang");
        fragments.add(new NewsTypeFragment().setClickListener(clickListener).setData("shishang", posId, adInterval, videoPosId, detailListener));
    }

    private void setupTabLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Shared by all children and created with this fragment, so it is already set when initTabs
     * hands it out. start and onStopScroll do nothing here. startActivityDetials opens
     * OSETNewsWebViewActivity from the host activity with the item's url and HTML, a maxTime of 0,
     * and the insert and banner ids.
     */
    private StartTimeListener detailListener = new StartTimeListener() {
        @Override
        public void start() {
        }

        @Override
        public void onStopScroll() {

        }

        @Override
        public void startActivityDetials(NewsItem newsItem) {
            Intent intent = new Intent(getHostActivity(NewsFragment.this), OSETNewsWebViewActivity.class);
            intent.putExtra("url", newsItem.getUrl());
            intent.putExtra("html_data", newsItem.getHtmlData());
            intent.putExtra("maxTime", 0);
            intent.putExtra("insertId", getInsertId(NewsFragment.this));
            intent.putExtra("bannerId", getBannerId(NewsFragment.this));
            getHostActivity(NewsFragment.this).startActivity(intent);
        }
    };

    public static String getInsertId(NewsFragment newsFragment) {
        return newsFragment.insertId;
    }

    public static String getBannerId(NewsFragment newsFragment) {
        return newsFragment.bannerId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the shared video content singleton that the child tabs use to load video views.
        OSETVideoContent.getInstance().destroy();
    }

}
