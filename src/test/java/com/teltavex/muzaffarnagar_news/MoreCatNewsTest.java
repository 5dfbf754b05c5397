package com.teltavex.muzaffarnagar_news;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.activity.MoreCatNews;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class MoreCatNewsTest extends SiteTestBase {

    @Test
    public void listsCategoryPageByPageAndOpensPost() {
        Intent intent = new Intent(getApplication(), MoreCatNews.class).putExtra("catId", "133");
        MoreCatNews activity = Robolectric.buildActivity(MoreCatNews.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 13 && list.getChildCount() > 0);
        idle(300);
        assertEquals(13, list.getAdapter().getItemCount());
        list.scrollToPosition(12);
        waitFor(() -> list.getAdapter().getItemCount() == 14);

        View row = list.getChildAt(0);
        row.findViewById(R.id.click).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), post.getComponent().getClassName());
        assertEquals("133", post.getStringExtra("catId"));
        assertEquals(((TextView) row.findViewById(R.id.title)).getText().toString(), post.getStringExtra("title"));
    }
}
