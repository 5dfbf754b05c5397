/*
 * Checks Constants' two time helpers. getTimeStamp must produce the same yyyy-MM-dd HH:mm:ss local
 * form as the TIMESTAMP the database fills in on insert, within five seconds of it.
 * indiaTimeStampFormat turns that form into a readable day, short month, year and 12-hour time,
 * and returns any other text unchanged.
 */
package com.teltavex.muzaffarnagar_news.utils;

import android.content.ContentValues;

import com.teltavex.muzaffarnagar_news.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void timeStampHasSqliteLocalTimeForm() throws Exception {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put(DbHelper.TITLE, "t");
        db.insertNotification(values);
        String stored = db.getNotification("1").optJSONObject(0).optString(DbHelper.TIMESTAMP);
        String ours = Constants.getTimeStamp();

        String form = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        assertTrue(stored, stored.matches(form));
        assertTrue(ours, ours.matches(form));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Both strings are parsed with one pattern, so a time-zone mismatch, such as UTC against
        // local time, would show as hours apart and fail the 5000 ms check.
        long apart = format.parse(ours).getTime() - format.parse(stored).getTime();
        assertTrue(apart + " ms", Math.abs(apart) < 5000);
    }

    @Test
    public void readableTimeOrTextAsItIs() {
        // 19:05 becomes 07:05 PM and the month is written as its short name.
        assertEquals("17 Dec 2026, 07:05 PM", Constants.indiaTimeStampFormat("2026-12-17 19:05:00"));
        assertEquals("yesterday", Constants.indiaTimeStampFormat("yesterday"));
    }
}
