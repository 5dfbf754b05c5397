/*
 * Shows a single image, whose address comes from the "url" intent extra, in a zoomable
 * TouchImageView, with a back arrow that behaves like the system back button. The lifecycle
 * callbacks only log each transition under the "TAV2" tag.
 */
package com.teltavex.muzaffarnagar_news.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.TouchImageView;

public class ImageActivity extends AppCompatActivity {

    TouchImageView touchImageView;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);

        touchImageView = findViewById(R.id.touchImageView);

        back = findViewById(R.id.back);

        back.setOnClickListener(view -> {
            onBackPressed();
        });

        // The image is fetched into the view by MyApplication.setImageView, called with a null
        // first argument and the URL read from the intent.
        MyApplication.setImageView(null, touchImageView, getIntent().getStringExtra("url"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("TAV2", "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("TAV2", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAV2", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TAV2", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("TAV2", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("TAV2", "onDestroy");
    }
}
