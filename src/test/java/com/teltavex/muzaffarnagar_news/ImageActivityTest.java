/*
 * Checks that ImageActivity loads the image named by its url extra into the TouchImageView, and
 * that its back button finishes the activity. The url points at a PNG on the test site, built from
 * the API base.
 */
package com.teltavex.muzaffarnagar_news;

import android.content.Intent;
import android.widget.ImageView;

import com.teltavex.muzaffarnagar_news.activity.ImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

public class ImageActivityTest extends SiteTestBase {

    @Test
    public void showsImageOfUrlAndBackFinishes() {
        Intent intent = new Intent(getApplication(), ImageActivity.class)
                .putExtra("url", site.apiBase().replace("/wp-json/wp/v2/", "/img/201.png"));
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.touchImageView);
        // The image arrives after startup, so the test waits until a drawable has been set.
        waitFor(() -> image.getDrawable() != null);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
