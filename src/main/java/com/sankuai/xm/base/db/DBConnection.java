/*
 * Declares the database operations the storage layer calls, mirroring SQLiteDatabase:
 * transactions, queries with or without a limit, raw SQL, inserts with a conflict algorithm,
 * updates, deletes, and write-ahead-log switches.
 */
package com.sankuai.xm.base.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An open database, as the SDK's storage uses it (the calls of SQLiteDatabase it needs).
 * Failures come as DBException (DBCorruptException, DBFullException).
 */
public interface DBConnection {
    void close();

    /**
     * A transaction opened by either begin method must be closed by endTransaction. It commits
     * only if setTransactionSuccessful was called first, and the non-exclusive form lets readers
     * continue under write-ahead logging, as in SQLiteDatabase.
     */
    void beginTransaction();

    void beginTransactionNonExclusive();

    void endTransaction();

    void setTransactionSuccessful();

    boolean inTransaction();

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                 String having, String orderBy);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                 String having, String orderBy, String limit);

    Cursor rawQuery(String sql, String[] selectionArgs);

    long insert(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);

    void execSQL(String sql);

    boolean isOpen();

    String getPath();

    boolean enableWriteAheadLogging();

    void disableWriteAheadLogging();

    boolean isWriteAheadLoggingEnabled();
}
