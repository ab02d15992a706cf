package com.sankuai.xm.base.systemdb;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;

import com.sankuai.xm.base.db.DBCorruptException;
import com.sankuai.xm.base.db.DBException;
import com.sankuai.xm.base.db.DBFullException;

/**
 * Opening the system SQLite databases; its failures are told apart as DBExceptions.
 */
public class SysDBOpenHelper {
    /** A corrupt file gives DBCorruptException, a full disk DBFullException, anything else DBException. */
    public static DBException wrapException(RuntimeException e) {
        if (e instanceof DBException) {
            return (DBException) e;
        }
        if (e instanceof SQLiteDatabaseCorruptException) {
            return new DBCorruptException(e);
        }
        if (e instanceof SQLiteFullException) {
            return new DBFullException(e);
        }
        return new DBException(e);
    }
}
