/*
 * Creates, upgrades and hands out the one SQLiteOpenHelper for the event table. Its column order
 * (_id, NM, LOC, VAL, TM) is what DbController.query reads by position.
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 事件数据库的单例 SQLiteOpenHelper
 */
class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on existing databases.
     */
    public static final int SCHEMA_VERSION = 3;
    private static SQLiteOpenHelper sqLiteOpenHelper = null;

    private DbOpenHelper(Context context, String dbName) {
        super(context, dbName, null, SCHEMA_VERSION);
    }

    /**
     * The first call's context and dbName fix the instance; later calls get the same one and their
     * dbName is ignored.
     */
    public static synchronized SQLiteOpenHelper getInstance(Context context, String dbName) {
        if (sqLiteOpenHelper == null) {
            sqLiteOpenHelper = new DbOpenHelper(context, dbName);
        }
        return sqLiteOpenHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Plain CREATE TABLE, since a fresh database has no table yet.
        createTable(sqLiteDatabase, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: the table is dropped and rebuilt empty, whatever the old version
        // was.
        dropTable(db, true);
        onCreate(db);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'event' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'NM' TEXT," +
                "'LOC' TEXT," +
                "'VAL' TEXT," +
                "'TM' INTEGER" +
                ");");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'event'";
        db.execSQL(sql);
    }
}
