/*
 * Drives the home screen under Robolectric and finds the NewsCatList tab whose id argument is 133.
 * It waits for that tab's list to fill from the local site, taps a row and checks the NewsDetails
 * intent that the tap starts. It then scrolls to the last row and expects a second page of posts
 * to be appended.
 */
package com.teltavex.muzaffarnagar_news;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.activity.HomePage;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.fragment.NewsCatList;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsCatListTest extends SiteTestBase {

    @Test
    public void categoryTabListsPostsOpensThemAndLoadsPageTwoAtTheEnd() {
        // Stored before the activity is built, because setup() runs the activity's creation
        // callbacks at once.
        preferences().putString("selectCatId", "0");
        HomePage activity = Robolectric.buildActivity(HomePage.class).setup().get();
        // Tabs are created after setup returns, so the looper is run until the wanted fragment
        // exists and has a view.
        waitFor(() -> offbeatTab(activity) != null);
        RecyclerView list = offbeatTab(activity).getView().findViewById(R.id.recyclerView);
        // Twelve rows make the first page; a child count above 1 means at least two rows are laid
        // out, so getChildAt(1) below exists.
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getChildCount() > 1);
        // The extra 300 ms lets pending deliveries finish, so the count asserted next has settled.
        idle(300);
        assertEquals(12, list.getAdapter().getItemCount());

        list.getChildAt(1).findViewById(R.id.click).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), post.getComponent().getClassName());
        assertEquals("133", post.getStringExtra("catId"));
        assertEquals("Religion story 241", post.getStringExtra("title"));

        // Scrolling to the last of the 12 rows should trigger the next page; 14 means that page
        // added two posts of category 133.
        list.scrollToPosition(11);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
    }

    private static Fragment offbeatTab(HomePage activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The match needs the view as well as the id, because tabs that are not yet created
            // have none and the caller reads getView().
            if (f instanceof NewsCatList && "133".equals(f.getArguments().getString("id")) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
