/*
 * SQLite helper for user.db. At version 1 it creates a use_log table whose rows hold a timestamp,
 * an apparatus type and an apparatus id, all stored as text.
 */
package com.melvovik.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，保存仪器使用记录 use_log
 */
public class UserDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "user.db";
    private static final int DB_VERSION = 1;

    public UserDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. IF NOT EXISTS skips creation when the
        // table is already there, and _id is an autoincrementing key.
        db.execSQL("CREATE TABLE IF NOT EXISTS use_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " timestamp TEXT, apparatus_type TEXT, apparatus_id TEXT)");
    }

    /**
     * Nothing runs on upgrade, so raising DB_VERSION alone leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
