/*
 * Builds a screen of seven category sections, each with a title, a native ad slot, a short list
 * and a "more" link to MoreCatNews. set() clears the container and calls addCatList once for each
 * category. Each call inflates a section, appends it and requests the first 7 posts for it into
 * that section's own adapter. A shared counter of answered requests keeps the container hidden and
 * the spinner on until all seven have answered, whether they succeeded or failed. A ten-second
 * timer runs only while the screen is resumed and shows one interstitial ad. A preference flag
 * marks the screen as open from onCreate until onDestroy.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.utils.FaceBookAd;
import com.teltavex.muzaffarnagar_news.utils.GoogleAdMob;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;

import org.json.JSONArray;

public class MultiCatNews extends AppCompatActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    ImageView back;
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Activity thisActivity = this;
    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;
    LinearLayout addView,fbAdlay;
    CountDownTimer countDownTimer;
    /**
     * Set when the timer finishes. After that, onResume no longer starts a timer, so each instance
     * of this screen shows at most one interstitial.
     */
    Boolean adSeen = false;
    /**
     * Requests answered since the last set(). It is compared with 7, the number of addCatList
     * calls in set(), so adding or removing a category means changing that number in getNews.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_cat_news);
        // Set to true while this screen exists and back to false in onDestroy.
        sharedPreference.putBoolean("muticatPageOpened",true);
       MyApplication.setScreenTracker("Multi Category");
        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);
        addView = findViewById(R.id.addView);
        fbAdlay = findViewById(R.id.fbAdlay);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        back = findViewById(R.id.back);

        back.setOnClickListener(view -> onBackPressed());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                set();
            }
        });

        set();


        faceBookAd.setFaceBookBanner50Height(fbAdlay);
    }

    @Override
    public void onBackPressed() {
        // When the intent carries a POST_ID extra, Back opens HomePage and closes this screen
        // instead of returning to the previous screen.
        if (getIntent().getStringExtra("POST_ID") != null) {
            startActivity(new Intent(thisActivity, HomePage.class));
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * The old sections are removed and the container hidden before rebuilding, so a refresh does
     * not stack a second copy of every section. The count must be reset before the first
     * addCatList call, because each call sends its request at once. Sections appear in call order,
     * since each is appended to addView, whatever order the responses arrive in.
     */
    private void set(){
        addView.removeAllViews();
        addView.setVisibility(View.GONE);
        count = 0;
        swipeRefreshLayout.setRefreshing(true);
        addCatList("Khabre Jara hatke", "133",1);
        addCatList("Health", "130",0);
        addCatList("Religion", "89",1);
        addCatList("bollywood", "87",0);
        addCatList("business", "129",1);
        addCatList("khel", "134",0);
        addCatList("Technology", "132",1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPreference.putBoolean("muticatPageOpened",false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a second timer from starting. onPause cancels the timer and clears
        // it, so a return after, say, 6 seconds away starts a fresh 10 seconds rather than
        // finishing the remaining 4.
        if (countDownTimer == null && !adSeen) {
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    // Shows an interstitial ad after ten seconds on this screen
    private void startTimer() {
        // Runs 10000 ms in total with a tick every 1000 ms. The ticks only log the seconds left.
        countDownTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("ASB_NEWS", "TIMER_AD " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                // The flag is set before the ad is requested, so later resumes do not restart the
                // timer, however the ad call turns out.
                adSeen = true;
                faceBookAd.setInterstitialAd(ad -> {
                });
            }
        }.start();
    }

    private void addCatList(String name,String catId,int adType){
        // The view is inflated with no parent, so its size comes from the default layout params
        // that addView gives it when it is added below.
        View view = getLayoutInflater().inflate(R.layout.multi_cat_news_list,null);
        TextView catName = view.findViewById(R.id.catName);
        TextView moreView = view.findViewById(R.id.more);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayout adLay = view.findViewById(R.id.adLay);
        // View type 1 selects the news_list2 row layout in this adapter.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(catId,1);
        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        catName.setText(name);
        if(adType == 0) {
            faceBookAd.setFacebookNativeAd(adLay);
        }
        else {
            faceBookAd.setFacebookNativeAd(adLay);
        }

        addView.addView(view);
        getNews(catId,adapter);
        // The link sends this section's catId as the "catId" extra that MoreCatNews reads.
        moreView.setOnClickListener(v -> {
            Intent intent = new Intent(thisActivity,MoreCatNews.class);
            intent.putExtra("catId",catId);
            startActivity(intent);
        });
    }

    private void getNews(String catId, RecyclerViewAdapter recyclerViewAdapter) {
        new VolleyRequest().getResponse("posts?categories=" + catId + "&per_page=7&page=1", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                // The counter rises before parsing, so a section whose response fails to parse
                // still counts toward the seven and simply stays empty.
                count++;
                Log.d("ASB_NEWS","Loadinmg Multi categories "+count);
                // Reveal the list once all seven categories have answered
                if(count >= 7) {
                    swipeRefreshLayout.setRefreshing(false);
                    addView.setVisibility(View.VISIBLE);
                }
                try {
                    JSONArray array = new JSONArray(response);
                    // The section's whole list is replaced, not appended, so a refresh cannot
                    // duplicate rows.
                    recyclerViewAdapter.update(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

                // Failed requests also count toward the seven, and may be the seventh.
                count++;
                if(count >= 7) {
                    swipeRefreshLayout.setRefreshing(false);
                    addView.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts empty, so the section shows no rows until update() supplies the response array.
         */
        private JSONArray jsonArray = new JSONArray();
        private int viewType;
        /**
         * Forwarded to NewsDetails with every post opened from this section.
         */
        private String catId = "";

        public RecyclerViewAdapter(String catId, int viewType) {
            this.viewType = viewType;
            this.catId = catId;
        }

        public void update(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list2, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof MyViewHolder){
                ((MyViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private ImageView image;
            private LinearLayout click;

            public MyViewHolder(View view) {
                super(view);
                click = view.findViewById(R.id.click);
                title = view.findViewById(R.id.title);
                image = view.findViewById(R.id.image);
            }

            public void bind(int position) {
                // The listener below captures this wrapper, so a tap opens the post bound at this
                // position. catId comes from the enclosing adapter rather than from the post.
                JSONUtils json = new JSONUtils(jsonArray, position);

                title.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));

                MyApplication.setImageView(null, image, json.getString("featured_image"));

                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        intent.putExtra("catId", catId);
                        intent.putExtra("id", json.getString("id"));
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        startActivity(intent);
                    }
                });

            }
        }
    }
}
