package com.teltavex.muzaffarnagar_news.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;

/**
 * The app's Application: holds the shared preferences that screens read in their field
 * initializers, brings up Firebase and loads images.
 */
public class MyApplication extends Application {

    private static MyApplication myApplication;
    private static SharedPreference sharedPreference;
    private static RequestQueue imageQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        sharedPreference = new SharedPreference(this);
        imageQueue = Volley.newRequestQueue(this);
        FirebaseApp.initializeApp(this);
    }

    public static MyApplication getMyApplication() {
        return myApplication;
    }

    public static SharedPreference getAppSharedPreference() {
        return sharedPreference;
    }

    /**
     * Stand-in for the analytics service, which can't be had here: it only logs the screen.
     */
    public static void setScreenTracker(String screenName) {
        Log.d("ASB_NEWS", "Screen : " + screenName);
    }

    /**
     * Shows the placeholder, if one is given, then the url's image. The view keeps the url it
     * was last given, so a recycled row shows only its own image.
     */
    public static void setImageView(Integer placeholder, ImageView imageView, String url) {
        if (placeholder != null) imageView.setImageResource(placeholder);
        imageView.setTag(url);
        if (url == null || url.isEmpty()) return;
        imageQueue.add(new ImageRequest(url, bitmap -> {
            if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                error -> Log.d("ASB_NEWS", "Image " + url + " : " + error)));
    }
}
