/*
 * Keeps the one visible dialog in a static field. show first dismisses any earlier dialog, so
 * repeated calls never stack, and hide does nothing harmful when no dialog is up.
 */
package com.teltavex.muzaffarnagar_news.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * One progress dialog at a time, shown while a post loads.
 */
public class LoadingDialog {

    private static Dialog dialog;

    public static void show(Activity activity) {
        hide();
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hide() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
