/*
 * Runs HomePage against the test site with a chosen category stored, then inspects the HomeFrag on
 * the first tab. It covers the slider, the list that pairs two posts per row, the banner and its
 * details start, paging as the scroll view reaches its bottom, and the block for the chosen
 * category in row three.
 */
package com.teltavex.muzaffarnagar_news;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.activity.BannerDetails;
import com.teltavex.muzaffarnagar_news.activity.HomePage;
import com.teltavex.muzaffarnagar_news.activity.MoreCatNews;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.fragment.HomeFrag;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragTest extends SiteTestBase {

    private HomePage activity;
    private View home;

    /**
     * Both keys are stored before the activity is built, so it starts with that category already
     * chosen.
     */
    private void startHome(String catId, String catName) {
        preferences().putString("selectCatId", catId);
        preferences().putString("selectCatNm", catName);
        activity = Robolectric.buildActivity(HomePage.class).setup().get();
        waitFor(() -> homeFrag() != null);
        home = homeFrag().getView();
    }

    private Fragment homeFrag() {
        // Fragments whose view does not exist yet are skipped, so callers get only a fragment
        // whose views can be searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFrag && f.getView() != null) return f;
        }
        return null;
    }

    private Intent started(Class<?> type) {
        // getNextStartedActivity removes the oldest start not yet taken, so successive calls check
        // starts in the order they happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeTabPairsSetsFillsSliderAndBannerAndPagesOnScroll() {
        // "0" with an empty name is the same id that Skip stores in LaunchTest.
        startHome("0", "");
        View slider = home.findViewById(R.id.sliderView1);
        waitFor(() -> slider.getVisibility() == View.VISIBLE);
        assertEquals("Religion story 241", text(slider, R.id.title));

        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The first page fills 12 rows of two posts each; clicking the second half of a row opens
        // that post.
        waitFor(() -> list.getChildCount() == 12);
        View row = list.getChildAt(0);
        assertEquals("Health story 247", text(row, R.id.title1));
        assertEquals("Sports story 248", text(row, R.id.title2));
        row.findViewById(R.id.click2).performClick();
        assertEquals("Sports story 248", started(NewsDetails.class).getStringExtra("title"));

        View banner = home.findViewById(R.id.image);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Intent details = started(BannerDetails.class);
        // The banner sends typeView "1", where the privacy link in HomePageTest sends "2".
        assertEquals("1", details.getStringExtra("typeView"));
        assertEquals(site.apiBase().replace("/wp-json/wp/v2/", "/banner/"), details.getStringExtra("url"));

        // Reaching the bottom loads the next page, which adds 12 more rows, for 24 in all.
        scrollToBottom();
        waitFor(() -> list.getChildCount() == 24);
        assertEquals("City Council approves budget", text(list.getChildAt(23), R.id.title1));

        // page 3 brings one post, without a featured image, of the first set and none of the second
        scrollToBottom();
        waitFor(() -> list.getChildCount() == 25);
    }

    @Test
    public void thirdRowShowsTheChosenCategoryWithMore() {
        startHome("133", "Offbeat");
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 12);
        idle(500);
        // the chosen category's posts only show when row 3 is bound again: the next page rebinds it
        scrollToBottom();
        waitFor(() -> list.getChildCount() == 24);
        // Child 2 is the third row. Its adLay block holds the chosen category's name, three of
        // that category's posts and a More link that carries the category id.
        ViewGroup block = list.getChildAt(2).findViewById(R.id.adLay);
        assertEquals("Offbeat", text(block, R.id.catName));
        ViewGroup posts = block.findViewById(R.id.addNewsViews);
        assertEquals(3, posts.getChildCount());
        assertEquals("State story 245", text(posts.getChildAt(0), R.id.title));
        block.findViewById(R.id.more).performClick();
        assertEquals("133", started(MoreCatNews.class).getStringExtra("catId"));
    }

    private void scrollToBottom() {
        NestedScrollView scroll = home.findViewById(R.id.nestedScrollView);
        // The short idle lets layout measure the content first, so the heights used below are
        // real.
        idle(50);
        // Scrolls so the content's bottom meets the view's bottom: content height minus visible
        // height.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }
}
