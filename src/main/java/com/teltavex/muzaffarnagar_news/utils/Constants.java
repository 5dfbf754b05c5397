package com.teltavex.muzaffarnagar_news.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Switches of the app's optional screens and the time forms of the stored notifications.
 */
public class Constants {

    public static final boolean SELECT_CATEGORY_SHOWING = true;
    public static final boolean SLIDER_SHOWING = true;

    /**
     * The form of NOTIFY.TIMESTAMP's own default, datetime('now','localtime').
     */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getTimeStamp() {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(new Date());
    }

    /**
     * A stored time as the notification list shows it, e.g. "17 Dec 2026, 07:05 PM". Text that
     * is not a stored time comes back as it is.
     */
    public static String indiaTimeStampFormat(String timeStamp) {
        try {
            Date date = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).parse(timeStamp);
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
        } catch (Exception e) {
            return timeStamp;
        }
    }
}
