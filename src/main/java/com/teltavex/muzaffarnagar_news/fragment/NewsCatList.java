/*
 * Shows one category's posts as a paged list with pull-to-refresh. onCreateView reads the category
 * id from the arguments, wires the list and its listeners, and fetches the first page. getCatNews
 * appends each fetched page to the fragment's jsonArray and hands that array to the adapter, while
 * page and isLoading decide when the scroll listener may fetch again. A refresh resets page,
 * isLoading and jsonArray together and then fetches again. The adapter draws the first row with
 * one layout and every later row with another, which holds a native ad slot on every fifth row;
 * tapping a row opens NewsDetails with the post's fields as extras.
 */
package com.teltavex.muzaffarnagar_news.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.db.DbHelper;
import com.teltavex.muzaffarnagar_news.services.MyNotificationHandler;
import com.teltavex.muzaffarnagar_news.utils.Constants;
import com.teltavex.muzaffarnagar_news.utils.FaceBookAd;
import com.teltavex.muzaffarnagar_news.utils.GoogleAdMob;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;
import com.teltavex.muzaffarnagar_news.utils.Utils;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCatList extends Fragment {

    private Activity thisActivity;
    private RecyclerView recyclerView;
    private GoogleAdMob googleAdMob;
    private FaceBookAd faceBookAd;
    private LinearLayout fbAdlay;
    /**
     * Created with the fragment, so it can be attached to the RecyclerView before any data
     * arrives; it starts empty.
     */
    private RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();
    private SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    /**
     * Next page number to request, starting at 1; it advances only after a page that returned
     * posts.
     */
    private Integer page = 1;
    /**
     * Set before a scroll-triggered fetch and cleared only by a non-empty page, so after an empty
     * page, an error or a parse failure it stays true and scrolling fetches nothing more until a
     * refresh resets it.
     */
    boolean isLoading = false;
    SwipeRefreshLayout swipeRefreshLayout;
    String catId = "";
    /**
     * All posts fetched since the last refresh, in order. Its identity marks the current load: a
     * refresh swaps in a new array, and getCatNews compares against it to drop answers to older
     * requests.
     */
    private JSONArray jsonArray = new JSONArray();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_cat_frag, container, false);

        thisActivity = getActivity();
        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);

        // The fragment must be created with an arguments bundle that holds "id"; the value goes
        // into every request and into the NewsDetails extras.
        catId = getArguments().getString("id");
        fbAdlay = view.findViewById(R.id.fbAdlay);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);
        // Fetches page 1 once the list is wired; either response callback clears the refresh
        // spinner.
        getCatNews();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // These three resets come before the fetch, so the pending answer of any older
                // request fails the identity check in getCatNews and is ignored. The adapter keeps
                // showing the old list until the new first page arrives.
                page = 1;
                isLoading = false;
                jsonArray = new JSONArray();
                getCatNews();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Loads the next page once the last row is fully visible. Example: with 12 posts
                // loaded, the last visible position 11 equals 12 - 1. With no posts both sides are
                // -1, because the layout manager reports RecyclerView.NO_POSITION when no row is
                // fully visible.
                if (!isLoading && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == jsonArray.length() - 1) {
                    isLoading = true;
                    getCatNews();
                }
            }
        });
        faceBookAd.setFaceBookBanner50Height(fbAdlay);
        return view;
    }

    /**
     * Shows a list kept in shared preferences under "CAT_LIST_NEWS_DATA" followed by the category
     * id. The local array shadows the field, so jsonArray and page are left untouched. A value
     * that does not parse as a JSON array, or a failed read, is caught and logged, and the adapter
     * keeps its current list.
     */
    private void setNews() {

        try {
            JSONArray jsonArray = new JSONArray(sharedPreference.getString("CAT_LIST_NEWS_DATA" + catId));
            recyclerViewAdapter.updateAdapter(jsonArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests one page for catId. On success it appends that page's posts to jsonArray and
     * rebinds the adapter to the whole array; a page with posts also advances page and clears
     * isLoading.
     */
    private void getCatNews() {
        // The page parameter is 1-based, and each page holds at most 12 posts. A refresh replaces
        // jsonArray, so an answer to a request sent before it is dropped.
        JSONArray requested = jsonArray;
        new VolleyRequest().getResponse("posts?categories=" + catId + "&per_page=12&page=" + page, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                if (requested != jsonArray) return;
                // Cleared for every answer to the current request, even one that then fails to
                // parse.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONArray jsonArrayTemp = new JSONArray(response);

                    for (int i = 0; i < jsonArrayTemp.length(); i++) {
                        JSONObject jsonObject = jsonArrayTemp.getJSONObject(i);
                        JSONUtils json = new JSONUtils();

                        // A post without a featured image gets an empty one. getString and
                        // getJSONObject throw on any other missing field. That ends this page in
                        // the catch: posts before the bad one stay appended, and page is not
                        // advanced.
                        json.put("id", jsonObject.getString("id"));
                        json.put("link", jsonObject.getString("link"));
                        json.put("content", jsonObject.getJSONObject("content").getString("rendered"));
                        json.put("image", jsonObject.optString("featured_image"));
                        json.put("title", jsonObject.getJSONObject("title").getString("rendered"));
                        json.put("time", jsonObject.getString("modified"));
                        jsonArray.put(json.getJSONObject());
                    }
                    // An empty page is taken as the end of the category, so page and isLoading
                    // stay as they are. Example: page 3 returns 12 posts and page becomes 4; if
                    // page 4 then returns [], page stays 4 and the gate stays shut.
                    if (jsonArrayTemp.length() > 0) {
                        page++;
                        isLoading = false;
                    }
                    // The same array object is passed each time, so the adapter shares the
                    // fragment's list until a refresh replaces it.
                    recyclerViewAdapter.updateAdapter(jsonArray);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                // An error leaves page and isLoading as they were, so a scroll-triggered load that
                // fails keeps further scrolling from fetching until a refresh.
                swipeRefreshLayout.setRefreshing(false);
                Utils.alertError(getActivity(), error, false);

            }
        });
    }

    /**
     * Binds rows from its own jsonArray reference; updateAdapter replaces that reference and then
     * redraws every row.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts empty, so getItemCount is 0 until the first page or a stored list arrives.
         */
        private JSONArray jsonArray = new JSONArray();
        private int viewType;

        public void updateAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // getItemViewType returns only 1 or 2, so one of these branches always sets
            // viewHolder.
            if (viewType == 1) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_news_list, parent, false);
                viewHolder = new MyViewHolder1(layoutView);
            } else if (viewType == 2) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_news_list_2, parent, false);
                viewHolder = new MyViewHolder2(layoutView);
            }
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Dispatches by holder class: position 0 has a MyViewHolder1 and every later position
            // a MyViewHolder2.
            if (holder instanceof MyViewHolder1) {

                ((MyViewHolder1) holder).bind(position);
            } else if (holder instanceof MyViewHolder2) {

                ((MyViewHolder2) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 uses the cat_news_list layout; every other position uses
            // cat_news_list_2.
            if (position == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Row for position 0. As an inner class of the adapter, its bind reads the adapter's
         * jsonArray, not the fragment's.
         */
        public class MyViewHolder1 extends RecyclerView.ViewHolder {
            private LinearLayout click, adLay;
            private ImageView image;
            private TextView title, time;

            public MyViewHolder1(@NonNull View itemView) {
                super(itemView);
                click = itemView.findViewById(R.id.click);
                adLay = itemView.findViewById(R.id.adLay);
                title = itemView.findViewById(R.id.title);
                time = itemView.findViewById(R.id.time);
                image = itemView.findViewById(R.id.image);
            }

            public void bind(int position) {
                JSONUtils json = new JSONUtils(jsonArray, position);
                time.setText(json.getString("time"));
                // Title and content stay as the rendered HTML from the response: the title is
                // turned into styled text here, while content goes to NewsDetails as it is.
                title.setText(Html.fromHtml(json.getString("title")));
                MyApplication.setImageView(null, image, json.getString("image"));
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), NewsDetails.class);
                        // catId is read again from the arguments at tap time; it is the same value
                        // that onCreateView stored in the catId field.
                        intent.putExtra("catId",getArguments().getString("id"));
                        intent.putExtra("id", json.getString("id"));
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getString("content"));
                        intent.putExtra("image", json.getString("image"));
                        intent.putExtra("title", json.getString("title"));
                        intent.putExtra("time", json.getString("time"));
                        startActivity(intent);
                    }
                });
            }
        }

    }

    /**
     * Declared in the fragment, not the adapter, so bind names the adapter's array: a refresh
     * replaces the fragment's jsonArray before the adapter is given the new one.
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {
        private LinearLayout click, adLay;
        private ImageView image;
        private TextView title, time;

        public MyViewHolder2(@NonNull View itemView) {
            super(itemView);
            click = itemView.findViewById(R.id.click);
            adLay = itemView.findViewById(R.id.adLay);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            image = itemView.findViewById(R.id.image);
        }

        public void bind(int position) {
            JSONUtils json = new JSONUtils(recyclerViewAdapter.jsonArray, position);
            time.setText(json.getString("time"));
            title.setText(Html.fromHtml(json.getString("title")));
            MyApplication.setImageView(null, image, json.getString("image"));
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NewsDetails.class);
                    intent.putExtra("catId",getArguments().getString("id"));
                    intent.putExtra("id", json.getString("id"));
                    intent.putExtra("link", json.getString("link"));
                    intent.putExtra("content", json.getString("content"));
                    intent.putExtra("image", json.getString("image"));
                    intent.putExtra("title", json.getString("title"));
                    intent.putExtra("time", json.getString("time"));
                    startActivity(intent);
                }
            });
            // Holders are reused across rows, so any ad from an earlier binding is removed before
            // this row's slot is decided.
            adLay.removeAllViews();
            // Every fifth row carries an ad, at positions 4, 9, 14 and so on, because (4 + 1) % 5
            // == 0. Position 0 never reaches this code, since it uses MyViewHolder1.
            if ((position + 1) % 5 == 0) {
                adLay.setVisibility(View.VISIBLE);
                faceBookAd.setFacebookNativeAd(adLay);
            } else adLay.setVisibility(View.GONE);

        }
    }

    /**For Notifications**/

    private void callNotification(Intent intent) {
        // Builds a notification record from an intent's id, title and image extras, using the
        // title as both TITLE and BODY, then stores it and shows it. insertNotification runs
        // before ID is put, so the stored values carry no ID; its return value becomes the ID that
        // MyNotificationHandler saves for MyService to delete later.
        JSONUtils json = new JSONUtils();
        json.put("POST_ID", intent.getStringExtra("id"));
        json.put("TITLE", intent.getStringExtra("title"));
        json.put("BODY", intent.getStringExtra("title"));
        json.put("IMAGE", intent.getStringExtra("image"));
        json.put("TIMESTAMP", Constants.getTimeStamp());
        json.put("ID", new DbHelper(getActivity()).insertNotification(json.getContentValues()));
        // False lets this notification alert; MyService sets it to true when it reposts a stored
        // record.
        json.put("ALERT_ONCE", false);
        new MyNotificationHandler(getActivity(), json);

    }

}
