/*
 * Searches news posts as the user types, lists the matching titles and opens a detail screen for a
 * tapped title. Each non-empty edit of the search field calls getSearchNews, whose response
 * replaces the adapter's JSONArray, so the rows always reflect the latest accepted answer. Tapping
 * a title passes that row's id to getNews, which fetches the full post and copies its fields into
 * an Intent for NewsDetails. The field text, the adapter's array and thisActivity are the state
 * shared between the listeners and the two requests.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.utils.FaceBookAd;
import com.teltavex.muzaffarnagar_news.utils.GoogleAdMob;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.LoadingDialog;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;
import com.teltavex.muzaffarnagar_news.utils.Utils;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;

import org.json.JSONArray;

public class SearchNews extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerViewAdapter recyclerViewAdapter;
    EditText searchEdit;
    LinearLayout adlay;
    SharedPreference sharedPreference;
    /**
     * Kept as a field so the anonymous listeners below can reach the activity, where a bare this
     * would mean the listener itself.
     */
    Activity thisActivity = this;
    ImageView back, searchImg;
    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchuser_frag);

        sharedPreference = MyApplication.getAppSharedPreference();
        // View type 1 is the only one onCreateViewHolder inflates, so every row uses the
        // search_user_list layout.
        recyclerViewAdapter = new RecyclerViewAdapter(1);
        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);
        MyApplication.setScreenTracker("Search News");

        searchEdit = findViewById(R.id.searchEdit);
        adlay = findViewById(R.id.adlay);
        back = findViewById(R.id.back);
        searchImg = findViewById(R.id.searchImg);

        recyclerView = findViewById(R.id.recyclerView);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every non-empty edit sends its own request, one per keystroke, and the list shows
            // only the answer to the text that is in the field when it arrives.
            @Override public void afterTextChanged(Editable s) {
                // An empty field brings the search icon back and sends no request, so the list
                // keeps the rows of the last accepted search.
                if (searchEdit.getText().toString().isEmpty()) {
                    searchImg.setVisibility(View.VISIBLE);
                } else {
                    searchImg.setVisibility(View.GONE);
                    getSearchNews();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        faceBookAd.setFaceBookBanner50Height(adlay);
    }

    private void getSearchNews() {
        VolleyRequest volleyRequest = new VolleyRequest();
        // Captured as a local so the callback can compare the text this request was made for with
        // the text in the field when the answer arrives.
        String query = searchEdit.getText().toString();
        // The query is the field text, percent-encoded because VolleyRequest appends the link
        // unchanged, with a requested page size of 10.
        volleyRequest.getResponse("search?search=" + Uri.encode(query) + "&per_page=10",
                new VolleyRequest.OnStringResponseListner() {
                    @Override public void onResponse(String response) {
                        // Drops out-of-date answers: if the user types "ra" and then "rai" and the
                        // reply for "ra" comes in second, the field no longer equals "ra" and that
                        // reply is ignored.
                        if (!query.equals(searchEdit.getText().toString())) return;
                        try {
                            // The reply must be a top-level JSON array; if it fails to parse, the
                            // trace is printed and the list stays as it was.
                            JSONArray jsonArray = new JSONArray(response);
                            recyclerViewAdapter.update(jsonArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onError(String error) {
                        Utils.alertError(thisActivity, error, false);
                    }
                });
    }

    /**
     * Holds the current results as one JSONArray and shows one row per element; update swaps the
     * whole array rather than merging.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JSONArray jsonArray = new JSONArray();
        private int viewType;

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        public void update(JSONArray jsonArray) {
            // The array passed in becomes the adapter's data, and notifyDataSetChanged rebinds
            // every visible row, so an empty array clears the list.
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override public int getItemViewType(int position) {
            return viewType;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_list, parent, false);
                return new MyViewHolder(view);
            }
            // Only view type 1 is ever reported by getItemViewType, so this branch is not reached
            // by this adapter.
            return null;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).bind(position);
            }
        }

        @Override public int getItemCount() {
            return jsonArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout click;
            private TextView name;

            public MyViewHolder(View view) {
                super(view);
                click = view.findViewById(R.id.click);
                name = view.findViewById(R.id.name);
            }

            public void bind(final int position) {
                // Wraps the element at this position; the wrapper is captured by the listener, so
                // a recycled row gets a new wrapper and listener on each bind.
                final JSONUtils json = new JSONUtils(jsonArray, position);
                // Titles may carry HTML entities or tags, which Html.fromHtml turns into
                // displayable text instead of showing them raw.
                name.setText(Html.fromHtml(json.getString("title")));

                // The tap target is the title TextView, not the click layout looked up in the
                // constructor.
                name.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        getNews(json.getString("id"));
                    }
                });
            }
        }
    }

    private void getNews(String news_id) {
        // The loading dialog stays up until either callback runs; both hide it before doing
        // anything else.
        LoadingDialog.show(thisActivity);
        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.getResponse("posts/" + news_id, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.hide();
                try {
                    JSONUtils jsonUtils = new JSONUtils(response);
                    JSONArray jsonArray = jsonUtils.getJSONArray("categories");
                    Intent intent = new Intent(thisActivity, NewsDetails.class);
                    // The first category id is passed on, and "5" when the post lists none; for
                    // categories [12, 40] catId is "12".
                    if (jsonArray.length() > 0) {
                        intent.putExtra("catId", jsonArray.getString(0));
                    } else {
                        intent.putExtra("catId", "5");
                    }
                    intent.putExtra("id", jsonUtils.getString("id"));
                    intent.putExtra("link", jsonUtils.getString("link"));
                    // content and title are objects whose text sits in their "rendered" field. Any
                    // missing field throws, and no screen opens but an error dialog.
                    intent.putExtra("content", jsonUtils.getJSONObject("content").getString("rendered"));
                    intent.putExtra("image", jsonUtils.getString("featured_image"));
                    intent.putExtra("title", jsonUtils.getJSONObject("title").getString("rendered"));
                    intent.putExtra("time", jsonUtils.getString("modified"));
                    // Reached only when every field above was read, so NewsDetails opens with all
                    // of its extras set.
                    startActivity(intent);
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
}
