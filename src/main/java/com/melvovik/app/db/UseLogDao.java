/*
 * Keeps use records in the use_log table through one writable database, opened lazily and shared
 * by every static method. getLogs turns each row into a UseLog by column name, insertLog adds one
 * row, delete removes rows by timestamp, and clear drops the table and has the helper create it
 * again.
 */
package com.melvovik.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvovik.app.app.App;

import java.util.ArrayList;
import java.util.List;

public class UseLogDao {
    private static SQLiteDatabase db;
    private static String TABLE_NAME = "use_log";
    private static UserDBHelper helper = new UserDBHelper(App.getInstance().getContext());

    /**
     * The helper is built when the class loads, so App must already hold its context then; the
     * database is opened on the first call and reused after that.
     */
    private static SQLiteDatabase getDB() {
        if (null == db) {
            db = helper.getWritableDatabase();
        }
        return db;
    }

    public static List<UseLog> getLogs() {
        List<UseLog> logs = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = getDB().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            UseLog log = new UseLog();
            log.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
            log.setApparatus_id(cursor.getString(cursor.getColumnIndex("apparatus_id")));
            log.setApparatus_type(cursor.getString(cursor.getColumnIndex("apparatus_type")));
            logs.add(log);
        }
        cursor.close();
        return logs;
    }

    public static long insertLog(UseLog log) {
        long rowId;
        // A null log returns -1, the value SQLiteDatabase.insert also returns on failure.
        if (null == log) {
            rowId = -1L;
        } else {
            ContentValues values = new ContentValues();
            values.put("timestamp", log.getTimestamp());
            values.put("apparatus_type", log.getApparatus_type());
            values.put("apparatus_id", log.getApparatus_id());
            rowId = getDB().insert(TABLE_NAME, null, values);
        }
        return rowId;
    }

    public static void delete(List<UseLog> logs) {
        for (UseLog log : logs) {
            // Every row sharing a log's timestamp is removed, not only that log's row.
            getDB().delete(TABLE_NAME, "timestamp = ?", new String[]{log.getTimestamp()});
        }
    }

    public static void clear() {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        getDB().execSQL(sql);
        //重新建表
        helper.onCreate(getDB());
    }

}
