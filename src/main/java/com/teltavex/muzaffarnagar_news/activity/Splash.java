/*
 * Shows the splash layout with a fixed version label and at once forwards to the next screen,
 * finishing itself. The lifecycle callbacks only log their names under the tag TAV1.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.utils.Constants;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;

public class Splash extends AppCompatActivity {

    Activity thisActivity = this;
    private AlertDialog dialog;
    SharedPreference sharedPreference;
    TextView version;
    LinearLayout fbAdlay;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_main);
        // Built from this activity, unlike the other screens, which use the shared instance from
        // MyApplication.
        sharedPreference = new SharedPreference(thisActivity);
        version = findViewById(R.id.version);
        version.setText("APP VERSION : 1.2");
        // finish() inside goNext does not stop onCreate, so the lines after it still run.
        goNext();
        fbAdlay = findViewById(R.id.fbAdlay);

        version.setOnClickListener(view -> {
        });
    }

    private void goNext() {
        Intent intent = new Intent(this.getApplicationContext(), HomePage.class);
        // SelectCategory opens only when no category id is stored and
        // Constants.SELECT_CATEGORY_SHOWING is true; after a pick or a skip the stored id is
        // non-empty, so later launches go straight to HomePage.
        if (sharedPreference.getString("selectCatId").isEmpty() && Constants.SELECT_CATEGORY_SHOWING) {
            intent = new Intent(this.getApplicationContext(), SelectCategory.class);
        }
        startActivity(intent);
        finish();
    }

    @Override protected void onRestart() {
        super.onRestart();
        Log.d("TAV1", "onRestart");
    }


    @Override protected void onStart() {
        super.onStart();
        Log.d("TAV1", "onStart");
    }

    @Override protected void onResume() {
        super.onResume();
        Log.d("TAV1", "onResume");
    }


    @Override protected void onPause() {
        super.onPause();
        Log.d("TAV1", "onPause");
    }

    @Override protected void onStop() {
        super.onStop();
        Log.d("TAV1", "onStop");
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Log.d("TAV1", "onDestroy");
    }

}
