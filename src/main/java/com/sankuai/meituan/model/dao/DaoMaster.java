/*
 * Defines the greenDAO schema of nine tables and creates sessions over the database held by
 * AbstractDaoMaster. createAllTables and dropAllTables call each DAO's static create or drop
 * method in the same fixed order. OpenHelper creates the tables when a database is first created,
 * and DevOpenHelper drops and recreates them on upgrade. newDaoSession hands the inherited db and
 * daoConfigMap to a new DaoSession with the chosen identity scope.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.android.paladin.PaladinResources;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.IdentityScopeType;

/**
 * 数据库管理对象
 */
public class DaoMaster extends AbstractDaoMaster {

    static {
        PaladinResources.record("0fe69878d70e7311d0ed06012a346656");
    }

    public static final int SCHEMA_VERSION = 470;

    /**
     * 创建数据库
     * @param db 数据库
     * @param ifNotExists  如果不存在
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creation fails if a table already exists; passing true lets a
        // caller run this again safely.
        PoiDao.createTable(db, ifNotExists);
        PoiAlbumsDao.createTable(db, ifNotExists);
        DealAlbumDao.createTable(db, ifNotExists);
        DealDao.createTable(db, ifNotExists);
        DealPitchHtmlDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        PoiCommentStateDao.createTable(db, ifNotExists);
        PoiFavoriteDao.createTable(db, ifNotExists);
        OrderDao.createTable(db, ifNotExists);
    }

    /**
     * 删除数据库
     * @param db 数据库
     * @param ifExists 如果存在
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PoiDao.dropTable(db, ifExists);
        PoiAlbumsDao.dropTable(db, ifExists);
        DealAlbumDao.dropTable(db, ifExists);
        DealDao.dropTable(db, ifExists);
        DealPitchHtmlDao.dropTable(db, ifExists);
        CityDao.dropTable(db, ifExists);
        PoiCommentStateDao.dropTable(db, ifExists);
        PoiFavoriteDao.dropTable(db, ifExists);
        OrderDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // ifExists true keeps a missing table from failing the drop, and onCreate then
            // rebuilds all nine tables empty.
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

    public abstract static class OpenHelper extends SQLiteOpenHelper {

        protected OpenHelper() {
            super(null, null, 0, null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false is used because SQLiteOpenHelper calls onCreate only for a database that has
            // just been created.
            DaoMaster.createAllTables(db, false);
        }
    }

    @Override
    public AbstractDaoSession newSession() {
        // Both overloads delegate to newDaoSession; the one without an argument uses
        // IdentityScopeType.Session.
        return newDaoSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newDaoSession(type);
    }

    /**
     * 构造器
     */
    protected DaoMaster() {
        super(null, 0);
    }

    /**
     * 数据库会话
     * @return DaoSession
     */
    public DaoSession newDaoSession() {
        // Each call returns a new session that shares the inherited database and DAO configs.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * 数据库会话
     * @param type IdentityScopeType
     * @return DaoSession
     */
    public DaoSession newDaoSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
