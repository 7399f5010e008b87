/*
 * Shared setup for the news tests. startServer fills a ContentServer with three categories and
 * stores its base URL in the "openset.content.base" system property, which the test classes clear
 * in tearDown. openNews builds OsetNewsActivity with the intent extras the tests vary: the ad
 * interval and the reading time. waitFor advances the main looper until a condition holds, while
 * pull and click produce input on views. Tests call startServer before openNews, so the property
 * is already set when the activity starts loading.
 */
package com.kc.openset.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kc.openset.server.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The content stand-in started on 127.0.0.1 with the app pointed at it, and waits on the main looper. */
public class NewsTestSupport {

    /** Pages of 10: "top" 30 articles (the first in HTML only), "shehui" 25, "yule" 3, no others. */
    public static ContentServer startServer() throws Exception {
        ContentServer server = new ContentServer(10);
        // Port 0 takes any free port; the returned base URL is used for article links and for the
        // property.
        String base = server.start(0);
        // The first top article has HTML and no URL, which is what the embedded-fragment test
        // opens.
        server.addItem("top", "top 0", "src", null, "<p>top 0</p>");
        for (int i = 1; i < 30; i++) {
            server.addItem("top", "top " + i, "src", base + "/article/top/" + i, null);
        }
        for (int i = 0; i < 25; i++) {
            server.addItem("shehui", "shehui " + i, "src", base + "/article/shehui/" + i, null);
        }
        for (int i = 0; i < 3; i++) {
            server.addItem("yule", "yule " + i, "src", base + "/article/yule/" + i, null);
        }
        System.setProperty("openset.content.base", base);
        return server;
    }

    public static ActivityController<OsetNewsActivity> openNews(int adInterval, int maxTime) {
        // Empty insert and banner ids; each test chooses only the ad interval and maxTime.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OsetNewsActivity.class)
                .putExtra("posId", "feed-1").putExtra("videoPosId", "video-1").putExtra("insertId", "")
                .putExtra("bannerId", "").putExtra("adInterval", adInterval).putExtra("maxTime", maxTime);
        // setup() carries the activity through create, start and resume.
        return Robolectric.buildActivity(OsetNewsActivity.class, intent).setup();
    }

    /** Runs the main looper (and its clock) until done, for at most 10 s of real time. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is real time, because pages arrive from the server on other threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The 10 ms step moves the looper clock forward so delayed tasks run. The 5 ms sleep
            // gives the network threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A finger drags the view down by 400 px and lets go. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Ten moves from y 50 to y 410 in 40 px steps, each stamped y ms after the down event, so
        // the drag covers 400 px from the touch at y 10.
        for (int y = 50; y <= 410; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    public static void click(RecyclerView list, int position) {
        // This returns null for a row that is not laid out, so callers wait for list children
        // before clicking.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
