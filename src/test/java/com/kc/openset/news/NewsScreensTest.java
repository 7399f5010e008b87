/*
 * End-to-end Robolectric tests of the news screens against the local ContentServer: the tabbed
 * OsetNewsActivity with refresh and paging, the article WebView activity and its reading
 * countdown, NewsFragment hosted in a plain activity, and the error toasts. setUp starts the
 * server and installs a listener in the static NewsListenerHolder that writes each onTimeOver and
 * onClose into events, so tests can assert exactly which callbacks fired and how many times. Pages
 * load off the main thread, so each step waits with waitFor, which advances the main looper until
 * its condition holds.
 */
package com.kc.openset.news;

import static com.kc.openset.news.NewsTestSupport.click;
import static com.kc.openset.news.NewsTestSupport.openNews;
import static com.kc.openset.news.NewsTestSupport.pull;
import static com.kc.openset.news.NewsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.NewsListenerHolder;
import com.kc.openset.OSETNewsListener;
import com.kc.openset.R;
import com.kc.openset.bean.NewsItem;
import com.kc.openset.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
    private ContentServer server;
    /**
     * Callback names in the order they fired; a fresh list for each test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = NewsTestSupport.startServer();
        // The holder is static, so each test replaces it; otherwise the previous test's listener
        // and list would receive events.
        NewsListenerHolder.listener = new OSETNewsListener() {
            @Override
            public void onTimeOver() {
                events.add("timeOver");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        };
    }

    @After
    public void tearDown() {
        // Null when a test has already stopped the server and cleared the field.
        if (server != null) {
            server.stop();
        }
        System.clearProperty("openset.content.base");
    }

    @SuppressWarnings("unchecked")
    private static List<NewsItem> items(NewsTypeFragment tab) {
        return NewsTypeFragment.getItems(tab);
    }

    private static String title(NewsTypeFragment tab, int position) {
        return items(tab).get(position).getTitle();
    }

    private static NewsTypeFragment tab(AppCompatActivity activity, String tag) {
        return (NewsTypeFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void newsActivityShowsTabsLoadsRefreshesPagesAndCountsDown() throws Exception {
        // Ad interval 6 and a reading task of 1 s.
        OsetNewsActivity activity = openNews(6, 1).get();
        RecyclerView tabs = activity.findViewById(R.id.rv);
        waitFor(() -> tab(activity, "0") != null && items(tab(activity, "0")).size() == 10);
        // The category bar has ten entries, though the server has articles for only three.
        assertEquals(10, tabs.getAdapter().getItemCount());
        RecyclerView list = tab(activity, "0").getView().findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("top 0", ((TextView) list.getChildAt(0).findViewById(R.id.tv_news_title)).getText().toString());
        // Video content is asked for once a page; a page reaches the list only on the main thread.
        NewsTypeFragment top = tab(activity, "0");
        // Idling first runs the posted first page, so exactly one log entry exists under this tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("showVideoContentError").size());
        // Asks for a refresh from outside the UI. The loop sleeps while the main looper has
        // nothing queued, up to 2000 × 5 ms = 10 s, so it stops once the result has been posted
        // but before it has run.
        NewsTypeFragment.loadData(top, true);
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        // The list still shows the old page because the posted result has not run yet.
        assertEquals("top 0", title(top, 0));
        // The refresh brings the server's next page, which begins at "top 10".
        waitFor(() -> title(top, 0).equals("top 10"));

        // Selecting tab 1 adds a fragment tagged "1" and hides tab 0 instead of removing it.
        click(tabs, 1);
        waitFor(() -> tab(activity, "1") != null && items(tab(activity, "1")).size() == 10);
        NewsTypeFragment shehui = tab(activity, "1");
        assertEquals("shehui 0", title(shehui, 0));
        assertTrue(tab(activity, "0").isHidden());

        // The pull refresh replaces the shehui list with its next page, so the size stays at 10.
        pull(shehui.getView().findViewById(R.id.srl));
        waitFor(() -> title(shehui, 0).equals("shehui 10") && items(shehui).size() == 10);

        // Scrolling starts the reading task (maxTime 1 s) shown in rl_down.
        RecyclerView shehuiList = shehui.getView().findViewById(R.id.lv);
        waitFor(() -> shehuiList.getChildCount() > 0);
        shehuiList.smoothScrollBy(0, 50);
        View down = activity.findViewById(R.id.rl_down);
        assertEquals(View.VISIBLE, down.getVisibility());
        // Scrolling that stops and starts again within a tick keeps one countdown.
        StartTimeListener countdown = NewsTypeFragment.getDetailListener(shehui);
        countdown.onStopScroll();
        countdown.start();
        // 700 ms is under the 1 s task, so no callback has fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(events.isEmpty());
        // Another 1500 ms passes the 1 s mark once, giving a single timeOver rather than two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(List.of("timeOver"), events);
        assertEquals(View.GONE, down.getVisibility());
        // The task is done: scrolling again after a stop counts no more.
        countdown.onStopScroll();
        countdown.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(List.of("timeOver"), events);

        // Scrolling to the end loads the next page.
        shehuiList.smoothScrollBy(0, 10_000);
        // The refreshed page held shehui 10–19, and the last five articles (20–24) bring it to 15.
        waitFor(() -> items(shehui).size() == 15);
        assertEquals("shehui 24", title(shehui, 14));
    }

    @Test
    public void newsRowOpensArticleWhoseCountdownReachesTheListener() {
        ActivityController<OsetNewsActivity> news = openNews(6, 1);
        waitFor(() -> tab(news.get(), "0") != null && items(tab(news.get(), "0")).size() == 10);
        RecyclerView list = tab(news.get(), "0").getView().findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() > 1);
        // Row 1 is an article with a URL, and the activity starts the article screen for a result.
        click(list, 1);
        Intent intent = shadowOf(news.get()).getNextStartedActivityForResult().intent;
        // Pausing and stopping the news screen matches what happens when the article covers it.
        news.pause().stop();
        assertEquals(OSETNewsWebViewActivity.class.getName(), intent.getComponent().getClassName());

        OSETNewsWebViewActivity article = Robolectric.buildActivity(OSETNewsWebViewActivity.class, intent).setup().get();
        WebView web = article.findViewById(R.id.web);
        // The URL is the one the server setup gave this item: base + "/article/top/1".
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/article/top/1"));
        assertEquals(View.VISIBLE, article.findViewById(R.id.rl_down).getVisibility());

        // The countdown (1 s) waits for the reader, then runs while the reader scrolls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(events.isEmpty());
        // The countdown starts only when the page is scrolled; the 1500 ms that follow pass the 1
        // s limit.
        web.scrollTo(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(List.of("timeOver"), events);
        assertEquals(View.GONE, article.findViewById(R.id.rl_down).getVisibility());
    }

    @Test
    public void newsFragmentWorksInsideAnyActivity() {
        // A bare AppCompatActivity with no news extras, to show the fragment needs nothing from
        // its host.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Boolean> clicks = new ArrayList<>();
        // The click listener records the boolean the fragment reports for each row click.
        NewsFragment fragment = new NewsFragment().setData(host, "feed-2", 3, "", "", "").setClickListener(clicks::add);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The server's first report carries the ad spot id passed to setData.
        waitFor(() -> !server.reports().isEmpty());
        assertEquals("feed-2", server.reports().get(0).get("adSpotId"));
        // The embedded fragment hides the title bar.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.rl_title).getVisibility());
        assertEquals(10, ((RecyclerView) fragment.getView().findViewById(R.id.rv)).getAdapter().getItemCount());
        NewsTypeFragment top = (NewsTypeFragment) fragment.getChildFragmentManager().findFragmentByTag("0");
        waitFor(() -> items(top).size() == 10);
        // Page size 5 here, even though ten items arrived.
        assertEquals(5, NewsTypeFragment.getPageSize(top));

        // The first article has HTML and no URL.
        RecyclerView list = top.getView().findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() > 0);
        click(list, 0);
        // One click produced one false.
        assertEquals(List.of(false), clicks);
        // The fragment starts the article with a plain start, not for a result, so this getter is
        // used.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<OSETNewsWebViewActivity> article = Robolectric.buildActivity(OSETNewsWebViewActivity.class, intent).setup();
        WebView web = article.get().findViewById(R.id.web);
        // An item with HTML and no URL is loaded as data instead of by URL.
        assertEquals("<p>top 0</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // No countdown (maxTime 0), also when the reader comes back and scrolls.
        article.pause().stop().restart().start().resume();
        web.scrollTo(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(events.isEmpty());
    }

    @Test
    public void serviceErrorAndUnreachableServiceShowTheErrorToast() {
        OsetNewsActivity activity = openNews(6, 0).get();
        waitFor(() -> tab(activity, "0") != null && items(tab(activity, "0")).size() == 10);

        // The server has no articles in this tab's category, and its error message is shown as the
        // toast word for word.
        click(activity.findViewById(R.id.rv), 2);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no news in category guonei", ShadowToast.getTextOfLatestToast());

        // Later requests cannot connect. The null field also makes tearDown skip its own stop.
        server.stop();
        server = null;
        // The list view is taken before switching back to tab 0.
        View list = tab(activity, "0").getView().findViewById(R.id.lv);
        click(activity.findViewById(R.id.rv), 0);
        waitFor(() -> !tab(activity, "0").isHidden());
        pull(tab(activity, "0").getView().findViewById(R.id.srl));
        // While the request is pending, the pull leaves the list shifted down.
        assertTrue(list.getTranslationY() > 0);
        waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the shift returns to 0 and the ten items already loaded remain.
        assertEquals(0, list.getTranslationY(), 0);
        assertEquals(10, items(tab(activity, "0")).size());
    }
}
