/*
 * Types queries into the search field of two screens, the class named notification from the layout
 * package and SearchNews, and reads the titles the results list shows. search waits until both the
 * adapter count and the laid-out rows equal the expected number, so the titles read belong to that
 * query and not to an earlier one. openFirst taps the first title and then waits, because the
 * NewsDetails intent is not started at once.
 */
package com.teltavex.muzaffarnagar_news;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.activity.SearchNews;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import layout.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends SiteTestBase {

    private static List<String> search(Activity activity, String query, int results) {
        ((EditText) activity.findViewById(R.id.searchEdit)).setText(query);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Both counts are checked: the adapter can already hold the new results before the
        // RecyclerView has laid out their rows.
        waitFor(() -> list.getAdapter().getItemCount() == results && list.getChildCount() == results);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return titles;
    }

    private static Intent openFirst(notification activity) {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.name).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), post.getComponent().getClassName());
        return post;
    }

    @Test
    public void typedQueriesAreEncodedAndListMatchingTitles() {
        notification activity = Robolectric.buildActivity(notification.class).setup().get();
        // Hits come in the order the site keeps its posts, newest first, so the two titles must
        // appear in this order.
        assertEquals(Arrays.asList("City Council meets on roads", "City Council approves budget"),
                search(activity, "City Council", 2));
        // A multi-word query and a Devanagari one check that the typed text is encoded into the
        // search parameter before the request.
        assertEquals(Arrays.asList("मुजफ्फरनगर समाचार"), search(activity, "मुजफ्फरनगर", 1));
    }

    @Test
    public void searchNewsEncodesTheQueryToo() {
        SearchNews activity = Robolectric.buildActivity(SearchNews.class).setup().get();
        assertEquals(Arrays.asList("City Council approves budget"), search(activity, "Council approves", 1));
    }

    @Test
    public void tappedResultOpensPostWithItsFirstCategoryOrFive() {
        notification activity = Robolectric.buildActivity(notification.class).setup().get();
        search(activity, "City Council", 2);
        Intent post = openFirst(activity);
        assertEquals("City Council meets on roads", post.getStringExtra("title"));
        // The link is the url of the search hit for post 215.
        assertEquals(site.apiBase().replace("/wp-json/wp/v2/", "/?p=215"), post.getStringExtra("link"));
        // 131 is the first category of post 215; for the Notice result no category is found and
        // the catId falls back to 5.
        assertEquals("131", post.getStringExtra("catId"));

        search(activity, "Notice", 1);
        assertEquals("5", openFirst(activity).getStringExtra("catId"));
    }
}
