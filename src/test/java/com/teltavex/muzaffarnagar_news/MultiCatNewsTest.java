/*
 * Checks MultiCatNews, which fills seven category sections and reveals them together only once
 * every request has answered, whether it succeeded or failed. Counting each section's items at the
 * moment the container turns visible shows that none was revealed half filled. Other checks cover
 * refresh, the More link, post rows, and back with a POST_ID extra.
 */
package com.teltavex.muzaffarnagar_news;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltavex.muzaffarnagar_news.activity.HomePage;
import com.teltavex.muzaffarnagar_news.activity.MoreCatNews;
import com.teltavex.muzaffarnagar_news.activity.MultiCatNews;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class MultiCatNewsTest extends SiteTestBase {

    // One main-looper message at a time, so the lists are read the moment the sections show.
    private static List<Integer> countsWhenShown(ViewGroup sections) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 1000 rounds. Each round runs one queued main-looper task, or sleeps 10 ms
        // when none is queued so that replies from other threads can post theirs. The loop stops
        // as soon as the container shows.
        for (int i = 0; i < 1000 && sections.getVisibility() != View.VISIBLE; i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // Fails if the sections never showed within those rounds.
        assertEquals(View.VISIBLE, sections.getVisibility());
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            // Reads each section's own RecyclerView adapter count, in section order.
            counts.add(((RecyclerView) sections.getChildAt(i).findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        }
        return counts;
    }

    @Test
    public void showsSevenSectionsOnceAllAnsweredAndOpensMoreAndPosts() throws InterruptedException {
        // create() runs no looper message, so the answers are taken one by one.
        ActivityController<MultiCatNews> controller = Robolectric.buildActivity(MultiCatNews.class).create();
        MultiCatNews activity = controller.get();
        ViewGroup sections = activity.findViewById(R.id.addView);
        // Sections 133, 130, 89, 87, 129, 134, 132, up to 7 posts each.
        List<Integer> expected = Arrays.asList(7, 7, 3, 3, 3, 7, 4);
        // Each count is taken at the first visible moment, so it reflects what the sections held
        // when they were revealed.
        assertEquals(expected, countsWhenShown(sections));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // The listener is called directly, as a swipe would, and afterwards the counts must be the
        // same seven.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(expected, countsWhenShown(sections));

        // The rest of the lifecycle runs only now, so rows can be laid out and clicked.
        controller.start().resume().visible();
        // Section 2 is category 89 in the order listed above; both More and a post row pass its id
        // on.
        View religion = sections.getChildAt(2);
        religion.findViewById(R.id.more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreCatNews.class.getName(), more.getComponent().getClassName());
        assertEquals("89", more.getStringExtra("catId"));

        RecyclerView list = religion.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.click).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), post.getComponent().getClassName());
        assertEquals("89", post.getStringExtra("catId"));
    }

    @Test
    public void sectionsShowWhenTheLastAnswerIsAFailure() throws Exception {
        goOffline();
        MultiCatNews activity = Robolectric.buildActivity(MultiCatNews.class).create().get();
        // Every request fails, yet all seven sections still show, each empty, and the refresh
        // spinner is off.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0), countsWhenShown(activity.findViewById(R.id.addView)));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void backWithPostIdOpensHomePage() {
        Intent intent = new Intent(getApplication(), MultiCatNews.class).putExtra("POST_ID", "243");
        MultiCatNews activity = Robolectric.buildActivity(MultiCatNews.class, intent).setup().get();
        // With a POST_ID extra set, back opens HomePage and then finishes this screen.
        activity.onBackPressed();
        assertEquals(HomePage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
