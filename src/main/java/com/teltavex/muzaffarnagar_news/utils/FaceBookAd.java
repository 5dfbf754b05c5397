package com.teltavex.muzaffarnagar_news.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the Facebook ad network, which can't be had here: it serves no ad. Every slot is
 * left empty and hidden, and the interstitial's listener hears that no ad was shown.
 */
public class FaceBookAd {

    public interface OnInterstitialAd {
        void onResult(boolean shown);
    }

    public FaceBookAd(Activity activity) {
    }

    public void setFaceBookBanner50Height(LinearLayout adLayout) {
        hide(adLayout);
    }

    public void setFacebookNativeAd(LinearLayout adLayout) {
        hide(adLayout);
    }

    public void setFacebookNativeBannerAd(int layout, LinearLayout adLayout) {
        hide(adLayout);
    }

    public void setInterstitialAd(OnInterstitialAd listener) {
        listener.onResult(false);
    }

    private void hide(LinearLayout adLayout) {
        adLayout.removeAllViews();
        adLayout.setVisibility(View.GONE);
    }
}
