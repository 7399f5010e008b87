/*
 * Shows one news article in a WebView, from inline HTML in the launching intent when present or
 * else by loading a URL, with an optional banner and interstitial ad. It also continues a reading
 * countdown handed over by the caller: progressHandler adds one tick to downTime every
 * 1000/refreshRate ms on the main thread while paused is false, and fills the circular progress
 * view. Scrolling unpauses the countdown, and a Timer sets paused again three seconds later. The
 * back button returns the updated downTime and round counts to the caller with result code 1.
 */
package com.kc.openset.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kc.openset.NewsListenerHolder;
import com.kc.openset.OSETBanner;
import com.kc.openset.OSETListener;
import com.kc.openset.OSETNewsListener;
import com.kc.openset.R;
import com.kc.openset.ad.InsertAdManager;
import com.kc.openset.util.CircularProgressView;

import java.util.Timer;
import java.util.TimerTask;

public class OSETNewsWebViewActivity extends Activity {
    private String url;
    private String htmlData;
    private WebView webView;
    /**
     * Ticks in one countdown round; 0 turns the countdown off, since every place that starts
     * ticking checks maxTime != 0.
     */
    private int maxTime;
    /**
     * Ticks done in the current round, taken from the caller and sent back on exit.
     */
    private int downTime;
    private String requestId = "";
    private ImageView backButton;
    private CircularProgressView progressView;
    private RelativeLayout downLayout;
    private String bannerId;
    private FrameLayout bannerContainer;
    private String insertId;
    /**
     * Rounds finished versus rounds allowed; ticking runs only while nowDownCount < maxDownCount.
     */
    private int nowDownCount;
    private int maxDownCount;
    /**
     * Ticks per second, so the default of 10 gives 1000/10 = 100 ms between ticks.
     */
    private int refreshRate;
    /**
     * Replaced on each reset because a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    /**
     * Written by the Timer's background thread and read by progressHandler on the main thread; a
     * tick that sees true is dropped.
     */
    private boolean paused = false;

    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oset_activity_news_webview);
        backButton = findViewById(R.id.iv_back);
        webView = findViewById(R.id.web);
        progressView = findViewById(R.id.ocpv_progress);
        downLayout = findViewById(R.id.rl_down);
        titleView = findViewById(R.id.tv_title);
        bannerContainer = findViewById(R.id.fl);
        url = getIntent().getStringExtra("url");
        // Normalised to "" so the scheme check in initWebView never sees null.
        url = url == null ? "" : url.trim();
        htmlData = getIntent().getStringExtra("html_data");
        htmlData = htmlData == null ? null : htmlData.trim();
        maxTime = getIntent().getIntExtra("maxTime", 0);
        downTime = getIntent().getIntExtra("downTime", 0);
        boolean isVerify = getIntent().getBooleanExtra("isVerify", false);
        bannerId = getIntent().getStringExtra("bannerId");
        insertId = getIntent().getStringExtra("insertId");
        nowDownCount = getIntent().getIntExtra("nowDownCount", 0);
        maxDownCount = getIntent().getIntExtra("maxDownCount", 1);
        refreshRate = getIntent().getIntExtra("refreshRate", 10);
        initWebView();
        showBanner();
        showInsertAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared ad instances and cancels the timer so no pause task runs after the
        // activity is gone.
        OSETBanner.getInstance().destroy();
        InsertAdManager.getInstance().destroy(this);
        timer.cancel();
    }

    private void showInsertAd() {
        if (!TextUtils.isEmpty(insertId))
            InsertAdManager.getInstance().setContext(this).setPosId(insertId).showAd(OSETNewsWebViewActivity.this);
    }

    private void showBanner() {
        if (TextUtils.isEmpty(bannerId)) return;
        OSETBanner.getInstance().show(this, bannerId, bannerContainer, new OSETListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onError(String reson, String spName) {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onClick() {

            }
        });
    }

    private void initWebView() {
        titleView.setText("资讯");
        backButton.setVisibility(View.VISIBLE);
        if (htmlData != null && !htmlData.equals("")) {
            // With a null base URL a protocol-relative source has no page scheme to resolve
            // against, so it is given http explicitly.
            htmlData = htmlData.replaceAll("src=\"//", "src=\"http://");
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        } else {
            if (url.indexOf("http") != 0) {
                url = "https://" + url;
            }
            webView.loadUrl(url);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // requestId is never changed from "" in this class, so the caller always receives
                // an empty string here.
                intent.putExtra("requestId", requestId);
                intent.putExtra("downTime", downTime);
                intent.putExtra("nowDownCount", nowDownCount);
                intent.putExtra("maxDownCount", maxDownCount);
                setResult(1, intent);
                finish();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置网页自适应屏幕大小　实际的方案是首先　使用setUseWideViewPort方法设置WebView有关一个虚拟窗口的支持,然后调用　setLoadWithOverviewMode　方法,　将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true);//使Webview适配高分辨屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, http resources inside an https page are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //外部下载
        webView.setDownloadListener(new ExternalDownloadListener());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                } else {
                    url = request.toString();
                }
                view.loadUrl(url);
                return true;
            }
        });
        // View.setOnScrollChangeListener exists only from API 23, so scroll-driven resumption is
        // registered only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Acts only while paused: the first scroll restarts ticking at once, and
                    // removeMessages keeps a single tick chain. Scrolls while already running do
                    // not reset the timer, so ticking pauses three seconds after the scroll that
                    // resumed it.
                    if (paused && maxTime != 0 && nowDownCount < maxDownCount) {
                        resetPauseTimer();
                        progressHandler.removeMessages(1);
                        progressHandler.sendEmptyMessageDelayed(1, 0);

                    }

                }
            });
        }
    }

    public class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is handed to whichever app handles ACTION_VIEW instead of being
            // downloaded here.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's default key handling is skipped; the
        // back button is the way out.
        return false;
    }

    // 滚动后继续倒计时，3秒内无滚动则再次暂停
    private void resetPauseTimer() {
        // Cleared before rescheduling so the tick the scroll listener queues next is counted.
        paused = false;
        try {
            timer.cancel();
            timer = new Timer();
        } catch (Exception e) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OSETNewsWebViewActivity.this.paused = true;
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress uses a 0–10000 scale: downTime 30 of maxTime 120 gives 2500. paused is set
        // true, so the queued tick is dropped and counting begins only after a scroll.
        if (downTime < maxTime && maxTime != 0 && nowDownCount < maxDownCount) {
            downLayout.setVisibility(View.VISIBLE);
            progressView.setProgress((int) (downTime * 10000.0 / maxTime));
            paused = true;
            progressHandler.sendEmptyMessageDelayed(1, 1000 / refreshRate);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes any pending tick so nothing counts while the activity is not visible.
        progressHandler.removeMessages(1);
        paused = true;
    }

    public final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A dropped tick does not reschedule itself, ending the chain until the scroll
            // listener starts a new one.
            if (paused) {
                return;
            }
            downTime++;
            progressView.setProgress((int) (10000.0 * downTime / maxTime));
            if (downTime < maxTime) {
                progressHandler.sendEmptyMessageDelayed(1, 1000 / refreshRate);
            } else {
                // At the end of a round the counter rises and downTime resets; if rounds remain
                // the next round starts right away, otherwise the progress layout is hidden.
                // onTimeOver fires once per finished round.
                nowDownCount++;
                downTime = 0;
                if (nowDownCount < maxDownCount) {
                    progressHandler.sendEmptyMessageDelayed(1, 1000 / refreshRate);
                } else {
                    downLayout.setVisibility(View.GONE);
                }
                OSETNewsListener newsListener = NewsListenerHolder.listener;
                if (newsListener != null) {
                    newsListener.onTimeOver();
                }
            }
        }
    };
}
