/*
 * Checks MoreCatNews for category 133. The first page lists 13 items, and scrolling to the end
 * adds one more from page two. A row opens NewsDetails with the category and the title. A refresh
 * made while page two is still pending leaves only the new first page, and a failed load stops the
 * spinner and shows a dialog.
 */
package com.teltavex.muzaffarnagar_news;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltavex.muzaffarnagar_news.activity.MoreCatNews;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class MoreCatNewsTest extends SiteTestBase {

    @Test
    public void listsCategoryPageByPageAndOpensPost() {
        MoreCatNews activity = Robolectric.buildActivity(MoreCatNews.class, offbeat()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waiting for bound children as well as the count ensures rows exist to scroll to and
        // click.
        waitFor(() -> list.getAdapter().getItemCount() == 13 && list.getChildCount() > 0);
        idle(300);
        assertEquals(13, list.getAdapter().getItemCount());
        // Scrolling to position 12, the last item, asks for page two, which here adds one item.
        list.scrollToPosition(12);
        waitFor(() -> list.getAdapter().getItemCount() == 14);

        View row = list.getChildAt(0);
        row.findViewById(R.id.click).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), post.getComponent().getClassName());
        assertEquals("133", post.getStringExtra("catId"));
        assertEquals(((TextView) row.findViewById(R.id.title)).getText().toString(), post.getStringExtra("title"));
    }

    @Test
    public void refreshWhilePageTwoIsPendingShowsOnlyTheNewFirstPage() {
        MoreCatNews activity = Robolectric.buildActivity(MoreCatNews.class, offbeat()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 13 && list.getChildCount() > 0);
        // scrolling to the end asks for page 2, and the refresh comes before its answer
        list.scrollBy(0, 100000);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipyRefreshLayout);
        // The refresh listener is fetched by reflection and called directly, as a swipe would call
        // it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // and the list is scrolled back up before the new first page comes
        list.scrollBy(0, -100000);
        // The spinner turning off marks the refresh reply as handled. The idle then gives any late
        // page-two answer time to arrive, and the count must still be 13.
        waitFor(() -> !refresh.isRefreshing());
        idle(500);
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        // After goOffline, the first load fails.
        goOffline();
        MoreCatNews activity = Robolectric.buildActivity(MoreCatNews.class, offbeat()).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipyRefreshLayout);
        waitFor(() -> !refresh.isRefreshing());
        // The failure is reported in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens MoreCatNews with catId 133, the Offbeat category seen in LaunchTest.
     */
    private static Intent offbeat() {
        return new Intent(getApplication(), MoreCatNews.class).putExtra("catId", "133");
    }
}
