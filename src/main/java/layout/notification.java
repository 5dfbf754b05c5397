/*
 * Searches posts as the user types and lists the matching titles; tapping a title loads that post
 * and opens it in NewsDetails. Each non-empty edit calls getSearchNews, and its reply replaces the
 * adapter's array. A tap on a row passes that row's id to getNews, which shows a loading dialog,
 * fetches the full post and packs its fields into Intent extras. Both requests go through
 * VolleyRequest, and a failed request shows an error dialog. A banner ad is placed in the adlay
 * layout.
 */
package layout;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.utils.FaceBookAd;
import com.teltavex.muzaffarnagar_news.utils.GoogleAdMob;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.LoadingDialog;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;
import com.teltavex.muzaffarnagar_news.utils.Utils;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;

import org.json.JSONArray;

public class notification extends AppCompatActivity {

    EditText searchEdit;
    Activity thisActivity = this;
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    RecyclerView recyclerView;
    LinearLayout adlay;
    ImageView back, searchImg;
    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchuser_frag);

        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);

        MyApplication.setScreenTracker("Search News");

        searchEdit = findViewById(R.id.searchEdit);
        adlay = findViewById(R.id.adlay);
        back = findViewById(R.id.back);
        searchImg = findViewById(R.id.searchImg);
        recyclerView = findViewById(R.id.recyclerView);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field only brings back the search icon. No request is sent, and the
                // list keeps the last results.
                if (searchEdit.getText().toString().isEmpty()) {
                    searchImg.setVisibility(View.VISIBLE);
                } else {
                    searchImg.setVisibility(View.GONE);

                    // Every non-empty edit sends its own request, and only the reply to the text
                    // that is in the field when it arrives fills the list.
                    getSearchNews();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // recyclerViewAdapter is set where it is declared, which runs when the activity object is
        // built, so it already exists here even though it is written further down.
        recyclerView.setAdapter(recyclerViewAdapter);

        back.setOnClickListener(v -> {
            onBackPressed();
        });

        faceBookAd.setFaceBookBanner50Height(adlay);
    }

    private void getSearchNews() {
        VolleyRequest volleyRequest = new VolleyRequest();
        String query = searchEdit.getText().toString();
        // Uri.encode escapes the text, so "a b" is sent as "a%20b". per_page=10 limits the list to
        // ten results.
        volleyRequest.getResponse("search?search=" + Uri.encode(query) + "&per_page=10", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String result) {
                if (!query.equals(searchEdit.getText().toString())) return;
                try {
                    // The reply must be a top-level JSON array. Anything else is caught below and
                    // the list stays as it was.
                    JSONArray jsonArray = new JSONArray(result);
                    recyclerViewAdapter.update(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                Utils.alertError(thisActivity, message, false);
            }
        });
    }

    private RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(1);

    private void getNews(String id) {
        // Hidden in both callbacks, so the dialog closes whether the request succeeds or fails.
        LoadingDialog.show(thisActivity);
        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.getResponse("posts/" + id, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String result) {
                LoadingDialog.hide();
                try {
                    JSONUtils jsonUtils = new JSONUtils(result);
                    JSONArray jsonArray = jsonUtils.getJSONArray("categories");
                    Intent intent = new Intent(thisActivity, NewsDetails.class);
                    // The post's first category id becomes catId; a post with no categories gets
                    // the fixed value "5".
                    if (jsonArray.length() > 0) {
                        intent.putExtra("catId", jsonArray.getString(0));
                    } else {
                        intent.putExtra("catId", "5");
                    }
                    intent.putExtra("id", jsonUtils.getString("id"));
                    intent.putExtra("link", jsonUtils.getString("link"));
                    // Both content and title are objects whose "rendered" field holds HTML, which
                    // is passed on as is.
                    intent.putExtra("content", jsonUtils.getJSONObject("content").getString("rendered"));
                    intent.putExtra("image", jsonUtils.getString("featured_image"));
                    intent.putExtra("title", jsonUtils.getJSONObject("title").getString("rendered"));
                    intent.putExtra("time", jsonUtils.getString("modified"));
                    startActivity(intent);
                } catch (Exception e) {
                    // On any parse failure no screen opens, and an error dialog says why.
                    e.printStackTrace();
                    Utils.alertError(thisActivity, e.getMessage(), false);
                }
            }

            @Override
            public void onError(String message) {
                LoadingDialog.hide();
                Utils.alertError(thisActivity, message, false);
            }
        });
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Starts empty, so getItemCount is 0 and no rows show before the first search reply.
         */
        private JSONArray jsonArray = new JSONArray();
        private int viewType;

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Replaces the whole array rather than merging, and notifyDataSetChanged rebinds every
         * visible row.
         */
        public void update(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row gets the type given to the constructor. This activity passes 1, which is
            // the type onCreateViewHolder inflates.
            return viewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_list, parent, false);
                return new MyViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private LinearLayout click;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                click = itemView.findViewById(R.id.click);
                name = itemView.findViewById(R.id.name);
            }

            public void bind(int position) {
                JSONUtils jsonUtils = new JSONUtils(jsonArray, position);
                // The title goes through Html.fromHtml so that markup and entities in it are
                // rendered rather than shown raw.
                name.setText(Html.fromHtml(jsonUtils.getString("title")));
                // The listener is set on the name text, not the click layout, so only taps on the
                // title open the post. It is set again on each bind, so a recycled row opens the
                // id of its current item.
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getNews(jsonUtils.getString("id"));
                    }
                });
            }
        }
    }
}
