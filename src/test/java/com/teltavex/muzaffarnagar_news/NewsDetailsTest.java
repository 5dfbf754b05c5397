/*
 * Exercises the NewsDetails activity three ways: opened from a list with every post field in the
 * intent extras, opened from a notification with only a POST_ID so the post must be fetched, and
 * left with the back button. fromList builds the list-style intent and start builds and sets up
 * the activity. click taps a view and returns the intent it started, checking its target class or,
 * for implicit intents such as the share chooser, its action. Every wait goes through waitFor, so
 * Volley replies can reach the main looper.
 */
package com.teltavex.muzaffarnagar_news;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.activity.ImageActivity;
import com.teltavex.muzaffarnagar_news.activity.MoreCatNews;
import com.teltavex.muzaffarnagar_news.activity.MultiCatNews;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.services.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class NewsDetailsTest extends SiteTestBase {

    private static Intent fromList() {
        // Removes the API path from apiBase to get the site's root, which the link and image
        // extras are then built on.
        String base = site.apiBase().replace("/wp-json/wp/v2/", "");
        return new Intent(getApplication(), NewsDetails.class).putExtra("catId", "143").putExtra("id", "202")
                .putExtra("link", base + "/?p=202").putExtra("content", "<p>Report text for post 202.</p>")
                .putExtra("image", base + "/img/202.png").putExtra("title", "Crime story 202")
                .putExtra("time", "2026-11-01T13:00:00");
    }

    private static NewsDetails start(Intent intent) {
        return Robolectric.buildActivity(NewsDetails.class, intent).setup().get();
    }

    private static String text(NewsDetails activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(NewsDetails activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    private static Intent click(NewsDetails activity, int id, String expected) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", started);
        // A chooser intent has no component, so its action is compared instead of a class name.
        assertEquals(expected, started.getComponent() == null ? started.getAction() : started.getComponent().getClassName());
        return started;
    }

    @Test
    public void showsPostFromListWithRelatedNewsAndActions() {
        Intent intent = fromList();
        // The controller is kept, not just the activity, so the test can drive pause and resume
        // later.
        ActivityController<NewsDetails> controller = Robolectric.buildActivity(NewsDetails.class, intent).setup();
        NewsDetails activity = controller.get();
        assertEquals("Crime story 202", text(activity, R.id.title));
        assertEquals("2026-11-01T13:00:00", text(activity, R.id.time));
        WebView webView = activity.findViewById(R.id.webView);
        // The content extra is expected inside the HTML handed to loadDataWithBaseURL, not loaded
        // as a URL.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<p>Report text for post 202.</p>"));
        // Category 143 has 5 posts, 133 gives 10 (per_page), 7 has 4.
        waitFor(() -> rows(activity, R.id.recyclerView0) == 5
                && rows(activity, R.id.recyclerView1) == 10 && rows(activity, R.id.recyclerView2) == 4);

        // Invokes the listener the activity registered, as an engine does once it is ready, so the
        // speaker button finds an initialised engine.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // leaving the screen for a moment keeps the speaker working
        controller.pause().resume();
        activity.findViewById(R.id.speaker).performClick();
        String spoken = shadowOf(tts).getLastSpokenText();
        // The spoken text must begin with the title and include the text of the content extra.
        assertTrue(spoken, spoken.startsWith("Crime story 202") && spoken.contains("Report text for post 202."));

        // The share button opens a chooser; the wrapped intent's EXTRA_TEXT must carry the post
        // link and the app's store page for its package.
        Intent chooser = click(activity, R.id.share, Intent.ACTION_CHOOSER);
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(intent.getStringExtra("link"))
                && shared.contains("play.google.com/store/apps/details?id=com.teltavex.muzaffarnagar_news"));
        // More news passes the post's category, 143 here, to MoreCatNews, and the image tap passes
        // the image URL to ImageActivity under the key url.
        assertEquals("143", click(activity, R.id.more_news, MoreCatNews.class.getName()).getStringExtra("catId"));
        assertEquals(intent.getStringExtra("image"), click(activity, R.id.image, ImageActivity.class.getName()).getStringExtra("url"));
    }

    @Test
    public void postIdFromNotificationLoadsThePostAndAdvancesNotifications() {
        // Only POST_ID is given, as a tapped notification gives; creating the activity is expected
        // to start MyService as well.
        NewsDetails activity = start(new Intent(getApplication(), NewsDetails.class).putExtra("POST_ID", "243"));
        assertEquals(MyService.class.getName(), shadowOf(getApplication()).getNextStartedService().getComponent().getClassName());

        // The title can only come from fetching post 243, so the test waits until that post's
        // Devanagari title is shown.
        waitFor(() -> text(activity, R.id.title).equals("मुजफ्फरनगर समाचार"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nestedScrollView).getVisibility());
        // No catId extra was given, so 131 has to come from the fetched post.
        assertEquals("131", click(activity, R.id.more_news, MoreCatNews.class.getName()).getStringExtra("catId"));
    }

    @Test
    public void backFromListOpensMultiCatNewsButNotFromNotificationList() {
        NewsDetails fromList = start(fromList());
        // Back from a post opened from a list starts MultiCatNews and finishes the activity.
        fromList.onBackPressed();
        assertEquals(MultiCatNews.class.getName(), shadowOf(fromList).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromList.isFinishing());

        // The same intent plus CLIKED_NOTIFICATION true: back only finishes and starts nothing.
        NewsDetails fromNotification = start(fromList().putExtra("CLIKED_NOTIFICATION", true));
        fromNotification.onBackPressed();
        assertNull(shadowOf(fromNotification).getNextStartedActivity());
        assertTrue(fromNotification.isFinishing());
    }
}
