package com.teltavex.muzaffarnagar_news.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialogs, toasts and the network check that the screens share.
 */
public class Utils {

    /**
     * Told which choice the offline dialog got: 1 for Settings, 0 for exit.
     */
    public interface OnDialogResult {
        void onResult(int result);
    }

    /**
     * Shows the message with an OK; with finish set, OK also closes the activity.
     */
    public static void alertError(Activity activity, String message, boolean finish) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (finish) activity.finish();
                })
                .show();
    }

    public static boolean checkConnection(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void checkIntentConnection(Activity activity, OnDialogResult listener) {
        new AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")
                .setMessage("Turn on mobile data or Wi-Fi to read the news.")
                .setCancelable(false)
                .setPositiveButton("Settings", (dialog, which) -> listener.onResult(1))
                .setNegativeButton("Exit", (dialog, which) -> listener.onResult(0))
                .show();
    }

    public static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a dialog of the view rootId in the layout and returns it, so the caller can find its
     * buttons.
     */
    public static Dialog getDialogView(Activity activity, int layout, int rootId) {
        View view = activity.getLayoutInflater().inflate(layout, null);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view.findViewById(rootId));
        dialog.show();
        return dialog;
    }
}
