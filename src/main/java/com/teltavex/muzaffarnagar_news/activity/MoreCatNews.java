/*
 * Shows one news category as a growing list, using the "catId" extra from the launching intent.
 * getNews asks the posts endpoint for 13 posts at a time and appends them to the shared jsonArray,
 * which the adapter reads directly. Scrolling until the last row is fully visible requests the
 * next page, and swipe-to-refresh starts again from page 1. The page, isLoading and the jsonArray
 * reference are shared by the scroll listener, the refresh listener and the response callbacks, so
 * each of them relies on the others keeping these consistent. Tapping a row opens NewsDetails with
 * that post's fields.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.teltavex.muzaffarnagar_news.utils.Utils;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreCatNews extends AppCompatActivity {

    private SwipeRefreshLayout swipyRefreshLayout;
    ImageView back;
    TextView title;
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Activity thisActivity = this;
    LinearLayout fbAdlay;
    private RecyclerView recyclerView;
    /**
     * Built with view type 1, the only type onCreateViewHolder inflates (news_list1). It reads the
     * activity's jsonArray, so it needs no data of its own.
     */
    private RecyclerViewAdapter listAdapter = new RecyclerViewAdapter(1);
    /**
     * Number of the next page to request. It advances only after a non-empty page, so a failed or
     * unparsable page is asked for again.
     */
    private int page = 1;
    /**
     * Every loaded post, in arrival order. The adapter's item count is its length. A refresh swaps
     * in a new instance, and getNews compares references against it to discard answers that arrive
     * late.
     */
    private JSONArray jsonArray = new JSONArray();
    private FaceBookAd faceBookAd;
    private GoogleAdMob googleAdMob;
    /**
     * Blocks further scroll-triggered loads while one is pending. It is cleared after a non-empty
     * page or a failed request, so once the server returns an empty page it stays true and
     * scrolling requests nothing more.
     */
    boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morecat_news);
        MyApplication.setScreenTracker("News Category");
        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);
        swipyRefreshLayout = findViewById(R.id.swipyRefreshLayout);
        fbAdlay = findViewById(R.id.fbAdlay);
        recyclerView = findViewById(R.id.recyclerView);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);

        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter);


        back.setOnClickListener(view -> onBackPressed());

        // The first page loads at once with the spinner showing. The response or error callback
        // hides the spinner again.
        swipyRefreshLayout.setRefreshing(true);
        getNews();

        swipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 1 with a fresh array, so the reloaded posts
                // replace the old ones instead of being appended. The list is emptied at once, and
                // isLoading keeps the empty list from requesting page 1 a second time.
                page = 1;
                jsonArray = new JSONArray();
                listAdapter.notifyDataSetChanged();
                isLoading = true;
                swipyRefreshLayout.setRefreshing(true);
                getNews();
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This is the LinearLayoutManager set in onCreate. The null check only guards the
                // cast result.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Load the next page once the last item is fully visible
                if (!isLoading && layoutManager != null
                        && layoutManager.findLastCompletelyVisibleItemPosition() == jsonArray.length() - 1) {
                    // Setting the flag before the request stops later onScrolled calls from
                    // sending duplicates while the last row stays in view. Example: with 13 posts
                    // at positions 0 to 12, row 12 becoming fully visible requests page 2.
                    isLoading = true;
                    getNews();
                }
            }
        });

        faceBookAd.setFaceBookBanner50Height(fbAdlay);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getNews() {
        String catId = getIntent().getStringExtra("catId");
        // Example: catId "133" on page 2 requests "posts?categories=133&per_page=13&page=2".
        // A refresh replaces jsonArray, so an answer to a request sent before it is dropped.
        JSONArray requested = jsonArray;
        new VolleyRequest().getResponse("posts?categories=" + catId + "&per_page=13&page=" + page, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                if (requested != jsonArray) return;
                swipyRefreshLayout.setRefreshing(false);
                try {
                    // If the response is not a JSON array, control goes to the catch block. There
                    // page stays unchanged and isLoading is cleared, so the next scroll to the end
                    // retries the same page.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        jsonArray.put(jsonObject);
                    }
                    if (array.length() > 0) {
                        ++page;
                        isLoading = false;
                    }
                    // The adapter is notified even for an empty page, so a refresh that returns
                    // nothing leaves an empty list on screen.
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                }

            }

            @Override
            public void onError(String error) {
                if (requested != jsonArray) return;
                // The next scroll to the end asks for the same page again.
                swipyRefreshLayout.setRefreshing(false);
                isLoading = false;
                Utils.alertError(thisActivity, error, false);
            }
        });
    }


    /**
     * A single-view-type adapter over the activity's jsonArray. Positions map one to one onto
     * array indexes.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int viewType;

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list1, parent, false));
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
            private LinearLayout click,adLay;

            public MyViewHolder(View view) {
                super(view);
                click = view.findViewById(R.id.click);
                adLay = view.findViewById(R.id.adLay);
                title = view.findViewById(R.id.title);
                image = view.findViewById(R.id.image);
            }

            public void bind(int position) {
                // The listener below captures this wrapper, so a tap sends the post that was bound
                // to this row, even after the row is recycled for another position.
                JSONUtils json = new JSONUtils(jsonArray, position);

                title.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));



                MyApplication.setImageView(null,image,json.getString("featured_image"));


                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        intent.putExtra("id", json.getString("id"));
                        // The category comes from this activity's own intent, not from the post.
                        intent.putExtra("catId", getIntent().getStringExtra("catId"));
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        startActivity(intent);
                    }
                });


                // Holders are recycled, so any ad left from an earlier position must be removed
                // first. Example: position 4 gives (4+1) % 5 == 0 and gets an ad, while position 5
                // gives 6 % 5 == 1 and hides the ad area.
                adLay.removeAllViews();
                // Native ad after every fifth item
                if((position+1) % 5 == 0) {
                    faceBookAd.setFacebookNativeAd(adLay);
                }
                else {
                    adLay.setVisibility(View.GONE);
                }

            }
        }
    }
}
