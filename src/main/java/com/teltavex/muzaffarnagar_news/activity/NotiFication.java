/*
 * Lists notification records from DbHelper and reloads them on every onResume, so anything stored
 * while the screen was in the background appears on return. Tapping a row opens NewsDetails with
 * only POST_ID and CLIKED_NOTIFICATION, which makes NewsDetails fetch the post by id and use the
 * normal back action, returning here.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.db.DbHelper;
import com.teltavex.muzaffarnagar_news.utils.Constants;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;

import org.json.JSONArray;

public class NotiFication extends AppCompatActivity {
    RecyclerView recyclerView;
    DbHelper dbHelper;
    Activity thisActivity = this;
    ImageView back;
    /**
     * The last list read from the database; the adapter keeps its own reference to the same array.
     */
    JSONArray jsonArray;
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    /**
     * View type 1 is the only type onCreateViewHolder inflates.
     */
    RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        dbHelper = new DbHelper(thisActivity);
        MyApplication.setScreenTracker("Notification");
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);
        back.setOnClickListener(view -> NotiFication.this.onBackPressed());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // into view.
        load();
    }
    private void load() {
        // Passes "50" to DbHelper.getNotification and shows the result unchanged.
        jsonArray = dbHelper.getNotification("50");
        recyclerViewAdapter.update(jsonArray);
    }
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JSONArray jsonArray = new JSONArray();
        private int viewType;

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        public void update(JSONArray jsonArray) {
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
            if(viewType==1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list, parent, false);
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
            // An empty result gives an empty list.
            return jsonArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView title, body, time;
            private LinearLayout click;

            public MyViewHolder(View view) {
                super(view);
                click = view.findViewById(R.id.click);
                title = view.findViewById(R.id.title);
                body = view.findViewById(R.id.body);
                image = view.findViewById(R.id.image);
                time = view.findViewById(R.id.time);
            }

            /**
             * Rows use the uppercase keys TITLE, BODY, TIMESTAMP, IMAGE and POST_ID; the timestamp
             * is formatted by Constants.indiaTimeStampFormat, and R.drawable.logo is passed where
             * NewsDetails passes null.
             */
            public void bind(int position) {
                JSONUtils json = new JSONUtils(jsonArray, position);
                title.setText(json.getString("TITLE"));
                body.setText(json.getString("BODY"));
                time.setText(Constants.indiaTimeStampFormat(json.getString("TIMESTAMP")));
                MyApplication.setImageView(R.drawable.logo, image, json.getString("IMAGE"));
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This screen is not finished, so back from the details returns to this
                        // list.
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        intent.putExtra("CLIKED_NOTIFICATION", true);
                        intent.putExtra("POST_ID", json.getString("POST_ID"));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
