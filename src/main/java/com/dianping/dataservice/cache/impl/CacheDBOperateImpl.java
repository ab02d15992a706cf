/*
 * Stores cache entries as rows of a single SQLite table whose name is given to the constructor,
 * with columns K (key), T (timestamp), V (byte value) and H (header string). Every public method
 * is synchronized on the instance, gets a database from the shared DatabaseManager, runs one
 * statement, and calls closeDatabase in a finally block only if a database was obtained. Errors
 * are caught and printed, and the method then returns its default: false, 0, -1 or null. touch and
 * getTime(int) are built from the other methods: getTime(String) with update, and count with a
 * sorted query.
 */
package com.dianping.dataservice.cache.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dianping.dataservice.cache.ICacheDBOperate;
import com.meituan.android.paladin.b;

/**
 * cache db implementation
 */
public class CacheDBOperateImpl implements ICacheDBOperate {
    protected SQLiteOpenHelper dbHelper;
    /**
     * Table name that is concatenated into every SQL statement below.
     */
    protected String name;
    private DatabaseManager databaseManager;

    static {
        b.a("cda640c8d017658fdcac77e24c9b6752");
    }

    public CacheDBOperateImpl(SQLiteOpenHelper dbHelper, String tableName) {
        this.dbHelper = dbHelper;
        this.name = tableName;
        // The manager is obtained from the helper, and every open and close goes through it rather
        // than through dbHelper directly.
        databaseManager = DatabaseManager.getInstance(dbHelper);
    }

    @Override
    public synchronized boolean insert(String key, byte[] value, long timestamp,
                                       String headerString) {
        boolean ret = false;
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("K", key);
            cv.put("T", timestamp);
            cv.put("V", value);
            if (headerString != null) {
                cv.put("H", headerString);
            }
            // With CONFLICT_REPLACE, a row that breaks a table constraint is deleted and this one
            // is inserted. A replaced row therefore does not keep its old H when headerString is
            // null.
            long r = db.insertWithOnConflict(name, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns the new row id, or -1 on error, so any positive id
            // counts as success.
            ret = r > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }
        return ret;
    }

    @Override
    public synchronized boolean touch(String key, long timestamp) {
        // A negative time means there is no row for the key, or the lookup failed. In that case
        // nothing is written.
        long time = getTime(key);
        if (time < 0) {
            return false;
        } else {
            // Passing null for the value and header makes update write only K and T, so the stored
            // V and H are kept.
            int updated = update(key, null, timestamp, null);
            return updated > 0;
        }
    }

    @Override
    public synchronized long getTime(int n) {
        long retval = -1;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getReadableDatabase();
            int c = count();
            // Rows are sorted by T ascending and the first c - n of them are skipped. With c = 10
            // and n = 3 the offset is 7, and the query returns the 8th smallest T, the oldest of
            // the 3 newest rows.
            int offset = c - n;
            if (offset > 0) {
                cursor = db.rawQuery("SELECT T"
                        + " FROM " + name + " ORDER BY T"
                        + " ASC LIMIT 1 OFFSET " + offset, null);
                if (cursor.moveToFirst()) {
                    retval = cursor.getLong(0);
                }
            } else {
                // When n is at least the row count there is nothing to trim, so 0 is returned. The
                // finally block still runs.
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }
        // Stays -1 when the query fails or returns no row.
        return retval;
    }

    @Override
    public synchronized long getTime(String key) {
        long retval = -1;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getReadableDatabase();
            cursor = db.rawQuery("SELECT T"
                    + " FROM " + name + " WHERE K"
                    + "=?", new String[]{key});
            // Only the first matching row is read, and -1 is returned when there is none.
            if (cursor.moveToFirst()) {
                retval = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }
        return retval;
    }

    @Override
    public synchronized Cache get(String key) {
        Cache retval = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getReadableDatabase();
            cursor = db.rawQuery("SELECT T"
                    + ",V,"
                    + "H FROM " + name + " WHERE "
                    + "K=?", new String[]{key});
            if (cursor.moveToFirst()) {
                long timestamp = cursor.getLong(0);
                byte[] value = cursor.getBlob(1);
                // H may be NULL in the table, and getString then returns null for the header.
                String headerString = cursor.getString(2);
                retval = new Cache(key, value, timestamp, headerString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }
        return retval;
    }

    @Override
    public synchronized boolean remove(String key) {
        boolean ret = false;
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDatabase();
            String def = "K = ?";
            // delete returns the number of rows removed, so false means no row had this key.
            int r = db.delete(name, def, new String[]{key});
            ret = r > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }
        return ret;
    }

    @Override
    public synchronized void clear() {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDatabase();
            // A null where clause deletes every row in the table.
            db.delete(name, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }
    }

    @Override
    public synchronized int count() {
        int ret = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseManager.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + name, null);
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }
        return ret;
    }

    @Override
    public synchronized int update(String key, byte[] value, long timestamp,
                                   String headerString) {
        int ret = 0;
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("K", key);
            cv.put("T", timestamp);
            // Null arguments are left out of the ContentValues, so those columns keep their stored
            // values instead of being set to NULL.
            if (value != null) {
                cv.put("V", value);
            }
            if (headerString != null) {
                cv.put("H", headerString);
            }
            // Returns the number of rows changed, which is 0 when the key is absent or the update
            // throws.
            ret = db.update(name, cv, "K=?",
                    new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }

        return ret;
    }

    @Override
    public synchronized int trimToTime(long time) {
        int ret = 0;
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDatabase();
            // Deletes every row strictly older than time. Passing the result of getTime(n) keeps
            // at least the n newest rows, and more when several rows share that boundary
            // timestamp.
            ret = db.delete(name, "T < " + time,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                databaseManager.closeDatabase();
            }
        }
        return ret;
    }

}
