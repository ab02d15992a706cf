/*
 * Reference-counts users of one SQLiteOpenHelper's database. getInstance gives one manager per
 * helper, each getWritableDatabase or getReadableDatabase call counts one user, and each
 * closeDatabase call releases one, closing the database when the count reaches zero. Each open
 * must therefore be paired with exactly one close.
 */
package com.dianping.dataservice.cache.impl;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Shares one open database per helper among its users, and closes it when the last one is done.
 */
public class DatabaseManager {

    /**
     * Looked up by the helper's equals and guarded by the static synchronized getInstance. Entries
     * are never removed.
     */
    private static final HashMap<SQLiteOpenHelper, DatabaseManager> instances = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private int openCount;
    private SQLiteDatabase database;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        DatabaseManager manager = instances.get(helper);
        if (manager == null) {
            manager = new DatabaseManager(helper);
            instances.put(helper, manager);
        }
        return manager;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        // The database is opened again for the first user, or when it was closed elsewhere. The
        // count goes up on every call either way.
        if (openCount++ == 0 || database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        // A close when the count is already zero does nothing, so extra closes cannot drive the
        // count negative.
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
