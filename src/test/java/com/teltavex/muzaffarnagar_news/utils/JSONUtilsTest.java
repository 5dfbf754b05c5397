/*
 * Pins down JSONUtils' lenient reads and its strict constructors. Getters turn numbers into text
 * and give "", false or null for missing keys. A string that is not an object, an array where an
 * object is expected, or an index that is out of range or not an object throws
 * IllegalArgumentException. put values of any type must come back from getContentValues.
 */
package com.teltavex.muzaffarnagar_news.utils;

import android.content.ContentValues;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {

    @Test
    public void readsNestedValuesNumbersAsTextAndMissingKeys() throws Exception {
        JSONUtils post = new JSONUtils("{\"id\":131,\"sticky\":true,\"title\":{\"rendered\":\"City\"},\"tags\":[4,5]}");
        assertEquals("City", post.getJSONObject("title").getString("rendered"));
        // The number 131 is read back as the text "131".
        assertEquals("131", post.getString("id"));
        assertTrue(post.getBoolean("sticky"));
        assertEquals(2, post.getJSONArray("tags").length());
        assertEquals("", post.getString("none"));
        assertFalse(post.getBoolean("none"));
        assertNull(post.getJSONObject("none"));
        assertNull(post.getJSONArray("none"));
        // Index 1 picks the second element of the array.
        assertEquals("b", new JSONUtils(new JSONArray("[{},{\"a\":\"b\"}]"), 1).getString("a"));

        JSONUtils row = new JSONUtils();
        row.put("TITLE", "News");
        row.put("ID", 7L);
        row.put("ALERT_ONCE", true);
        ContentValues values = row.getContentValues();
        assertEquals(3, values.size());
        assertEquals("News", values.getAsString("TITLE"));
        // The Long 7 and the boolean true read back through getAsString as "7" and "true".
        assertEquals("7", values.getAsString("ID"));
        assertEquals("true", values.getAsString("ALERT_ONCE"));
    }

    @Test
    public void badJsonAndMissingIndexThrow() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> new JSONUtils("<html>"));
        assertThrows(IllegalArgumentException.class, () -> new JSONUtils("[{}]"));
        JSONArray array = new JSONArray("[1]");
        // Index 0 exists, but it holds the number 1 and not an object, so it throws like the
        // missing index 3.
        assertThrows(IllegalArgumentException.class, () -> new JSONUtils(array, 0));
        assertThrows(IllegalArgumentException.class, () -> new JSONUtils(array, 3));
    }
}
