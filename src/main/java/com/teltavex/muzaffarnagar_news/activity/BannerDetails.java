/*
 * Shows a web page passed in the launching intent inside a WebView, with a back arrow and a title
 * bar that follows the current page's title. The "typeView" extra decides the ad behaviour: with
 * "1", a 50-height banner goes into bannerLay and a 40-second timer shows one interstitial. Any
 * other value gets neither. The timer runs only while the screen is resumed and is cancelled on
 * pause. Links in the page are routed by MyWebViewClient, and every page start, page finish and
 * back press refreshes the title.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.utils.FaceBookAd;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;

public class BannerDetails extends AppCompatActivity {
    Activity thisActivity = this;

    FaceBookAd faceBookAd;
    WebView webview;


    LinearLayout bannerLay;
    ImageView back, loadingImg;
    TextView title;
    String typeView = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_dsetais);

        MyApplication.setScreenTracker("Banner Details");

        typeView = getIntent().getStringExtra("typeView");
        faceBookAd = new FaceBookAd(thisActivity);

        title = findViewById(R.id.title);
        loadingImg = findViewById(R.id.loadingImg);
        bannerLay = findViewById(R.id.bannerLay);

        back = findViewById(R.id.back);
        webview = findViewById(R.id.webView);

        // The page load starts before the typeView check, so a banner failure cannot hold up the
        // content.
        loadUrl();
        if (typeView.equals("1"))
            faceBookAd.setFaceBookBanner50Height(bannerLay);

        back.setOnClickListener(view -> {
            onBackPressed();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a timer only when none is running and the interstitial has not fired yet. Because
        // onPause discards the timer, each return to the screen restarts the full 40 seconds
        // rather than resuming the remaining time.
        if (countDownTimer == null && !adSeen)
            if (typeView.equals("1"))
                startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the field is what lets onResume start a fresh timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Set when the countdown completes, so the interstitial is requested at most once per instance
     * of this screen.
     */
    Boolean adSeen = false;

    CountDownTimer countDownTimer;

    // Shows an interstitial ad once the page has been open for 40 seconds
    private void startTimer() {
        countDownTimer = new CountDownTimer(40000, 1000) {
            public void onTick(long m) {
                // Logs whole seconds left, e.g. m = 39000 logs 39.
                Log.d("ASB_NEWS", "TIMER_AD " + (m / 1000));
            }

            public void onFinish() {
                // Marked before the ad request, so a later onResume never starts another timer,
                // whatever the ad outcome.
                adSeen = true;
                faceBookAd.setInterstitialAd(result -> {
                });
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's own history first and closes the screen only when there
        // is no earlier page.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
        // Refreshes the title from whatever page the WebView reports right after the back step.
        setTitle(webview);
    }

    private void loadUrl() {

        String url = getIntent().getStringExtra("url");

        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false); //remove zoom +- sign
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.loadUrl(url);
        webview.setWebViewClient(new MyWebViewClient());
    }

    String HTTP = "http://";
    String HTTPS = "https://";

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("ASB_NEWS", "shouldOverrideUrlLoading  " + url);
            // Web links stay inside this WebView. Any other scheme is handed to the system as a
            // VIEW intent, and if no app accepts it the exception is caught and only logged.
            if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {
                view.loadUrl(url);
            } else {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true in every case means the WebView never loads the URL by itself; each
            // load goes through the branch above.
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("ASB_NEWS", "onPageStarted " + url);

            setTitle(webview);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("ASB_NEWS", "onPageFinished " + url);

            setTitle(webview);

        }

    }

    private void setTitle(WebView webview) {
        String pageTitle = webview.getTitle();
        // A page with no title yet shows an empty title bar instead of keeping the previous text.
        if (pageTitle == null) {
            title.setText("");
        } else {
            title.setText(pageTitle);
        }
    }
}
