/*
 * Keeps one process-wide DAO session over a SQLite file holding the AMContactCacheDao table.
 * getInstance builds it on the first call and opens the writable database at once, so every caller
 * shares one session and its identity scope.
 */
package com.dianping.im.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dianping.base.app.MerApplication;
import com.dianping.dao.AMContactCacheDao;
import com.dianping.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own database of the account managers' contact cache (table amContactCache), opened
 * once, and its one DAO session.
 */
public class DaoManager {

    private static DaoManager instance;
    private final DaoSession daoSession;

    private DaoManager() {
        // Version 1; an upgrade drops the table and creates it again, so rows kept before are lost
        // rather than migrated.
        SQLiteDatabase db = new SQLiteOpenHelper(MerApplication.instance(), "amcontact.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                AMContactCacheDao.createTable(db, true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AMContactCacheDao.dropTable(db, true);
                onCreate(db);
            }
        }.getWritableDatabase();
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<>();
        configs.put(AMContactCacheDao.class, new DaoConfig(db, AMContactCacheDao.class));
        // Session scope hands back the same entity object when one key is loaded again through
        // this session.
        daoSession = new DaoSession(db, IdentityScopeType.Session, configs);
    }

    /**
     * Synchronized so two threads calling for the first time cannot both open the database.
     */
    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
