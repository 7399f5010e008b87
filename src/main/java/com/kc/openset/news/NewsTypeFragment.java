/*
 * Shows one news category in a pull-to-refresh list, pages through a content API, and mixes ad and
 * video views into the same item list. loadData requests a batch off the main thread, appends it
 * on the main looper, and hands off to loadInfoAd, which inserts native feed ads. When the ads are
 * done, message 1 on uiHandler loads one video content view or ends the load with message 2. The
 * loading flag, beginIndex and insertCount are shared across these steps, and loading blocks
 * overlapping requests until message 2 or errorHandler clears it. setData supplies the category,
 * ids and pageSize used by every request, so it must run before initView.
 */
package com.kc.openset.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.NewsListenerHolder;
import com.kc.openset.OSETInformationListener;
import com.kc.openset.OSETVideoContent;
import com.kc.openset.OSETVideoContentListener;
import com.kc.openset.R;
import com.kc.openset.TrackReporter;
import com.kc.openset.ad.OSETInformationCache;
import com.kc.openset.ad.OSETRewardVideoCache;
import com.kc.openset.bean.NewsItem;
import com.kc.openset.bean.NewsResponse;
import com.kc.openset.listener.OSETNativeAd;
import com.kc.openset.listener.OSETNewsClickListener;
import com.kc.openset.util.Logger;
import com.kc.openset.view.srl.api.RefreshLayout;
import com.kc.openset.view.srl.listener.OnLoadMoreListener;
import com.kc.openset.view.srl.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class NewsTypeFragment extends BaseFragment {

    private NewsItemAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Backing list shared with NewsItemAdapter. News, ad and video entries are all NewsItem
     * instances.
     */
    private List<NewsItem> items = new ArrayList<>();

    /**
     * beginIndex marks where the latest batch starts in items, and loadInfoAd moves it forward as
     * ads go in. pageSize is the ad spacing received from the parent.
     */
    private int beginIndex, pageSize;
    /**
     * Number of news items in the latest batch. loadInfoAd uses it to choose between appending one
     * ad and spacing several through the batch.
     */
    private int totalCount;
    private int insertCount;
    /**
     * Paging cursor sent with each request and replaced by the value the response returns. It
     * starts at 0.
     */
    private int batch = 0;

    /**
     * Set by loadData and cleared only by uiHandler message 2 or errorHandler, so a refresh or
     * load more that arrives while a chain is running is dropped.
     */
    private boolean loading = false;
    private String posId, videoPosId, category;
    private RefreshLayout refreshLayout;

    private OSETNewsClickListener clickListener;

    /**
     * Replaced on each restart, because a cancelled Timer cannot schedule again.
     */
    private Timer scrollTimer = new Timer();

    @Override
    public int getLayoutId() {
        return R.layout.oset_fragment_item_information_type;
    }

    public NewsTypeFragment setClickListener(OSETNewsClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public NewsTypeFragment setData(String category, String posId, int pageSize, String videoPosId, StartTimeListener detailListener) {
        this.posId = posId;
        this.category = category;
        this.pageSize = pageSize;
        this.videoPosId = videoPosId;
        this.detailListener = detailListener;
        return this;
    }

    /**
     * 释放广告广告缓存
     */
    public void releaseAdCache() {
        OSETInformationCache.getInstance().destroy();
    }

    @Override
    public void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.lv);
        refreshLayout = rootView.findViewById(R.id.srl);
        // Pulling down reloads and pulling up appends the next batch. Both go through the same
        // loading guard.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
        // Tapping an item opens its detail page through the parent's listener and reports false to
        // clickListener. Ad and video callbacks report true instead.
        adapter = new NewsItemAdapter(getContext(), items, new RecycleItemListener() {
            @Override
            public void onItemClick(int position) {
                detailListener.startActivityDetials(items.get(position));
                detailListener.start();
                if (clickListener != null) {
                    clickListener.onItemClick(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        setupListLayoutManager();
        // Any scroll state other than idle calls start and restarts the 3 second timer, so
        // onStopScroll fires only after 3 seconds with no new drag or fling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    detailListener.start();
                    restartScrollTimer();
                }
            }
        });
        loadData(true);
    }

    /**
     * Runs on the main looper for request, parse and empty-result failures. It shows msg.obj as a
     * toast using the inherited context, then clears loading and stops both refresh indicators so
     * the user can retry.
     */
    private final Handler errorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            loading = false;
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
        }
    };

    /**
     * Starts ad insertion. loadData sends it after a batch is added, so loadInfoAd reads the
     * beginIndex and totalCount just set.
     */
    private final Handler batchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadInfoAd();
        }
    };

    /**
     * Message codes: 2 ends the load; 1 loads video content when videoPosId is non-empty and
     * otherwise ends the load; 3 redraws the whole list; 5 redraws from beginIndex to the end.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    loading = false;
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    break;
                case 1:
                    if (videoPosId.equals("")) {
                        uiHandler.sendEmptyMessage(2);
                    } else {
                        loadVideoContent();
                    }
                    break;
                case 3:
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    Log.e("aaaaa", "beginIndex, " + beginIndex + "---" + "data.size() - beginIndex" + (items.size() - beginIndex));
                    // With 20 old items and 12 new ones, beginIndex 20 redraws 12 rows. The field
                    // is read when the message is handled, so once loadInfoAd has moved
                    // beginIndex, later 5 messages cover a shorter tail.
                    adapter.notifyItemRangeChanged(beginIndex, items.size() - beginIndex);
                    break;
            }
        }
    };


    /**
     * Callbacks for the single video view added after the ads. Success appends it, redraws and
     * ends the load; an error only ends the load; opening the video page reports true to
     * clickListener.
     */
    private OSETVideoContentListener videoContentListener = new OSETVideoContentListener() {
        @Override
        public void onError(String code, String msg) {
            Logger.error("showVideoContentError", "code:" + code + "---message:" + msg);
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void loadSuccess(View view) {
            super.loadSuccess(view);
            items.add(new NewsItem(view));
            uiHandler.sendEmptyMessage(5);
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void toVideoPage() {
            super.toVideoPage();
            if (clickListener != null) {
                clickListener.onItemClick(true);
            }
        }

    };

    private void loadVideoContent() {
        OSETVideoContent.getInstance().showVideoContentForView(getActivity(), videoPosId, videoContentListener);
    }


    /**
     * Returns at once while a load is running, and a refresh first asks the VM for a garbage
     * collection. Refresh and load more send the same batch cursor; only the handling of the
     * result differs.
     */
    private void loadData(boolean isRefresh) {
        if (loading) {
            return;
        }
        if (isRefresh) {
            System.gc();
        }
        loading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("category", category);
        map.put("batch", batch);
        map.put("appKey", NewsListenerHolder.appKey);
        map.put("ModuleId", posId);
        TrackReporter.request(context, "https://content-api.adservice.example/content/toutiao", map, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Runs on the network thread, so the failure goes to errorHandler instead of
                // touching views here.
                Message message = new Message();
                message.obj = "网络请求失败";
                errorHandler.sendMessage(message);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // This callback runs off the main thread. List changes and view updates are
                // posted to the main looper.
                String res = response.body().string();
                response.close();
                Logger.debug("res", res);
                NewsResponse newsResponse;
                try {
                    // A parse failure also goes through errorHandler, which clears loading.
                    newsResponse = NewsResponse.parse(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = "解析数据失败";
                    errorHandler.sendMessage(message);
                    return;
                }
                // A response without items is treated as an error, and its message becomes the
                // toast text.
                if (newsResponse.getItems() != null) {
                    // The list is changed on the main thread, where the adapter reads it.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On refresh, the old items are cleared and the whole list is redrawn
                            // before the new batch is added. Ad insertion starts at the new batch.
                            if (isRefresh) {
                                items.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // Example: with 20 items shown and 12 arriving, totalCount is 12,
                            // beginIndex is 20 and items grows to 32.
                            totalCount = newsResponse.getItems().size();
                            beginIndex = items.size();
                            items.addAll(newsResponse.getItems());
                            // Message order matters. 5 redraws the new range, and the batch handler
                            // starts ad insertion, whose end (message 1) fetches video content or
                            // ends the load.
                            uiHandler.sendEmptyMessage(5);
                            batchHandler.sendEmptyMessage(1);
                            // The cursor is stored only after the batch is added, so the next
                            // loadData asks for the following batch.
                            batch = newsResponse.getBatch();
                            Logger.debug("NewsTypeFragment", "getData: " + newsResponse.getItems().size() + ", batch: " + batch);
                        }
                    });
                } else {
                    Message message = new Message();
                    message.obj = newsResponse.getMessage();
                    errorHandler.sendMessage(message);
                }
            }
        });
    }


    //信息流广告加载逻辑
    //首批数据时广告追加到列表末尾，否则每隔pageSize条数据插入一条广告
    private void loadInfoAd() {
        // firstPage is true whenever the batch holds fewer than pageSize items. With pageSize 5, a
        // batch of 4 gives 4/5 = 0, and one ad is appended at the end. Otherwise each ad goes
        // pageSize slots past beginIndex, and loadInfoAd calls itself for the next one, which
        // resets insertCount to 0. Example: beginIndex 20, pageSize 5, 32 items: ads land at 25
        // and then 30, and the third check, 30+5 >= 34, sends message 1.
        boolean firstPage = (totalCount / pageSize) == 0;
        insertCount = 0;
        OSETInformationCache.getInstance().setWidth(recyclerView.getWidth())
                .setHeight(0)
                .setPosId(posId)
                .setOSETVideoListener(new OSETInformationListener() {
                    @Override
                    public void loadSuccess(OSETNativeAd item) {
                        Logger.debug("NewsTypeFragment", "信息流广告加载成功");
                        View adView = item.getExpressView();
                        if (firstPage) {
                            items.add(new NewsItem(adView));
                            uiHandler.sendEmptyMessage(5);
                            uiHandler.sendEmptyMessage(1);
                        } else {
                            // Stops once fewer than pageSize items lie past the last insert point,
                            // and message 1 moves the chain on to video content.
                            if ((beginIndex + insertCount * (pageSize + 1)) + pageSize >= items.size()) {
                                uiHandler.sendEmptyMessage(1);
                            } else {
                                //每条广告之间间隔pageSize
                                items.add(beginIndex += pageSize, new NewsItem(adView));
                                uiHandler.sendEmptyMessage(5);
                                insertCount++;
                                // Asks for another ad while positions remain past the new insert
                                // point.
                                if (beginIndex + insertCount < items.size()) {
                                    loadInfoAd();
                                }
                            }

                        }
                    }

                    @Override
                    public void onShow(View view) {
                    }

                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onItemClick(true);
                        }
                    }

                    @Override
                    public void onVideoPlayError(View view, String code, String message) {
                    }

                    @Override
                    public void onRenderSuccess(View view) {
                    }

                    @Override
                    public void onRenderFail(View view) {
                    }

                    @Override
                    public void onClose(View view) {
                    }

                    @Override
                    public void onError(String error, String msg) {
                        Logger.debug("NewsTypeFragment", "信息流广告加载失败");
                        // A failed ad ends insertion but still continues the chain, so the load
                        // can finish.
                        uiHandler.sendEmptyMessage(1);
                    }
                })
                .loadAd(getActivity());
    }

    private StartTimeListener detailListener;

    private void setupListLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Cancel is tried on the old Timer before it is replaced. The task runs on the Timer's own
     * thread, not the main thread.
     */
    private void restartScrollTimer() {
        try {
            scrollTimer.cancel();
        } catch (Exception e) {
        }
        scrollTimer = new Timer();
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                detailListener.onStopScroll();
            }
        }, 3000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OSETRewardVideoCache.getInstance().destroy();
        // Drops any pending onStopScroll callback once the view is gone.
        scrollTimer.cancel();
    }

    /**
     * Static accessors for the private state. Each setter below returns the value it just stored,
     * and incrementInsertCount returns the count from before it was raised.
     */
    public static NewsItemAdapter getAdapter(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.adapter;
    }

    public static boolean setLoading(NewsTypeFragment newsTypeFragment, boolean loading) {
        newsTypeFragment.loading = loading;
        return newsTypeFragment.loading;
    }

    public static Handler getBatchHandler(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.batchHandler;
    }

    public static Handler getErrorHandler(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.errorHandler;
    }

    public static RefreshLayout getRefreshLayout(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.refreshLayout;
    }

    public static StartTimeListener getDetailListener(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.detailListener;
    }

    public static OSETNewsClickListener getClickListener(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.clickListener;
    }

    public static void restartScrollTimer(NewsTypeFragment newsTypeFragment) {
        newsTypeFragment.restartScrollTimer();
    }

    public static int getBeginIndex(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.beginIndex;
    }

    public static void triggerInfoAd(NewsTypeFragment newsTypeFragment) {
        newsTypeFragment.loadInfoAd();
    }

    public static int getPageSize(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.pageSize;
    }

    public static int incrementInsertCount(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.insertCount++;
    }

    public static int getInsertCount(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.insertCount;
    }

    public static int setBeginIndex(NewsTypeFragment newsTypeFragment, int beginIndex) {
        newsTypeFragment.beginIndex = beginIndex;
        return newsTypeFragment.beginIndex;
    }

    public static List getItems(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.items;
    }

    public static void loadData(NewsTypeFragment newsTypeFragment, boolean isRefresh) {
        newsTypeFragment.loadData(isRefresh);
    }

    public static int setBatch(NewsTypeFragment newsTypeFragment, int batch) {
        newsTypeFragment.batch = batch;
        return newsTypeFragment.batch;
    }

    public static int getBatch(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.batch;
    }

    public static int setTotalCount(NewsTypeFragment newsTypeFragment, int totalCount) {
        newsTypeFragment.totalCount = totalCount;
        return newsTypeFragment.totalCount;
    }

    public static void triggerVideoContent(NewsTypeFragment newsTypeFragment) {
        newsTypeFragment.loadVideoContent();
    }

    public static String getVideoPosId(NewsTypeFragment newsTypeFragment) {
        return newsTypeFragment.videoPosId;
    }

}
