/*
 * Creates and maintains the single trace_log table in holmes.db; other code that reads and writes
 * rows uses the column names defined here. The file location comes from DBContext, which the
 * constructor wraps around the given context. Any version change, up or down, drops and recreates
 * the table, so stored trace rows are discarded rather than migrated.
 */
package com.meituan.android.common.holmes.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.android.paladin.PaladinResources;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "holmes.db";
    /**
     * Changing this number makes the next open run onUpgrade or onDowngrade, and both of them wipe
     * every stored row.
     */
    private static final int DATABASE_VERSION = 3;

    public static final String TABLE_NAME = "trace_log";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SEQ = "seq";
    public static final String COLUMN_PROCESS_ID = "process_id";
    public static final String COLUMN_THREAD_ID = "thread_id";
    public static final String COLUMN_THREAD_NAME = "thread_name";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_METHOD_NUMBER = "method_number";
    public static final String COLUMN_VERSION_NAME = "version_name";

    static {
        PaladinResources.register("7eff7c8003aa5f077922c8ed98022f7a");
    }

    public DBHelper(Context context) {
        super(new DBContext(context), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // id is the autoincrement key, while seq is a separate integer; fetchOldProcessTrace sorts
        // by seq. time is a 64-bit integer column.
        sql.append("create table ").append(TABLE_NAME)
                .append(" ( ")
                .append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
                .append(COLUMN_SEQ).append(" INTEGER,")
                .append(COLUMN_METHOD_NUMBER).append(" TEXT,")
                .append(COLUMN_PROCESS_ID).append(" INTEGER,")
                .append(COLUMN_THREAD_ID).append(" INTEGER,")
                .append(COLUMN_THREAD_NAME).append(" TEXT,")
                .append(COLUMN_VERSION_NAME).append(" TEXT,")
                .append(COLUMN_TIME).append(" BIGINT ")
                .append(") ");

        db.execSQL(sql.toString());
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    }

    /**
     * IF EXISTS lets a version change succeed even when the table is already gone.
     */
    private void dropTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
    }
}
