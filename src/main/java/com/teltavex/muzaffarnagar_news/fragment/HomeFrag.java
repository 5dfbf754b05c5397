/*
 * Builds a home news screen from three parts: an auto-cycling slider, a tappable banner image and
 * a paged list whose rows each pair one post from each of two category sets. onCreateView wires
 * the views and listeners, then starts the first requests; answers come back through VolleyRequest
 * callbacks and are parsed into jsonArray1, jsonArray2 and jsonArraySelectCat. The fields page,
 * answered and loadedAgain are shared by getNews, the scroll listener and the refresh listener so
 * pages load one at a time, in order. Tapping a slider item, a list cell or a selected-category
 * item opens NewsDetails with that post's fields as intent extras.
 */
package com.teltavex.muzaffarnagar_news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.activity.BannerDetails;
import com.teltavex.muzaffarnagar_news.activity.MoreCatNews;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.utils.Constants;
import com.teltavex.muzaffarnagar_news.utils.FaceBookAd;
import com.teltavex.muzaffarnagar_news.utils.GoogleAdMob;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;
import com.teltavex.muzaffarnagar_news.utils.Utils;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFrag extends Fragment {

    TextView stateName;
    private SliderView sliderView1;
    private Activity thisActivity;
    /**
     * App-wide preferences, read here for the cached banner JSON and the chosen category's id and
     * name.
     */
    private SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    /**
     * The adapters exist before any data, so the views can be bound in onCreateView. They hold
     * empty arrays until updateAdapter is called.
     */
    private SliderAdapter sliderAdapter = new SliderAdapter();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();
    private NestedScrollView nestedScrollView;

    /**
     * Gates scroll pagination. It becomes true only after a page of both lists has been rendered,
     * so repeated bottom-of-scroll events do not request the same page twice. A refresh closes it
     * again until its own page is in.
     */
    private Boolean loadedAgain = false;
    /**
     * How many of the current page's two requests have answered. The sets may bring different
     * numbers of posts, so their answers are counted rather than their lengths compared.
     */
    private int answered = 0;

    /**
     * Page number put into the next getNews URL. It rises only after both sets answer, and a
     * refresh sets it back to 1.
     */
    private int page = 1;
    /**
     * These lists grow page by page, one per category set. A refresh swaps in new arrays, and
     * getNews uses that swap to spot stale answers.
     */
    private JSONArray jsonArray1 = new JSONArray();
    private JSONArray jsonArray2 = new JSONArray();
    /**
     * Posts of the user's chosen category, filled by getSelectedCat3News and drawn inside row
     * index 2 of the list.
     */
    private JSONArray jsonArraySelectCat = new JSONArray();

    private FaceBookAd faceBookAd;
    private GoogleAdMob googleAdMob;

    private ImageView image;
    private LinearLayout fbAdlay;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.home_frag, container, false);

        // Kept in a field for the network callbacks and click listeners that run later.
        this.thisActivity = getActivity();
        faceBookAd = new FaceBookAd(getActivity());
        googleAdMob = new GoogleAdMob(thisActivity);

        this.stateName = v.findViewById(R.id.stateName);
        this.fbAdlay = v.findViewById(R.id.fbAdlay);
        this.swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        nestedScrollView = v.findViewById(R.id.nestedScrollView);
        image = v.findViewById(R.id.image);
        recyclerView = v.findViewById(R.id.recyclerView);
        sliderView1 = v.findViewById(R.id.sliderView1);


        sliderView1.setSliderAdapter(sliderAdapter);
        sliderView1.startAutoCycle();
        sliderView1.setIndicatorAnimation(IndicatorAnimationType.WORM);
        sliderView1.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);


        stateName.setText("Muzaffarnagar/UP");

        //recyclerview

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the outer NestedScrollView scrolls the whole page, so its
        // scroll listener is what detects the bottom.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(recyclerViewAdapter);

        // The spinner stays on until the first page of both sets has answered or a request fails.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets all paging state before asking for page 1 again. Because the
                // arrays are replaced, late answers to older requests are dropped in getNews.
                page = 1;
                loadedAgain = false;
                answered = 0;
                jsonArray1 = new JSONArray();
                jsonArray2 = new JSONArray();
                getNews("131,83,130,133,129,87,89");
                getNews("143,137,147,134,132");
            }
        });

        // load the next page once the scroll reaches the bottom
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // True only when the view sits exactly at the bottom. For example, with content
                // 3000 px tall in a 1200 px viewport, this fires at scrollY 1800.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {

                    // Closing the gate before the requests means further bottom events are ignored
                    // until getNews opens it again.
                    if (loadedAgain) {
                        loadedAgain = false;
                        getNews("131,83,130,133,129,87,89");
                        getNews("143,137,147,134,132");
                    }
                }
            }
        });



        // First page for both sets. getNews routes each answer by this exact string, so these two
        // strings must match the ones it compares.
        getNews("131,83,130,133,129,87,89");
        getNews("143,137,147,134,132");

        if (Constants.SLIDER_SHOWING) {
            getSliderNews();
        }

        // The cached banner is shown right away, and getBanner replaces it when a fresh copy
        // arrives. With no usable cache, showBanner's catch hides the image.
        getBanner();
        showBanner(sharedPreference.getString("BANNER_DATA"));


        // Fetched once. Nothing redraws the list when it arrives, so the block appears only in row
        // index 2 when that row binds after the answer.
        getSelectedCat3News();

        faceBookAd.setFaceBookBanner50Height(fbAdlay);

        return v;
    }

    private void getNews(String catId) {

        // Requests 12 posts per category set for the current page. A refresh replaces the arrays,
        // so an answer to a request sent before it is dropped.
        JSONArray requested = jsonArray1;
        // The page value is read into the URL now, so an answer always belongs to the page that
        // was current when the request was sent.
        new VolleyRequest().getResponse("posts?categories=" + catId + "&per_page=12&page=" + page, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                // Both arrays are replaced together on refresh, so checking jsonArray1 alone is
                // enough to drop answers from before the refresh.
                if (requested != jsonArray1) return;
                // The answer is counted before parsing, so a response that fails to parse still
                // completes the pair and the page still advances.
                answered++;

                try {

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONUtils jsonUtils = new JSONUtils();
                        // Each post is flattened to six keys: the rendered content and title,
                        // modified stored as time, and featured_image read with optString, which
                        // gives an empty string when it is absent. A getString on a missing key
                        // throws, and the rest of that response is skipped.
                        jsonUtils.put("id", jsonObject.getString("id"));
                        jsonUtils.put("link", jsonObject.getString("link"));
                        jsonUtils.put("content", jsonObject.getJSONObject("content").getString("rendered"));
                        jsonUtils.put("image", jsonObject.optString("featured_image"));
                        jsonUtils.put("title", jsonObject.getJSONObject("title").getString("rendered"));
                        jsonUtils.put("time", jsonObject.getString("modified"));

                        if (catId.equals("131,83,130,133,129,87,89")) {
                            jsonArray1.put(jsonUtils.getJSONObject());
                        } else if (catId.equals("143,137,147,134,132")) {
                            jsonArray2.put(jsonUtils.getJSONObject());
                        }
                    }

                    // both category sets have answered for this page
                    if (answered == 2) {
                        // Example: page 1's second answer brings answered to 2, so it resets to 0,
                        // the scroll gate opens and page becomes 2. The adapter then receives the
                        // whole accumulated lists.
                        answered = 0;
                        loadedAgain = true;
                        page++;
                        recyclerViewAdapter.updateAdapter(jsonArray1, jsonArray2);
                        swipeRefreshLayout.setRefreshing(false);
                        Log.d("ASB_NEWS","Length  JA1 " + jsonArray1.length() +" JA2 "+jsonArray2.length() );
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ASB_NEWS", e.getLocalizedMessage());
                }

            }

            @Override
            public void onError(String errorMessage) {
                // Any request failure stops the spinner, shows the message and closes the host
                // activity.
                swipeRefreshLayout.setRefreshing(false);
                Utils.toast(thisActivity, errorMessage);
                thisActivity.finish();
            }
        });
    }


    private void setHomeNews() {

        try {
            JSONArray jsonArray1 = new JSONArray(sharedPreference.getString("HOME_NEWS1_DATA"));
            JSONArray jsonArray2 = new JSONArray(sharedPreference.getString("HOME_NEWS2_DATA"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects page JSON with acf.banner_image.url and acf.banner_url. An empty url hides the
     * image; otherwise the image is loaded and shown. Any exception while reading, such as
     * unparsable input, hides the image.
     */
    private void showBanner(String res) {

        try {
            JSONUtils home = new JSONUtils(res);
            JSONUtils acf = home.getJSONObject("acf");
            String url = acf.getJSONObject("banner_image").getString("url");

            if (url.isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                MyApplication.setImageView(null, image, url);
                image.setVisibility(View.VISIBLE);
            }
            // banner_url is read when the image is clicked, and BannerDetails receives it together
            // with typeView "1".
            image.setOnClickListener((v) -> {
                Intent intent = new Intent(thisActivity, BannerDetails.class);
                intent.putExtra("url", acf.getString("banner_url"));
                intent.putExtra("typeView", "1");
                startActivity(intent);
            });

        } catch (Exception e) {
            e.printStackTrace();
            image.setVisibility(View.GONE);
        }

    }

    private void getBanner() {
        new VolleyRequest().getResponse("pages/2151", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                showBanner(response);
                // The response is cached after it is shown, so the next launch can show this
                // banner before the network answers. Errors are ignored, which leaves the cached
                // banner in place.
                sharedPreference.putString("BANNER_DATA", response);
            }

            @Override
            public void onError(String s) {

            }
        });
    }


    private void getSliderNews() {

        // Fetches the first five posts of category 3 for the slider. The raw post objects are kept
        // without flattening, so the slider reads the nested title.rendered and content.rendered.
        new VolleyRequest().getResponse("posts?categories=3&per_page=5&page=1", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONArray jsonArray = new JSONArray(response);

                    sliderAdapter.updateAdapter(jsonArray);
                    sliderView1.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorMessage) {
                // A slider failure raises an alert, unlike getNews failures, which close the
                // activity.
                Utils.alertError(getActivity(), errorMessage, false);
            }
        });

    }

    public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

        private JSONArray jsonArray = new JSONArray();

        public SliderAdapter() {

        }

        /**
         * The adapter swaps in the whole array and redraws. getCount follows the array length, so
         * an empty array shows no slides.
         */
        public void updateAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }


        @Override
        public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_home_list, null);
            return new SliderAdapterVH(view);
        }

        @Override
        public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
            viewHolder.bind(position);
        }


        @Override
        public int getCount() {
            return jsonArray.length();
        }

        private class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

            ImageView image;
            TextView title;

            public SliderAdapterVH(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.image);
                this.title = itemView.findViewById(R.id.title);
            }

            /**
             * Reads the raw WordPress-style fields at pos. The click listener captures this item's
             * JSONUtils, so a tap opens the post that was bound at the time.
             */
            public void bind(int pos) {

                JSONUtils jsonUtils = new JSONUtils(jsonArray, pos);
                JSONUtils jsonTitle = jsonUtils.getJSONObject("title");
                title.setText(Html.fromHtml(jsonTitle.getString("rendered")));
                MyApplication.setImageView(null, image, jsonUtils.getString("featured_image"));

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NewsDetails.class);
                        intent.putExtra("id", jsonUtils.getString("id"));
                        intent.putExtra("link", jsonUtils.getString("link"));
                        intent.putExtra("content", jsonUtils.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", jsonUtils.getString("featured_image"));
                        intent.putExtra("title", jsonUtils.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", jsonUtils.getString("modified"));
                        startActivity(intent);
                    }
                });
            }


        }

    }

    /**
     * Each row binds position pos from both arrays. The item count comes from jsonArray1, and
     * updateAdapter is only called when both sets have answered for the page.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private JSONArray jsonArray1 = new JSONArray();
        private JSONArray jsonArray2 = new JSONArray();

        public RecyclerViewAdapter() {
        }

        /**
         * The fragment's arrays are passed by reference. Later appends show up on screen only when
         * notifyDataSetChanged runs again.
         */
        public void updateAdapter(JSONArray jsonArray1, JSONArray jsonArray2) {
            this.jsonArray1 = jsonArray1;
            this.jsonArray2 = jsonArray2;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_news_list, parent, false);
            return new MyViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof MyViewHolder) {
                ((MyViewHolder) viewHolder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the first set only. Each row also looks up the same pos in
            // jsonArray2.
            return jsonArray1.length();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout click1, click2, adLay;
            private TextView title1, title2;
            private ImageView image1, image2;


            public MyViewHolder(View itemView) {
                super(itemView);
                this.click1 = itemView.findViewById(R.id.click1);
                this.click2 = itemView.findViewById(R.id.click2);
                this.adLay = itemView.findViewById(R.id.adLay);
                this.title1 = itemView.findViewById(R.id.title1);
                this.title2 = itemView.findViewById(R.id.title2);
                this.image1 = itemView.findViewById(R.id.image1);
                this.image2 = itemView.findViewById(R.id.image2);
            }

            public void bind(int pos) {

                // Any exception while binding, such as no post at pos in one set, is logged. Views
                // already set in that row keep their values.
                try {

                    JSONUtils jsonUtils1 = new JSONUtils(jsonArray1, pos);
                    JSONUtils jsonUtils2 = new JSONUtils(jsonArray2, pos);

                    title2.setText(Html.fromHtml(jsonUtils2.getString("title")));
                    title1.setText(Html.fromHtml(jsonUtils1.getString("title")));

                    MyApplication.setImageView(null, image1, jsonUtils1.getString("image"));
                    MyApplication.setImageView(null, image2, jsonUtils2.getString("image"));

                    // Each cell's listener captures that row's post. The catId extra tells
                    // NewsDetails which category set the post came from.
                    click1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), NewsDetails.class);
                            intent.putExtra("catId", "131,83,130,133,129,87,89");
                            intent.putExtra("id", jsonUtils1.getString("id"));
                            intent.putExtra("link", jsonUtils1.getString("link"));
                            intent.putExtra("content", jsonUtils1.getString("content"));
                            intent.putExtra("image", jsonUtils1.getString("image"));
                            intent.putExtra("title", jsonUtils1.getString("title"));
                            intent.putExtra("time", jsonUtils1.getString("time"));
                            startActivity(intent);
                        }
                    });

                    click2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), NewsDetails.class);
                            intent.putExtra("id", jsonUtils2.getString("id"));
                            intent.putExtra("catId", "143,137,147,134,132");
                            intent.putExtra("link", jsonUtils2.getString("link"));
                            intent.putExtra("content", jsonUtils2.getString("content"));
                            intent.putExtra("image", jsonUtils2.getString("image"));
                            intent.putExtra("title", jsonUtils2.getString("title"));
                            intent.putExtra("time", jsonUtils2.getString("time"));
                            startActivity(intent);
                        }
                    });

                    // Row holders are recycled, so the container is emptied first. Without this, a
                    // reused row would keep the previous block or ad on top of the new one.
                    adLay.removeAllViews();

                    // third row shows the selected category block, every 15th row a native ad
                    if (pos == 2 && jsonArraySelectCat.length() > 0) {

                        adLay.setVisibility(View.VISIBLE);
                        addSelectCatList(adLay);

                    } else if ((pos + 1) % 15 == 0) {
                        // (pos + 1) % 15 is 0 at pos 14, 29, 44 and so on. Index 2 is checked
                        // first, so it shows the category block even when a native ad would also
                        // apply.
                        adLay.setVisibility(View.VISIBLE);
                        faceBookAd.setFacebookNativeAd(adLay);
                    } else {
                        adLay.setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                    // A binding failure is logged with its row index and not rethrown.
                    Log.d("ASB_NEWS", "ERROR " + pos + " " + e.getLocalizedMessage());
                }
            }

        }


    }


    //select cat

    private void addSelectCatList(LinearLayout adLay) {

        // Builds a header with the chosen category's name and a "more" link to MoreCatNews, then
        // one item per post in jsonArraySelectCat. The whole block is appended into the row's
        // adLay.
        String catId = sharedPreference.getString("selectCatId");

        View view = getLayoutInflater().inflate(R.layout.home_selected_cat_3_news, null);
        TextView title = view.findViewById(R.id.catName);
        TextView more = view.findViewById(R.id.more);

        title.setText(sharedPreference.getString("selectCatNm"));

        more.setOnClickListener((v) -> {

            Intent intent = new Intent(thisActivity, MoreCatNews.class);
            intent.putExtra("catId", catId);
            startActivity(intent);

        });

        LinearLayout addNewsViews = view.findViewById(R.id.addNewsViews);

        // Items appear in the order the API returned them. At most three come from the request in
        // getSelectedCat3News.
        for (int i = 0; i < jsonArraySelectCat.length(); i++) {

            View v = getLayoutInflater().inflate(R.layout.select_cat_3_news_list, null);
            LinearLayout click = v.findViewById(R.id.click);
            TextView title2 = v.findViewById(R.id.title);
            ImageView image = v.findViewById(R.id.image);

            addNewsViews.addView(v);

            JSONUtils jsonUtils = new JSONUtils(jsonArraySelectCat, i);
            title2.setText(Html.fromHtml(jsonUtils.getJSONObject("title").getString("rendered")));
            MyApplication.setImageView(null, image, jsonUtils.getString("featured_image"));

            // Each listener captures its own item's JSONUtils, so every item opens its own post,
            // passing the chosen category id along.
            click.setOnClickListener(v1 -> {
                Intent intent = new Intent(thisActivity, NewsDetails.class);
                intent.putExtra("catId", catId);
                intent.putExtra("id", jsonUtils.getString("id"));
                intent.putExtra("link", jsonUtils.getString("link"));
                intent.putExtra("content", jsonUtils.getJSONObject("content").getString("rendered"));
                intent.putExtra("image", jsonUtils.getString("featured_image"));
                intent.putExtra("title", jsonUtils.getJSONObject("title").getString("rendered"));
                intent.putExtra("time", jsonUtils.getString("modified"));
                startActivity(intent);
            });

        }

        adLay.addView(view);

    }

    private void getSelectedCat3News() {

        String catId = sharedPreference.getString("selectCatId");

        // With no category chosen, nothing is fetched, jsonArraySelectCat stays empty and row
        // index 2 shows no block.
        if (catId.isEmpty()) {
            return;
        }

        new VolleyRequest().getResponse("posts?categories=" + catId + "&per_page=3&page=1", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {

                try {

                    // The array is replaced only on a successful parse. Request errors are
                    // ignored, so the block stays absent.
                    jsonArraySelectCat = new JSONArray(response);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String s) {

            }
        });
    }

}
