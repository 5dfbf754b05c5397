/*
 * Covers the push-notification path end to end. push feeds a data message to
 * MyFirebaseMessagingService.handleIntent, which is expected to store a row through DbHelper and
 * post one ongoing notification, id 1, built from the customnotification layout. shown, content
 * and postIdOpened read that notification back by inflating its RemoteViews and unwrapping its
 * PendingIntent to the NewsDetails intent with POST_ID. refresh sends the NotificationReceiver
 * broadcast by hand and runs the MyService it starts, which moves the notification on to the next
 * stored row and removes rows as it goes. The NotiFication list test fills the database directly.
 */
package com.teltavex.muzaffarnagar_news;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.activity.NotiFication;
import com.teltavex.muzaffarnagar_news.db.DbHelper;
import com.teltavex.muzaffarnagar_news.receiver.NotificationReceiver;
import com.teltavex.muzaffarnagar_news.services.MyFirebaseMessagingService;
import com.teltavex.muzaffarnagar_news.services.MyService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends SiteTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so each test gets a freshly created
     * service and DbHelper.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final DbHelper db = new DbHelper(app);

    /**
     * Extras come as key and value pairs: push("title", "A", "body", "B") puts title=A and body=B;
     * an odd count fails at extras[i + 1].
     */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        service.handleIntent(intent);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, under id 1, and it must carry the ongoing flag.
        assertEquals(1, posted().size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return notification;
    }

    private static View content(Notification notification, Context context) {
        assertEquals(R.layout.customnotification, notification.contentView.getLayoutId());
        // Inflates the RemoteViews into a throwaway parent so the test can read its TextViews and
        // ImageView.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String postIdOpened(Notification notification) {
        // The Robolectric shadow exposes the intent saved in the PendingIntent, which is what a
        // tap on the notification launches.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsDetails.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("POST_ID");
    }

    @Test
    public void pushIsStoredAndShownWithItsImage() {
        // Builds an image URL on the local site by replacing wp-json/wp/v2/ in apiBase with
        // img/215.png.
        String image = site.apiBase().replace("wp-json/wp/v2/", "img/215.png");
        push("title", "City Council", "body", "Budget approved", "image", image, "post_id", "215");

        // getNotification takes its row limit as a string; 10 is more than the rows stored here.
        JSONArray rows = db.getNotification("10");
        assertEquals(1, rows.length());
        assertEquals("215", rows.optJSONObject(0).optString("POST_ID"));
        assertEquals(image, rows.optJSONObject(0).optString("IMAGE"));
        // The notification is not posted synchronously, so the looper runs until one appears.
        waitFor(() -> !posted().isEmpty());
        Notification notification = shown();
        View view = content(notification, app);
        assertEquals("City Council", text(view, R.id.title));
        assertEquals("Budget approved", text(view, R.id.text));
        // the site's image is 16 px wide, the logo 48
        ImageView left = view.findViewById(R.id.imageLeft);
        assertEquals(16, ((BitmapDrawable) left.getDrawable()).getBitmap().getWidth());
        assertEquals("215", postIdOpened(notification));
    }

    @Test
    public void notificationPayloadWinsAndIncompleteDataIsDropped() {
        // The gcm.n keys make this a message with a notification payload as well as data; its
        // gcm.n.title is expected to win over the data title, and the data post_id is not stored.
        push("gcm.n.e", "1", "gcm.n.title", "Alert", "gcm.n.body", "Storm", "title", "Data", "post_id", "215");
        JSONArray rows = db.getNotification("10");
        assertEquals(1, rows.length());
        assertEquals("Alert", rows.optJSONObject(0).optString("TITLE"));
        assertEquals("", rows.optJSONObject(0).optString("POST_ID"));
        assertEquals("Alert", text(content(shown(), app), R.id.title));

        // This push has no image key and is expected to be dropped entirely, leaving one row and
        // the earlier notification as they were.
        push("title", "No image", "body", "Body", "post_id", "216");
        assertEquals(1, (int) db.getNotificationCount());
        assertEquals("Alert", text(content(shown(), app), R.id.title));
    }

    @Test
    public void listShowsNewestFiftyAndOpensThePost() {
        // Inserts 51 rows, one more than the list shows. The days cycle as i % 28 + 1, so row 51
        // gets day 24, which the first row must show, with 19:05 as 07:05 PM.
        for (int i = 1; i <= 51; i++) {
            ContentValues values = new ContentValues();
            values.put("POST_ID", String.valueOf(200 + i));
            values.put("TITLE", "Title " + i);
            values.put("TIMESTAMP", String.format("2026-12-%02d 19:05:00", i % 28 + 1));
            db.insertNotification(values);
        }
        NotiFication activity = Robolectric.buildActivity(NotiFication.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 1);
        // 50 of the 51 rows, newest first, so Title 1 is the one left out.
        assertEquals(50, list.getAdapter().getItemCount());
        assertEquals("Title 51", text(list.getChildAt(0), R.id.title));
        assertEquals("24 Dec 2026, 07:05 PM", text(list.getChildAt(0), R.id.time));
        assertEquals("Title 50", text(list.getChildAt(1), R.id.title));

        list.getChildAt(0).findViewById(R.id.click).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals("251", opened.getStringExtra("POST_ID"));
        // The list marks the intent as coming from a notification; the back-button test shows that
        // this makes NewsDetails skip MultiCatNews.
        assertTrue(opened.getBooleanExtra("CLIKED_NOTIFICATION", false));
    }

    private void refresh() {
        // Calls the receiver directly with an explicit intent; the MyService it starts is then
        // created and run by hand, because Robolectric only records started services.
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void refreshShowsTheNextStoredThenClearsAll() {
        // Empty image strings are accepted, unlike a missing image key, which drops the push.
        push("title", "First", "body", "One", "image", "", "post_id", "201");
        push("title", "Second", "body", "Two", "image", "", "post_id", "202");
        // The ID preference matches the id of the row on show: after two pushes it is 2, the newer
        // one.
        assertEquals("2", preferences().getString("ID"));
        assertEquals("Second", text(content(shown(), app), R.id.title));

        // A refresh removes the row on show (Second, id 2) and shows the next stored one, First,
        // with FLAG_ONLY_ALERT_ONCE set on the notification.
        refresh();
        JSONArray rows = db.getNotification("10");
        assertEquals(1, rows.length());
        assertEquals("First", rows.optJSONObject(0).optString("TITLE"));
        Notification notification = shown();
        assertEquals("First", text(content(notification, app), R.id.title));
        assertEquals("201", postIdOpened(notification));
        assertTrue((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        assertEquals("1", preferences().getString("ID"));

        // With one row left, a refresh removes it, cancels the notification and shows a toast that
        // nothing remains.
        refresh();
        assertEquals(0, (int) db.getNotificationCount());
        assertTrue(posted().isEmpty());
        assertEquals("No more Notifications!", ShadowToast.getTextOfLatestToast().toString());
    }
}
