/*
 * Turns each incoming push message into a stored, displayed notification. onMessageReceived takes
 * the title, body and image from the notification payload when there is one, and otherwise takes
 * them, along with a post id, from the data map. callNotification then stores the record through
 * DbHelper and passes it to MyNotificationHandler to display.
 */
package com.teltavex.muzaffarnagar_news.services;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltavex.muzaffarnagar_news.db.DbHelper;
import com.teltavex.muzaffarnagar_news.utils.Constants;
import com.teltavex.muzaffarnagar_news.utils.JSONUtils;
import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Map<String, String> mapData;
    /**
     * These are instance fields, so a value set by an earlier message on the same service instance
     * remains in any field the current branch does not assign; post_id is assigned only from the
     * data map.
     */
    String post_id = "", title = "", body = "", image = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("ASB_NEWS", remoteMessage.toString());
        mapData = remoteMessage.getData();
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            // notifications without an image have no image URL
            Uri imageUrl = remoteMessage.getNotification().getImageUrl();
            image = imageUrl != null ? imageUrl.toString() : "";
        } else if (mapData != null) {
            title = mapData.get("title");
            body = mapData.get("body");
            image = mapData.get("image");
            post_id = mapData.get("post_id");
        }
        Log.d("ASB_NEWSNOTI", post_id + " " + title + "\n" + body + "\n" + image);
        // A message missing any of title, body or image is dropped without a notification. An
        // empty image string still passes, and MyNotificationHandler then shows the logo.
        if (title != null && body != null && image != null) {
            callNotification();
        }
    }


    private void callNotification() {
        JSONUtils json = new JSONUtils();
        json.put("POST_ID", post_id);
        json.put("TITLE", title);
        json.put("BODY", body);
        json.put("IMAGE", image);
        json.put("TIMESTAMP", Constants.getTimeStamp());
        // The record is inserted before ID is put, and the value insertNotification returns
        // becomes the ID that is later saved for MyService.
        json.put("ID", new DbHelper(getApplicationContext()).insertNotification(json.getContentValues()));
        // False, so a new message alerts with the default sound and vibration.
        json.put("ALERT_ONCE", false);
        new MyNotificationHandler(getApplicationContext(), json);
    }
}
