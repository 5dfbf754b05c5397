/*
 * Checks the notification table through DbHelper's own methods. Inserts return the new id,
 * getNotification returns rows newest first up to a limit given as text, single rows and the whole
 * table can be deleted, and clearing the table restarts the ids. A second test writes a version-1
 * database file by hand and expects DbHelper to rebuild the table, so the old row is gone and new
 * inserts work.
 */
package com.teltavex.muzaffarnagar_news.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    private long insert(String title) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.TITLE, title);
        return db.insertNotification(values);
    }

    private String ids(JSONArray rows) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            ids.append(rows.optJSONObject(i).optString(DbHelper.ID)).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void newestFirstWithinLimitDeleteOneAndRestartIds() {
        insert("a");
        insert("b");
        insert("c");
        JSONArray rows = db.getNotification("2");
        // A limit of 2 over 3 rows, newest first, gives ids 3 then 2; POST_ID was never set, so it
        // reads as empty.
        assertEquals("3 2", ids(rows));
        assertEquals("c", rows.optJSONObject(0).optString(DbHelper.TITLE));
        assertEquals("", rows.optJSONObject(0).optString(DbHelper.POST_ID));
        assertEquals(3, (int) db.getNotificationCount());

        // Deleting id 2 leaves 3 and 1, still newest first.
        db.deleteNotification("2");
        assertEquals("3 1", ids(db.getNotification("10")));
        assertEquals(2, (int) db.getNotificationCount());

        db.deleteTableData("NOTIFY");
        assertEquals(0, (int) db.getNotificationCount());
        assertEquals(0, db.getNotification("10").length());
        // After deleteTableData the next insert gets id 1 again, so clearing also resets the
        // AUTOINCREMENT counter.
        assertEquals(1, insert("d"));
    }

    @Test
    public void upgradeFromVersionOneRebuildsTheTable() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("news_app.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE NOTIFY(ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT)");
        old.execSQL("INSERT INTO NOTIFY(TITLE) VALUES ('old')");
        // Version 1, below DbHelper's own version, makes the next open through DbHelper run its
        // upgrade.
        old.setVersion(1);
        old.close();

        // The hand-written row must be gone after the upgrade.
        assertEquals(0, (int) db.getNotificationCount());
        insert("new");
        assertEquals("", db.getNotification("1").optJSONObject(0).optString(DbHelper.POST_ID));
    }
}
