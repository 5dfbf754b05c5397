/*
 * Handles the broadcast from the notification's refresh button by logging the post id and starting
 * MyService, which removes the shown record and shows the next one.
 */
package com.teltavex.muzaffarnagar_news.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltavex.muzaffarnagar_news.services.MyService;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ASB_NEWS", "NotificationReceiver : " + intent.getStringExtra("POST_ID"));
        MyService.startService(context);
    }
}
