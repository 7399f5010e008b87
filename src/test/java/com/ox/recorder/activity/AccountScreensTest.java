/*
 * Drives the account centre, and the screens reached from it and from the home screen, under
 * Robolectric, talking over HTTP to a BackendServer started before each test and stopped after it.
 * setUp points ApiConfig at that server, creates one account, stores a login whose content is the
 * server's own /login reply, and registers the test on the default EventBus so LoginEvents collect
 * in events. Each screen hop builds the next activity from the intent the previous one started.
 * waitFor polls for answers that arrive on other threads. Sign-in and login state persists across
 * the steps of a test, so click order matters.
 */
package com.ox.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.AppSettings;
import app.event.LoginEvent;
import app.storage.LoginPrefs;
import app.util.ApiConfig;
import backend.BackendServer;

/** The account centre and its screens against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private BackendServer backend;
    /**
     * Account id from addAccount, sent in form bodies and used for the server-side checks.
     */
    private int uid;

    @Before
    public void setUp() throws IOException {
        backend = BackendServer.start(0);
        // The static ApiConfig URLs are set before any screen is built; articlesOpenTheirPage
        // expects page addresses in exactly the detailUrl form.
        ApiConfig.baseUrl = backend.url();
        ApiConfig.avatarUrl = ApiConfig.baseUrl + "/upload/";
        ApiConfig.detailUrl = ApiConfig.baseUrl + "/article/detail?id=";
        LoginPrefs.getInstance().init(app);
        // The score 10 is what showsTheStoredLogin expects and what one sign-in raises to 15.
        uid = backend.addAccount("13900000001", "pw", "Ann", 10, true, true);
        // The stored content is the raw reply of a real POST to /login, which is why later checks
        // find "points" and "uid" inside it.
        LoginPrefs.getInstance().saveLogin("13900000001", "pw", post("/login", "phone=13900000001&pwd=pw"), true);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is a process-wide singleton, so without this it would keep delivering to
        // a finished test's instance.
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        events.add(event);
    }

    @Test
    public void showsTheStoredLogin() {
        MineActivity mine = openMine();
        assertEquals("Ann", mine.nicknameView.getText().toString());
        assertEquals("13900000001", mine.phoneView.getText().toString());
        assertEquals("10", mine.scoreView.getText().toString());
        assertEquals(View.VISIBLE, mine.topBadgeView.getVisibility());
        assertEquals("VIP member", mine.topBadgeText.getText().toString());
        assertEquals("Verified", mine.bottomBadgeText.getText().toString());
        // The saved login keeps no password.
        assertFalse(app.getSharedPreferences("login.ini", 0).contains("pwd"));
    }

    @Test
    public void signsInOncePerDay() throws IOException {
        LoginPrefs.getInstance().saveSign(2);
        MineActivity mine = openMine();
        mine.signinButton.performClick();
        // Steps and count change at once on the click, but the score waits for the server: 10 plus
        // 5 gives 15 there, on screen and in the stored content.
        assertTrue(mine.stepsView.getChildAt(2).isSelected());
        assertFalse(mine.stepsView.getChildAt(3).isSelected());
        assertEquals(3, LoginPrefs.getInstance().getSign());
        waitFor(() -> mine.scoreView.getText().toString().equals("15"));
        assertEquals(15, backend.points(uid));
        assertTrue(LoginPrefs.getInstance().getLoginInfo().getContent().contains("\"points\":15"));

        mine.signinButton.performClick();
        assertEquals("You have already signed in today", ShadowToast.getTextOfLatestToast());

        // Clearing "SP" lets the next click pass the once-a-day check, and destroying the account
        // makes the server request fail, which the screen reports as "Sign-in failed".
        app.getSharedPreferences("SP", 0).edit().clear().commit();
        post("/login/destroy", "uid=" + uid);
        mine.signinButton.performClick();
        waitFor(() -> "Sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSevenDayCycleWraps() {
        // With six stored sign-ins, the click fills the seventh step: all seven are selected and
        // the count is 7.
        LoginPrefs.getInstance().saveSign(6);
        MineActivity mine = openMine();
        mine.signinButton.performClick();
        for (int i = 0; i < 7; i++) {
            assertTrue(mine.stepsView.getChildAt(i).isSelected());
        }
        assertEquals(7, LoginPrefs.getInstance().getSign());
        waitFor(() -> mine.scoreView.getText().toString().equals("15"));

        // With the daily check cleared again, the count wraps from 7 to 1 and only step 0 stays
        // selected. This toast is awaited, and its wording differs from the local one.
        app.getSharedPreferences("SP", 0).edit().clear().commit();
        mine.signinButton.performClick();
        assertTrue(mine.stepsView.getChildAt(0).isSelected());
        for (int i = 1; i < 7; i++) {
            assertFalse(mine.stepsView.getChildAt(i).isSelected());
        }
        assertEquals(1, LoginPrefs.getInstance().getSign());
        waitFor(() -> "Already signed in today".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountDeletionWithNoUserDoesNothing() {
        // With an empty saved login and no current user, the deletion link must leave the screen
        // open and the account on the server.
        LoginPrefs.getInstance().saveLogin("", "", "", false);
        AppSettings.getInstance().loginUser = null; // nobody has logged in since the app started
        MineActivity mine = openMine();
        mine.findViewById(R.id.tv_destroy_account).performClick();
        assertFalse(mine.isFinishing());
        assertTrue(backend.hasAccount(uid));
    }

    @Test
    public void logoutAndAccountDeletion() {
        MineActivity mine = openMine();
        // Logout finishes the screen, reaches the server once and posts LOGIN_OUT. It keeps the
        // login name and content, uid included, and clears only the login flag.
        mine.findViewById(R.id.bt_logout).performClick();
        waitFor(mine::isFinishing);
        assertEquals(1, backend.logouts());
        LoginPrefs.LoginInfo info = LoginPrefs.getInstance().getLoginInfo();
        assertFalse(info.isLogin());
        assertEquals("13900000001", info.getLoginName());
        assertTrue(info.getContent().contains("\"uid\":" + uid));
        assertEquals(List.of(LoginEvent.LOGIN_OUT), events);

        // Deletion runs on what logout left: the flag is off and the uid is still in the stored
        // content.
        MineActivity again = openMine();
        again.findViewById(R.id.tv_destroy_account).performClick();
        waitFor(again::isFinishing);
        assertFalse(backend.hasAccount(uid));
        info = LoginPrefs.getInstance().getLoginInfo();
        // Equals "" only when name, password and content are all empty strings, since a null part
        // would print as "null".
        assertEquals("", info.getLoginName() + info.getPwd() + info.getContent());
        assertFalse(info.isLogin());
        assertEquals(2, events.size());
    }

    @Test
    public void articlesOpenTheirPage() throws IOException {
        int aid = backend.addArticle("Recording", "How to record");
        backend.addArticle("Screenshots", "How to shoot");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_article_entry).performClick(); // the record tab's article link
        // Robolectric does not launch started activities, so each hop builds the next screen from
        // the intent the previous one started.
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = articles.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("Recording", text(row, R.id.tv_title));
        assertEquals("How to record", text(row, R.id.tv_summary));

        row.performClick();
        Intent page = shadowOf(articles).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("actionUrl");
        // The page address is detailUrl plus the article id. The test fetches it itself to check
        // the HTML, then checks that the web screen never allows mixed content.
        assertEquals(backend.url() + "/article/detail?id=" + aid, url);
        assertTrue(get(url).contains("<h1>Recording</h1><p>How to record</p>"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void noticesAndFeedbackFromTheAccountCentre() {
        backend.addNotice(uid, "Points doubled", "This week every sign-in counts twice.");
        MineActivity mine = openMine();

        mine.findViewById(R.id.tv_notice).performClick();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(LocalDate.now().toString(), text(row, R.id.tv_notice_title));
        assertEquals("Points doubled", text(row, R.id.tv_subtitle));
        assertEquals("This week every sign-in counts twice.", text(row, R.id.tv_detail));

        mine.findViewById(R.id.bt_feedback).performClick();
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        feed.feedbackView.setText("Please add a dark theme");
        feed.findViewById(R.id.bt_send).performClick();
        waitFor(feed::isFinishing);
        assertEquals(List.of(uid + ": Please add a dark theme"), backend.feedback());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    private MineActivity openMine() {
        // MineActivity.start needs a host activity; a blank one is built so the screen receives
        // whatever intent start prepares.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MineActivity.start(host);
        return Robolectric.buildActivity(MineActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main thread until the condition holds (the backend answers on OkHttp's threads). */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 250 rounds: each sleeps 20 ms so other threads can answer, then runs 20 ms of
        // main-looper time so their posted callbacks execute. That is about 5 seconds of sleep in
        // all.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private String post(String path, String form) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        // setDoOutput(true) turns the request into a POST carrying the form bytes; an error status
        // makes getInputStream throw IOException.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
