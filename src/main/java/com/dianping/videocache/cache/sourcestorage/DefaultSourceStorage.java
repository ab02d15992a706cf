/*
 * SQLiteOpenHelper opens the database on the first get, put or clear and makes the table through
 * onCreate the first time the file is created.
 */
package com.dianping.videocache.cache.sourcestorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dianping.videocache.cache.SourceInfo;

/**
 * The video sources' length and type by url, kept in a database of the app's.
 */
class DefaultSourceStorage extends SQLiteOpenHelper implements SourceStorage {
    private static final String TABLE = "SourceInfo";

    DefaultSourceStorage(Context context) {
        // The application context is used when there is one, so the helper does not keep a
        // shorter-lived context alive.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                "VideoCacheSourceInfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so the table holds at most one row for each url.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY NOT NULL, length INTEGER, mime TEXT)");
    }

    /**
     * The schema version is 1, so no upgrade step exists yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SourceInfo get(String url) {
        if (url == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"length", "mime"}, "url = ?",
                new String[]{url}, null, null, null);
        try {
            // A url with no row gives null; length is read back as an int.
            return cursor.moveToFirst() ? new SourceInfo(url, cursor.getInt(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
        if (url == null || sourceInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("length", sourceInfo.length);
        values.put("mime", sourceInfo.mime);
        // CONFLICT_REPLACE makes a second put for the same url overwrite its row instead of
        // failing on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
