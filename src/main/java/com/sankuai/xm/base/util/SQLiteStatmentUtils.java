package com.sankuai.xm.base.util;

import android.database.sqlite.SQLiteStatement;

/**
 * Binding values to a compiled statement: a null string binds SQL NULL.
 */
public class SQLiteStatmentUtils {
    public static void bindLong(SQLiteStatement stat, int index, long value) {
        stat.bindLong(index, value);
    }

    public static void bindString(SQLiteStatement stat, int index, String value) {
        if (value == null) {
            stat.bindNull(index);
        } else {
            stat.bindString(index, value);
        }
    }

    /** The new row's id, or -1 when the insert failed. */
    public static long executeInsert(SQLiteStatement stat) {
        return stat.executeInsert();
    }
}
