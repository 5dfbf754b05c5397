/*
 * Moves the notification queue forward when the refresh button is pressed. onStartCommand calls
 * set on the main thread, and set deletes the record whose ID MyNotificationHandler saved last. It
 * then reposts the first record from dbHelper.getNotification("1") with ALERT_ONCE true, or, when
 * none remain, cancels all notifications and shows a toast. The service then stops itself.
 */
package com.teltavex.muzaffarnagar_news.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.teltavex.muzaffarnagar_news.db.DbHelper;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;

import org.json.JSONArray;

public class MyService extends Service {

    /**
     * Entry point used by NotificationReceiver; starting a service that is already running only
     * delivers another onStartCommand.
     */
    public static void startService(Context context) {
        context.startService(new Intent(context, MyService.class));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ASB_NEWS", MyService.class.getName() + " " + "onDestroy");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ASB_NEWS", MyService.class.getName() + " " + "onCreate");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        set(intent);
        // The work is done once set returns.
        stopSelf(startId);
        // The service is not restarted after its process is killed, since each start finishes all
        // its work inside set.
        return START_NOT_STICKY;
    }

    public void set(Intent intent) {
        // Read before deleting: this is the ID of the notification currently shown, as stored by
        // showNotification.
        String id = MyApplication.getAppSharedPreference().getString("ID");
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.deleteNotification(id);
        Log.d("ASB_NEWSDB", " Deleted : " + id);
        JSONArray jsonArray = dbHelper.getNotification("1");
        if (jsonArray.length() > 0) {
            JSONUtils json = new JSONUtils(jsonArray, 0);
            // Set so that the repost replaces the visible notification with only-alert-once turned
            // on.
            json.put("ALERT_ONCE", true);
            new MyNotificationHandler(this, json);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only id 1.
            notificationManager.cancelAll();
            Toast.makeText(this, Html.fromHtml("<b>No more Notifications!</b>"), Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
