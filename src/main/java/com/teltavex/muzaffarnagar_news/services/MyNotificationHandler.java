/*
 * Builds and posts the app's single news notification with a custom layout: a thumbnail, title,
 * body and a refresh button. The constructor copies a notification record's fields. With an image
 * URL it downloads the bitmap on a background thread and calls showNotification from
 * onPostExecute; with none it shows the notification at once with the logo. showNotification saves
 * the record's ID in shared preferences, so that MyService can delete that record when the refresh
 * button's broadcast reaches NotificationReceiver. Every post uses notification id 1, so each one
 * replaces the one this code showed before.
 */
package com.teltavex.muzaffarnagar_news.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.teltavex.muzaffarnagar_news.R;
import com.teltavex.muzaffarnagar_news.activity.NewsDetails;
import com.teltavex.muzaffarnagar_news.db.DbHelper;
import com.teltavex.muzaffarnagar_news.receiver.NotificationReceiver;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyNotificationHandler extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    private String title, body, image, id, post_id;
    /**
     * Passed to setOnlyAlertOnce: false for new records, true when MyService reposts the next
     * stored record.
     */
    private Boolean alertOnce;
    private DbHelper dbHelper;

    public MyNotificationHandler(Context context, JSONUtils json) {
        this.context = context;
        dbHelper = new DbHelper(context);
        this.id = json.getString("ID");
        this.post_id = json.getString("POST_ID");
        this.title = json.getString("TITLE");
        this.body = json.getString("BODY");
        this.image = json.getString("IMAGE");
        this.alertOnce = json.getBoolean("ALERT_ONCE");

        // Construction is the only trigger. A non-empty image URL starts the AsyncTask, which can
        // run only once per instance; otherwise the logo path runs at once on the calling thread.
        if (this.image != null && !this.image.isEmpty()) {
            this.execute();
        } else showNotification(null);
    }


    @Override
    protected Bitmap doInBackground(String... strings) {
        // Any failure, from a malformed URL to a broken stream, leaves the bitmap null, and
        // decodeStream also returns null for data it cannot decode; onPostExecute then shows the
        // logo.
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(image);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            Log.d("ASB_NEWSCODE", "" + connection.getResponseCode());
            myBitmap = BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (connection != null) connection.disconnect();
        }
        return myBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the main thread with the downloaded bitmap, or null.
        showNotification(bitmap);
    }

    private void showNotification(Bitmap result) {
        // MyService.set reads this key to delete the shown record. Each shown notification
        // overwrites it, so only the latest record's ID is kept.
        MyApplication.getAppSharedPreference().putString("ID", id);
        Intent intentRefresh = new Intent(context, NotificationReceiver.class);
        intentRefresh.putExtra("POST_ID", post_id);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending broadcast and updates its
        // extras, so the button always carries the latest POST_ID.
        PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, 1, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(context, NewsDetails.class);
        intent.putExtra("POST_ID", post_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same scheme applies to the tap: NewsDetails opens with the latest POST_ID, and
        // because of CLEAR_TOP and SINGLE_TOP an existing top instance is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.customnotification);
        contentView.setOnClickPendingIntent(R.id.imageRefresh, pendingIntentRefresh);
        if (result == null) contentView.setImageViewResource(R.id.imageLeft, R.drawable.logo);
        else contentView.setImageViewBitmap(R.id.imageLeft, result);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, body);

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, each call registers a channel whose id is a random number
            // from 0 to 999, named after the title and described by the body, and the builder
            // posts to that channel.
            String NOTIFICATION_CHANNEL_ID = new Random().nextInt(1000) + "";

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, importance);
            notificationChannel.setDescription(body);
            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            // The notification is ongoing and not auto-cancelled, so it stays after a tap;
            // MyService cancels it once no stored records remain.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCustomContentView(contentView)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setOnlyAlertOnce(alertOnce) // so when data is updated don't make sound and alert in android 8.0+
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(context, R.color.trans))
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);


        } else {
            builder = new NotificationCompat.Builder(context)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCustomContentView(contentView)
                    .setOnlyAlertOnce(alertOnce)
                    .setAutoCancel(false)
                    .setColor(ContextCompat.getColor(context, R.color.trans))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);
        }

        // The badge number is the count of stored records from DbHelper; when there are none, no
        // number is set.
        int count = dbHelper.getNotificationCount();
        if (count > 0) {
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            builder.setNumber(count);
        }
        // With the fixed id 1, each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1, builder.build());
    }


}
