package com.teltavex.muzaffarnagar_news.utils;

import android.app.Activity;

/**
 * Stand-in for the Google AdMob ad network, which can't be had here: it serves no ad.
 */
public class GoogleAdMob {

    public GoogleAdMob(Activity activity) {
    }
}
