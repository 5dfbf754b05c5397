/*
 * Checks that BannerDetails loads its url extra into the WebView and copies the page's title into
 * the header once a page finishes. It also checks that back steps through the WebView's history
 * while that is possible, and finishes the activity only when it is not.
 */
package com.teltavex.muzaffarnagar_news;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltavex.muzaffarnagar_news.activity.BannerDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class BannerDetailsTest extends SiteTestBase {

    @Test
    public void loadsUrlShowsPageTitleAndBackWalksHistory() {
        // The banner address comes from the test site's API base, with the REST path swapped for
        // /banner/.
        String url = site.apiBase().replace("/wp-json/wp/v2/", "/banner/");
        Intent intent = new Intent(getApplication(), BannerDetails.class)
                .putExtra("url", url).putExtra("typeView", "2");
        BannerDetails activity = Robolectric.buildActivity(BannerDetails.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        assertEquals(url, web.getLastLoadedUrl());

        // ShadowWebView's getTitle is the current history entry.
        web.pushEntryToHistory("Contact");
        web.getWebViewClient().onPageFinished(webView, url);
        TextView title = activity.findViewById(R.id.title);
        assertEquals("Contact", title.getText().toString());

        web.setCanGoBack(true);
        activity.onBackPressed();
        // One goBack call and no finish show that this back press was spent on history.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
