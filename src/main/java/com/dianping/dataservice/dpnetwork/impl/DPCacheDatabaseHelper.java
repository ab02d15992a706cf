/*
 * Keeps the SQLite file mapi.db at schema version 5 with three cache tables, c0, c1 and c2, which
 * DPNetworkCacheService opens one each through CacheDBOperateImpl.
 */
package com.dianping.dataservice.dpnetwork.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dianping.dataservice.cache.impl.CacheDatabaseHelper;

public class DPCacheDatabaseHelper extends CacheDatabaseHelper {

    private static final String DATABASE_NAME = "mapi.db";
    private static final int DATABASE_VERSION = 5;

    public DPCacheDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, "c0");
        createTable(db, "c1");
        createTable(db, "c2");
    }

    /**
     * Any version change drops all three tables and builds them again, so cached entries do not
     * survive an upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, "c0");
        dropTable(db, "c1");
        dropTable(db, "c2");
        onCreate(db);
    }

}
