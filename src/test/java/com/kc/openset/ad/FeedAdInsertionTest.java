/*
 * Checks where NewsTypeFragment places feed ads on the news screen, opened with an ad interval of
 * 5 against the local ContentServer. fillAds answers each ad request the fragment leaves in
 * OSETInformationCache until no new request appears, then returns the indexes of items that carry
 * a view. setUp starts the server before opening the activity, and tearDown stops it and clears
 * the system property the server setup set. The expected positions show that ads go at 5 and 10
 * rows past each page's start, and that counting restarts from zero after a pull refresh.
 */
package com.kc.openset.ad;

import static com.kc.openset.news.NewsTestSupport.click;
import static com.kc.openset.news.NewsTestSupport.openNews;
import static com.kc.openset.news.NewsTestSupport.pull;
import static com.kc.openset.news.NewsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.OSETInformationListener;
import com.kc.openset.R;
import com.kc.openset.bean.NewsItem;
import com.kc.openset.news.NewsTestSupport;
import com.kc.openset.news.NewsTypeFragment;
import com.kc.openset.news.OsetNewsActivity;
import com.kc.openset.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Where NewsTypeFragment puts feed ads when the ad service has them (adInterval 5, pages of 10). */
@RunWith(RobolectricTestRunner.class)
public class FeedAdInsertionTest {
    private ContentServer server;
    private OsetNewsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = NewsTestSupport.startServer();
        // The interval is 5 and maxTime is 0, so only ad placement is under test.
        activity = openNews(5, 0).get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("openset.content.base");
    }

    private NewsTypeFragment tab(String tag) {
        return (NewsTypeFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    private static List<NewsItem> items(NewsTypeFragment tab) {
        // The list returned includes the ad rows, so indexes count ads as well as news.
        return NewsTypeFragment.getItems(tab);
    }

    /** Plays the ad service filling every ad the list asks for; returns the ads' positions. */
    private List<Integer> fillAds(NewsTypeFragment tab) {
        // Idling first lets the fragment register its pending ad request as the cache's listener.
        shadowOf(Looper.getMainLooper()).idle();
        OSETInformationListener asked = OSETInformationCache.getInstance().listener;
        OSETInformationListener filled = null;
        // Each loadSuccess can make the fragment ask for the next ad, which replaces the cached
        // listener. The loop stops once idling leaves the same listener object in place, meaning
        // no new request was made.
        while (asked != filled) {
            filled = asked;
            View ad = new View(activity);
            filled.loadSuccess(() -> ad);
            shadowOf(Looper.getMainLooper()).idle();
            asked = OSETInformationCache.getInstance().listener;
        }
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items(tab).size(); i++) {
            // Only ad rows have a view; news rows return null here.
            if (items(tab).get(i).getView() != null) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Test
    public void adsFollowEveryIntervalPageByPageAndStartAgainAfterRefresh() {
        waitFor(() -> tab("0") != null && items(tab("0")).size() == 10);
        NewsTypeFragment top = tab("0");
        // The ten news rows plus two ads make a 12-row page, with the ads at indexes 5 and 10.
        assertEquals(List.of(5, 10), fillAds(top));

        RecyclerView list = top.getView().findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() > 0);
        list.smoothScrollBy(0, 10_000);
        // 22 is the 12 rows of the first page plus the 10 new news rows, counted before their ads
        // are filled.
        waitFor(() -> items(top).size() == 22);
        // The second page (from row 12) gets its ads as the first did, counted from its own start.
        assertEquals(List.of(5, 10, 17, 22), fillAds(top));

        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));
        pull(top.getView().findViewById(R.id.srl));
        // The refresh replaces the list with the next server page. After two pages have been
        // served, that page begins at "top 20".
        waitFor(() -> items(top).size() == 10 && "top 20".equals(items(top).get(0).getTitle()));
        // A begin index of 0 is why the ads fall at 5 and 10 again.
        assertEquals(0, NewsTypeFragment.getBeginIndex(top));
        assertEquals(List.of(5, 10), fillAds(top));
    }

    @Test
    public void aPageShorterThanTheIntervalGetsItsAdAtTheEnd() {
        waitFor(() -> tab("0") != null && items(tab("0")).size() == 10);
        click(activity.findViewById(R.id.rv), 4);
        waitFor(() -> tab("4") != null && items(tab("4")).size() == 3);
        // A three-row page is shorter than the interval of 5, so its single ad is appended at
        // index 3, just after the last row.
        assertEquals(List.of(3), fillAds(tab("4")));
    }
}
