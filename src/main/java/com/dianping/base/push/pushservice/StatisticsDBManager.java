/*
 * Keeps push log lines in a one-table SQLite database until they can be sent: cacheLog appends a
 * line, getCachedLogs reads all of them in order and removeCachedLogs empties the table. Each
 * method is synchronized on the manager, so calls on one instance do not interleave.
 */
package com.dianping.base.push.pushservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The push logs not yet sent, kept in a small database until a report gets through.
 */
public class StatisticsDBManager {

    private static final String TABLE = "push_stats_log";

    private final SQLiteOpenHelper helper;

    public StatisticsDBManager(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "dppush_stats.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The AUTOINCREMENT key grows with each insert, so ordering by _id returns lines
                // oldest first.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized ArrayList<String> getCachedLogs() {
        ArrayList<String> logs = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"log"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                logs.add(cursor.getString(0));
            }
        } finally {
            // The cursor is closed even when reading a row fails.
            cursor.close();
        }
        return logs;
    }

    public synchronized void cacheLog(String log) {
        ContentValues values = new ContentValues();
        values.put("log", log);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized void removeCachedLogs() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
