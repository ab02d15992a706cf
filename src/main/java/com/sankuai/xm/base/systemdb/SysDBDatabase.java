/*
 * Adapts an Android SQLiteDatabase to the DBConnection interface by holding it in one field. That
 * field is filled by open(), or by the package-private setDatabase() that SysDBSQLiteOpenHelper
 * uses in its lifecycle callbacks. Every overridden method checks the field first, and when it is
 * null it returns a neutral result without touching SQLite: null for queries, -1 for delete,
 * update and insert, false for boolean checks, an empty string for the path, and nothing for void
 * calls. A RuntimeException from SQLite goes through SysDBOpenHelper.wrapException, and whatever
 * that returns is thrown.
 */
package com.sankuai.xm.base.systemdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.db.DBConnection;

/**
 * DBConnection的系统数据库中的实现
 *
 */
public class SysDBDatabase implements DBConnection {
    /**
     * SQLiteDatabase，对象
     */
    private SQLiteDatabase database;

    static {
        com.meituan.android.paladin.b.a("ced5920594314da45577fbdb6cf9287e");
    }

    /**
     * Replaces the held reference without closing any earlier one. SysDBSQLiteOpenHelper passes in
     * the database it receives from the framework.
     */
    void setDatabase(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    /**
     * Only drops the reference and does not close anything, so after this every guarded method
     * takes its null branch.
     */
    void clearDatabase() {
        database = null;
    }

    /**
     * Tells only whether a reference is held. close() keeps the field, so this stays true after
     * closing while isOpen() turns false.
     */
    boolean hasDatabase() {
        return database != null;
    }

    public DBConnection open(String name, String filePath){
        try {
            try {
                // OPEN_READWRITE is given without CREATE_IF_NECESSARY, so a file that does not
                // exist at filePath makes openDatabase throw instead of creating it.
                setDatabase(SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE));
            } catch (RuntimeException e) {
                throw SysDBOpenHelper.wrapException(e);
            }
        }catch (Throwable e){
            // 打开失败时忽略，仍返回当前对象
            clearDatabase();
        }
        // Any failure, including the wrapped one from the inner catch, is swallowed and this
        // object is returned anyway. The field is then cleared, so only isOpen()
        // tells whether a usable database is present.
        return this;
    }

    @Override
    public void close() {
        // The field is not cleared after closing, so later calls reach the closed SQLiteDatabase,
        // and anything it throws goes through wrapException.
        if (database == null) {
            return;
        }
        try {
            database.close();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public void beginTransaction() {
        // With no database, begin, setTransactionSuccessful and endTransaction all return
        // silently, so a caller's begin/set/end sequence raises nothing and commits nothing.
        if (database == null) {
            return;
        }
        try {
            database.beginTransaction();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public void endTransaction() {
        if (database == null) {
            return;
        }
        try {
            database.endTransaction();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public void setTransactionSuccessful() {
        if (database == null) {
            return;
        }
        try {
            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    /**
     * Reports false both when no database is held and when one is held but no transaction is
     * active.
     */
    @Override
    public boolean inTransaction() {
        if (database == null) {
            return false;
        }
        try {
            return database.inTransaction();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        // The caller must handle a null result and close any non-null cursor, because this class
        // keeps no reference to it.
        Cursor cursor = null;
        try {
            if (database == null) {
                return null;
            }
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            return cursor;
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            if (database == null) {
                return null;
            }
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            return cursor;
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            if (database == null) {
                return null;
            }
            cursor = database.rawQuery(sql, selectionArgs);
            return cursor;
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        // The -1 starting value separates "no database" from a real delete that matched nothing,
        // which returns 0.
        int n = -1;
        try {
            if (database == null) {
                return n;
            }
            n = database.delete(table, whereClause, whereArgs);
            return n;
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Same sentinel as delete: -1 means no database, while 0 means no row matched whereClause.
        int n = -1;
        try {
            if (database == null) {
                return n;
            }
            n = database.update(table, values, whereClause, whereArgs);
            return n;
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public void execSQL(String sql) {
        // The SQL is run as-is with no bind arguments, and without a database it is silently
        // skipped.
        if (database == null) {
            return;
        }
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public boolean isOpen() {
        if (database == null) {
            return false;
        }
        try {
            return database.isOpen();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public String getPath() {
        if (database == null) {
            // Returns an empty string instead of null, so callers can use the result without a
            // null check.
            return "";
        }
        try {
            return database.getPath();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public void beginTransactionNonExclusive() {
        if (database == null) {
            return;
        }
        try {
            database.beginTransactionNonExclusive();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public boolean enableWriteAheadLogging() {
        if (database == null) {
            return false;
        }
        try {
            return database.enableWriteAheadLogging();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public void disableWriteAheadLogging() {
        if (database == null) {
            return;
        }
        try {
            database.disableWriteAheadLogging();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public boolean isWriteAheadLoggingEnabled() {
        if (database == null) {
            return false;
        }
        try {
            return database.isWriteAheadLoggingEnabled();
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        // insertWithOnConflict also returns -1 when the row could not be inserted, so a -1 result
        // does not show whether a database was present. conflictAlgorithm takes one of the
        // SQLiteDatabase.CONFLICT_* constants.
        long row = -1;
        try {
            if (database == null) {
                return row;
            }
            row = database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
            return row;
        } catch (RuntimeException e) {
            throw SysDBOpenHelper.wrapException(e);
        }
    }
}
