/*
 * Shows one news article and, under it, three lists of related posts. The article comes either
 * straight from the launching intent's extras (title, time, image, content HTML, catId, link) or,
 * when the intent carries POST_ID, from a network fetch whose fields are copied back into the
 * activity's own intent before the same rendering runs. setView is the single entry point from
 * onCreate and onNewIntent, and setWebView fills the header views, the speech text and the
 * WebView, then starts the three related-list fetches. Tapping a related row opens a new
 * NewsDetails and finishes this one. TextToSpeech reads the title and content; it is stopped on
 * pause and shut down on destroy.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.services.MyService;
import com.teltavex.muzaffarnagar_news.utils.FaceBookAd;
import com.teltavex.muzaffarnagar_news.utils.GoogleAdMob;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.LoadingDialog;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;
import com.teltavex.muzaffarnagar_news.utils.Utils;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;

import java.util.Locale;

import org.json.JSONArray;

public class NewsDetails extends AppCompatActivity{

    ImageView back, share, image;
    TextView more_news,  title, content, time;
    /**
     * Read only in onBackPressed, to choose between a normal back and a jump to MultiCatNews.
     */
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    LinearLayout fbAdlay, fbAdlay2, bottomBannerLay, speaker;
    FaceBookAd faceBookAd;
    TextToSpeech textToSpeech;
    /**
     * Kept so anonymous listeners and inner classes can start activities without qualifying this.
     */
    Activity thisActivity = this;
    RecyclerView recyclerView0;
    RecyclerView recyclerView1;
    RecyclerView recyclerView2;
    GoogleAdMob googleAdMob;
    /**
     * listAdapter0 uses view type 0, the horizontal related_news_list rows for the article's own
     * category; listAdapter1 and listAdapter2 both use view type 1, the vertical news_list1 rows.
     */
    RecyclerViewAdapter listAdapter0 = new RecyclerViewAdapter(0);
    RecyclerViewAdapter listAdapter1 = new RecyclerViewAdapter(1);
    RecyclerViewAdapter listAdapter2 = new RecyclerViewAdapter(1);
    /**
     * Reused across articles: setWebView clears it before appending, so the speaker button always
     * reads the article shown last.
     */
    StringBuilder toSpeak = new StringBuilder();
    WebView webView;
    /**
     * Starts empty and is replaced from the "catId" extra in setWebView; the more_news button
     * reads it at click time, so it follows the current article.
     */
    String catId = "";
    /**
     * Null means the extras already hold the article, a non-empty value triggers a fetch, and an
     * empty string matches neither branch in setView, so nothing is loaded.
     */
    String post_id;
    String contentValue;
    NestedScrollView nestedScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        MyApplication.setScreenTracker("News Details");
        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);

        nestedScrollView = findViewById(R.id.nestedScrollView);
        fbAdlay2 = findViewById(R.id.fbAdlay2);
        bottomBannerLay = findViewById(R.id.bottomBannerLay);
        recyclerView0 = findViewById(R.id.recyclerView0);
        recyclerView1 = findViewById(R.id.recyclerView1);
        recyclerView2 = findViewById(R.id.recyclerView2);
        webView =  findViewById(R.id.webView);
        back = findViewById(R.id.back);
        more_news = findViewById(R.id.more_news);
        share = findViewById(R.id.share);
        image = findViewById(R.id.image);
        time = findViewById(R.id.time);
        title = findViewById(R.id.title);
        fbAdlay = findViewById(R.id.fbAdlay);
        content = findViewById(R.id.content);
        speaker = findViewById(R.id.speaker);

        //recyclerView0
        recyclerView0.setLayoutManager(new LinearLayoutManager(thisActivity, RecyclerView.HORIZONTAL, false));
        recyclerView0.setItemAnimator(new DefaultItemAnimator());
        recyclerView0.setAdapter(listAdapter0);
        // Nested scrolling is turned off on all three lists so they move with the enclosing
        // NestedScrollView instead of scrolling separately.
        recyclerView0.setNestedScrollingEnabled(false);

        recyclerView1.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView1.setItemAnimator(new DefaultItemAnimator());
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView1.setAdapter(listAdapter1);

        recyclerView2.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView2.setAdapter(listAdapter2);

        share.setOnClickListener(view -> {
            // Built at click time from the title view and newsLink, so the shared text matches
            // whatever article was loaded most recently.
            String shareBody =  title.getText().toString() + "\n" + newsLink + "\nvia " + getString(R.string.app_name)
                    + " app\n" + "डाउनलोड करें\n"
                    + "https://play.google.com/store/apps/details?id=com.teltavex.muzaffarnagar_news";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // FLAG_ACTIVITY_NEW_DOCUMENT lets the share chooser open as its own task entry.
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share link!"));
        });
        back.setOnClickListener(view -> NewsDetails.this.onBackPressed());

        setView(getIntent());
        more_news.setOnClickListener(view -> {
            Intent intent = new Intent(thisActivity, MoreCatNews.class);
            intent.putExtra("catId", catId);
            startActivity(intent);
        });
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(final int status)
            {
                if (status != TextToSpeech.ERROR)
                {
                    // The language is set only when the engine reports success; until onInit runs
                    // the engine has no language set here.
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });
        speaker.setOnClickListener(view -> {
            // QUEUE_FLUSH drops anything still being spoken, so repeated taps restart the reading
            // instead of stacking it.
            textToSpeech.speak(toSpeak.toString(), TextToSpeech.QUEUE_FLUSH /* CAN BE QUEUE_ADD*/, null);
        });

        // One banner and two native ad slots are filled once per activity; they are not refreshed
        // when onNewIntent loads another article.
        faceBookAd.setFaceBookBanner50Height(bottomBannerLay);
        faceBookAd.setFacebookNativeAd(fbAdlay);
        faceBookAd.setFacebookNativeAd(fbAdlay2);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("ASB_NEWS", " onNewIntent");
        setView(intent);
    }
    private void setWebView(Intent intent){
        // Expects the title, content and image extras that setView's callers and the POST_ID fetch
        // both supply under the same keys.
        title.setText(Html.fromHtml(intent.getStringExtra("title")));
        time.setText(intent.getStringExtra("time"));
        MyApplication.setImageView(null, image, intent.getStringExtra("image"));
        // The listener captures this intent, so tapping the image opens this article's image URL
        // in ImageView.
        image.setOnClickListener(view -> startActivity(new Intent(thisActivity, ImageActivity.class).putExtra("url", intent.getStringExtra("image"))));
        contentValue = intent.getStringExtra("content");
        catId = intent.getStringExtra("catId");
        newsLink = intent.getStringExtra("link");
        // Clearing first stops text from an earlier article from being read with the new one.
        toSpeak.setLength(0);
        toSpeak.append(intent.getStringExtra("title")).append("\n\n").append(contentValue);

        // The three fetches run independently and may finish in any order; each fills only its own
        // adapter.
        getNews(listAdapter0, catId);
        getNews(listAdapter1, "133");
        getNews(listAdapter2, "7");

        // The settings are reapplied every time an article is rendered, which is harmless because
        // the values never change.
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowContentAccess(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewSettings.setLoadsImagesAutomatically(true);
        webViewSettings.setDefaultTextEncodingName("utf-8");
        webViewSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setUseWideViewPort(false);//by default false
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setAppCacheEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The style prefix keeps inline images within the WebView's width and scales their height
        // to keep the aspect ratio.
        contentValue = "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + contentValue;
        // The HTML is loaded inline with no base URL; links the user taps are handled by
        // MyWebViewClient.
        webView.loadDataWithBaseURL(null, contentValue,"text/html", "UTF-8", null);
        // The plain TextView is hidden, so the article body appears only in the WebView.
        content.setVisibility(View.GONE);
    }

    @Override
    public void onPause(){
        // Stops speech when the screen is left, so it does not keep talking in the background.
        if(textToSpeech !=null){
            textToSpeech.stop();
        }
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // Shutdown frees the speech engine; the null check covers a destroy before onCreate
        // reached its construction.
        if(textToSpeech !=null){
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Opened from a notification: ordinary back, returning to the notification list or
        // whatever launched it.
        if(getIntent().getBooleanExtra("CLIKED_NOTIFICATION", false)){
            super.onBackPressed();
        }else{
            // Otherwise, if the multi-category page has been opened, ordinary back; if not,
            // MultiCatNews is started with this POST_ID and this screen is finished, so back never
            // lands here again.
            if(sharedPreference.getBoolean("muticatPageOpened")){
                super.onBackPressed();
            }
            else {
                Intent backIntent = new Intent(thisActivity, MultiCatNews.class);
                backIntent.putExtra("POST_ID", post_id);
                startActivity(backIntent);
                finish();
            }
        }
    }
    /**
     * Every link followed inside the WebView is handed to an outside app through ACTION_VIEW, and
     * true is returned so the WebView itself never navigates; if no app can open the URL, the
     * exception is only printed.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("ASB_NEWS", "shouldOverrideUrlLoading "+url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("ASB_NEWS", "onPageStarted "+url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("ASB_NEWS", "onPageFinished "+url);
        }
    }
    /**
     * Holds the JSONArray of posts and the category id from the latest update; every row of one
     * adapter has the same view type.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JSONArray jsonArray = new JSONArray();
        private int viewType;
        private String catId="";
        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }
        /**
         * Replaces the whole list and redraws all rows; the catId passed in is the requested
         * category, not read from the posts.
         */
        public void update(JSONArray jsonArray, String catId) {
            this.catId = catId;
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }
        @Override
        public int getItemViewType(int position) {
            return viewType;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType==0){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_news_list,parent,false);
                return new MyViewHolder(view);
            }else if(viewType==1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list1, parent, false);
                return new MyViewHolder(view);
            }
            return null;
        }
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.bind(position);
            }
        }
        @Override
        public int getItemCount() {
            // Zero until the first response arrives, so each list starts empty.
            return jsonArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private ImageView image;
            private LinearLayout click, adLay;

            public MyViewHolder(View view) {
                super(view);
                click = view.findViewById(R.id.click);
                adLay = view.findViewById(R.id.adLay);
                title = view.findViewById(R.id.title);
                image = view.findViewById(R.id.image);
            }
            /**
             * Reads title.rendered and featured_image for the row; the click builds the same
             * extras that setWebView reads, then finishes this screen so related taps do not stack
             * activities.
             */
            public void bind(int position) {
                JSONUtils json = new JSONUtils(jsonArray, position);
                title.setText(json.getJSONObject("title").getString("rendered"));
                MyApplication.setImageView(null, image, json.getString("featured_image"));

                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        intent.putExtra("id", json.getString("id"));
                        // The adapter's requested category is passed on, so an article opened from
                        // listAdapter1 gets "133" as its catId.
                        intent.putExtra("catId", catId);
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        startActivity(intent);
                        finish();
                    }
                });

                // Holders are recycled, so an ad left from an earlier position must be cleared
                // before deciding again.
                adLay.removeAllViews();
                if (viewType == 0) {
                    // Horizontal row: an ad shows after the last item and after every tenth. With
                    // 10 items, position 9 is both; with 15, positions 9 and 14.
                    if (jsonArray.length() == (position + 1)) {
                        adLay.setVisibility(View.VISIBLE);
                        faceBookAd.setFacebookNativeBannerAd(R.layout.fb_native_banner, adLay);
                    } else if (((position + 1) % 10) == 0) {
                        adLay.setVisibility(View.VISIBLE);
                        faceBookAd.setFacebookNativeBannerAd(R.layout.fb_native_banner, adLay);
                    } else if (((position + 1) % 10) == 0) {
                        adLay.setVisibility(View.VISIBLE);
                        faceBookAd.setFacebookNativeBannerAd(R.layout.fb_native_banner, adLay);
                    } else {
                        adLay.setVisibility(View.GONE);
                    }
                }else {
                    // Vertical rows: an ad shows only when position + 1 is a multiple of 10. With
                    // the 10 posts requested per page, that is position 9 alone.
                    if (((position + 1) % 10) == 0) {
                        adLay.setVisibility(View.VISIBLE);
                        faceBookAd.setFacebookNativeAd(adLay);
                    } else if (((position + 1) % 10) == 0) {
                        adLay.setVisibility(View.VISIBLE);
                        faceBookAd.setFacebookNativeAd(adLay);
                    } else {
                        adLay.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Starts empty, so sharing before an article loads sends an empty link line.
     */
    String newsLink = "";
    private void setView(Intent intent){
        post_id = intent.getStringExtra("POST_ID");
        if(post_id == null){
            setWebView(intent);
        }else {
            if (!post_id.isEmpty()) {
                // Starts MyService, then fetches the post; the scroll view is hidden until the
                // response has been rendered.
                MyService.startService(thisActivity);
                getNews(post_id);
                nestedScrollView.setVisibility(View.GONE);
            }
        }
    }
    private void getNews(String postId){// news by post_id
        // The loading dialog is hidden on both success and error paths.
        LoadingDialog.show(thisActivity);
        new VolleyRequest().getResponse("posts/"+postId, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.hide();
                try {
                    JSONUtils jsonUtils = new JSONUtils(response);
                    // The post's first category becomes catId; with no categories "5" is used
                    // instead.
                    JSONArray jsonArray = jsonUtils.getJSONArray("categories");
                    // The fetched fields are written into the activity's own intent under the same
                    // keys a direct launch uses, then passed to setWebView.
                    Intent intent = getIntent();
                    if(jsonArray.length()>0){
                        intent.putExtra("catId", jsonArray.getString(0));
                    }else {
                        intent.putExtra("catId", "5");
                    }
                    intent.putExtra("id", jsonUtils.getString("id"));
                    intent.putExtra("link", jsonUtils.getString("link"));
                    intent.putExtra("content", jsonUtils.getJSONObject("content").getString("rendered"));
                    intent.putExtra("image", jsonUtils.getString("featured_image"));
                    intent.putExtra("title", jsonUtils.getJSONObject("title").getString("rendered"));
                    intent.putExtra("time", jsonUtils.getString("modified"));
                    setWebView(intent);
                    nestedScrollView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.alertError(thisActivity, e.getMessage(), false);
                }
            }
            @Override
            public void onError(String error) {
                LoadingDialog.hide();
                Utils.alertError(thisActivity, error, false);
            }
        });

    }
    private void getNews(RecyclerViewAdapter viewAdapter, String catId){// for related news
        // Asks for one page of 10 posts in the given category in random order; errors and bad
        // responses are ignored, and the adapter keeps its previous list.
        new VolleyRequest().getResponse("posts?categories="+catId+"&per_page=10&page=1&orderby=rand", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    viewAdapter.update(jsonArray, catId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
            }
        });
    }

}
