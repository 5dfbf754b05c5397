/*
 * Keeps notifications in a local SQLite table, NOTIFY, and offers counts, newest-first reads as
 * JSON, inserts and deletes on it. Every method gets the writable database from SQLiteOpenHelper,
 * which opens or creates "news_app.db" on first use and runs onCreate or onUpgrade at that point.
 * The column-name constants double as the JSON keys that getNotification emits. insertNotification
 * returns the row ID, and deleteNotification removes a row by that ID.
 */
package com.teltavex.muzaffarnagar_news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.teltavex.muzaffarnagar_news.utils.JSONUtils;

import org.json.JSONArray;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops NOTIFY
     * and rebuilds it empty.
     */
    private static final Integer DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "news_app.db";


    private static final String NOTIFY_TABLE = "NOTIFY";

    public static final String ID = "ID";
    public static final String POST_ID = "POST_ID";
    public static final String TITLE = "TITLE";
    public static final String BODY = "BODY";
    public static final String IMAGE = "IMAGE";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String CLIKED_NOTIFICATION = "CLIKED_NOTIFICATION";

    public static final String ALERT_ONCE="ALERT_ONCE";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // ID uses AUTOINCREMENT, so IDs keep rising and the highest ID is the newest row, which
        // getNotification relies on. TIMESTAMP fills with local time when an insert leaves it out.
        // IF NOT EXISTS lets dropAllTable and onUpgrade call this after their own DROP.
        db.execSQL("CREATE TABLE IF NOT EXISTS NOTIFY(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "POST_ID VARCHAR(100) DEFAULT ''," +
                "TITLE TEXT DEFAULT ''," +
                "BODY TEXT DEFAULT ''," +
                "IMAGE TEXT DEFAULT ''," +
                "TIMESTAMP  DATETIME DEFAULT (datetime('now','localtime'))" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The database being opened is the one given here; dropAllTable would open it again.
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFY_TABLE);
        onCreate(db);
    }

    /**
     * Clears every stored notification by dropping and recreating the table rather than deleting
     * rows.
     */
    public void dropAllTable() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFY_TABLE);
        onCreate(db);

    }

    /**
     * Returns true only when sqlite_master lists a table with exactly this name. The name is bound
     * as a parameter, not spliced into the SQL.
     */
    public Boolean existsTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        if (!c.moveToFirst()) {
            c.close();
            return false;
        }
        int count = c.getInt(0);
        c.close();
        return count > 0;
    }

    /**
     * An aggregate query yields one row even on an empty table, so an empty table gives 0.
     * COUNT(ID) counts every row because ID is the primary key.
     */
    public Integer getNotificationCount() {

        Integer count = 0;

        String query = "SELECT  COUNT(ID) AS count FROM " + NOTIFY_TABLE;
        Cursor cursor = this.getWritableDatabase().rawQuery(query, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();

        return count;
    }

    public JSONArray getNotification(String limit) {

        JSONArray jsonArray = new JSONArray();

        // limit is pasted into the SQL text, so it must be a number string such as "20". With IDs
        // 1 to 30 stored, that returns IDs 30 down to 11.
        String query = "SELECT * FROM NOTIFY ORDER BY ID DESC LIMIT  " + limit;

        Cursor cursor = this.getWritableDatabase().rawQuery(query, null);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty array is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            JSONUtils jsonUtils = new JSONUtils();
            jsonUtils.put(DbHelper.ID, cursor.getString(cursor.getColumnIndex(DbHelper.ID)));
            jsonUtils.put(DbHelper.POST_ID, cursor.getString(cursor.getColumnIndex(DbHelper.POST_ID)));
            jsonUtils.put(DbHelper.TITLE, cursor.getString(cursor.getColumnIndex(DbHelper.TITLE)));
            jsonUtils.put(DbHelper.BODY, cursor.getString(cursor.getColumnIndex(DbHelper.BODY)));
            jsonUtils.put(DbHelper.IMAGE, cursor.getString(cursor.getColumnIndex(DbHelper.IMAGE)));
            jsonUtils.put(DbHelper.TIMESTAMP, cursor.getString(cursor.getColumnIndex(DbHelper.TIMESTAMP)));
            jsonArray.put(jsonUtils.getJSONObject());
            cursor.moveToNext();

        }
        cursor.close();

        return jsonArray;

    }

    /**
     * Keys in values must be NOTIFY column names. The result is the new row ID, or -1 if
     * SQLiteDatabase.insert fails.
     */
    public long insertNotification(ContentValues values) {

        // get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // insert
        Long lastId = db.insert(NOTIFY_TABLE, null, values);

        Log.d("ASB_NEWSDB", "LAST ID : " + lastId);
        return lastId;
    }


    public void deleteNotification(String id) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a parameter. An id with no matching row deletes nothing.
        db.execSQL("DELETE  FROM " + NOTIFY_TABLE + " WHERE ID = ?", new Object[]{id});

    }

    /**
     * Empties any named table and removes its sqlite_sequence entry, so the next AUTOINCREMENT ID
     * starts again at 1. table_name goes into the first statement unquoted, so it must be an exact
     * table name.
     */
    public void deleteTableData(String table_name) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM  " + table_name);
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = ?", new Object[]{table_name});

    }

}
