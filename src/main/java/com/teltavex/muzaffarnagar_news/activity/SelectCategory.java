/*
 * Lets the user pick one news category from a list fetched from the categories endpoint, or skip
 * the choice, and then moves on to HomePage. onCreate sets up the list and the skip button and
 * starts the request; the response fills the adapter. A tap on a row writes the category id and
 * name to the shared preferences before starting HomePage and finishing this screen, while skip
 * writes the id "0" instead. Either choice leaves selectCatId non-empty, which Splash checks to
 * decide whether this screen is shown again.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;
import com.teltavex.muzaffarnagar_news.utils.Utils;
import com.teltavex.muzaffarnagar_news.utils.VolleyRequest;

import org.json.JSONArray;

public class SelectCategory extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerViewAdapter listAdapter;
    Activity thisActivity = this;
    SharedPreference sharedPreference;
    TextView skip;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_cat);

        sharedPreference = MyApplication.getAppSharedPreference();
        MyApplication.setScreenTracker("Select Category");
        // View type 1 is the only one onCreateViewHolder inflates, so every row uses
        // select_cat_list.
        listAdapter = new RecyclerViewAdapter(1);

        skip = findViewById(R.id.skip);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the list does not pass its scroll gestures to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter);

        skip.setOnClickListener(view -> {
            // "0" marks that no category was chosen; selectCatNm is not written here, so any name
            // stored earlier stays in the preferences.
            sharedPreference.putString("selectCatId", "0");
            startActivity(new Intent(thisActivity, HomePage.class));
            // Finishing removes this screen from the back stack, so Back on HomePage does not
            // return to the category choice.
            finish();
        });

        getCategory();
    }

    private void getCategory() {
        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.getResponse("categories", new VolleyRequest.OnStringResponseListner() {
            @Override public void onResponse(String response) {
                try {
                    // The reply must be a JSON array of category objects; a parse failure shows
                    // its message with the flag set to true, unlike the false used for a request
                    // error.
                    JSONArray jsonArray = new JSONArray(response);
                    listAdapter.update(jsonArray);
                } catch (Exception e) {
                    Utils.alertError(thisActivity, e.getMessage(), true);
                }
            }

            @Override public void onError(String error) {
                Utils.alertError(thisActivity, error, false);
            }
        });
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JSONArray jsonArray = new JSONArray();
        private int viewType;

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        /**
         * The given array replaces the current one and every row is rebound; an empty array leaves
         * an empty list.
         */
        public void update(JSONArray newsFeedData) {
            this.jsonArray = newsFeedData;
            notifyDataSetChanged();
        }

        @Override public int getItemViewType(int position) {
            return viewType;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_cat_list, parent, false);
                return new MyViewHolder(view);
            }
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
            private TextView title;

            public MyViewHolder(View view) {
                super(view);
                click = view.findViewById(R.id.click);
                title = view.findViewById(R.id.title);
            }

            public void bind(final int position) {
                // Wraps the category at this position; the listener keeps this wrapper, so it
                // stores the id and name of the row as last bound.
                final JSONUtils jsonUtils = new JSONUtils(jsonArray, position);
                title.setText(jsonUtils.getString("name"));

                click.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // Both values are written before HomePage is started, so they are stored
                        // by the time the next screen begins.
                        sharedPreference.putString("selectCatId", jsonUtils.getString("id"));
                        sharedPreference.putString("selectCatNm", jsonUtils.getString("name"));
                        Intent intent = new Intent(thisActivity, HomePage.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }
}
