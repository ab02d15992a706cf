/*
 * Reads and writes rows of the ginfo table, one per gid, through a SQLiteDatabase supplied by the
 * caller. getGInfo maps the row for a gid to a DBGInfo, and addGInfo either inserts a new row or
 * updates chosen columns of an existing one. Every method is synchronized on the instance, so
 * calls through one GrpInfoTable do not interleave. A null handle makes getGInfo return null and
 * addGInfo return without writing, both after logging.
 */
package com.sankuai.xm.im.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.im.db.DBGInfo;
import com.sankuai.xm.im.util.IMLog;

public class GrpInfoTable {
    /**
     * Not owned: this class never closes or reopens the handle.
     */
    private SQLiteDatabase mDB = null;
    public GrpInfoTable(SQLiteDatabase db) {
        mDB = db;
    }

    public synchronized void clear() {
    }

    public synchronized void loadGrpInfo() {
    }

    /**
     * Returns the first row matching gid, or null when the handle is null, no row matches or any
     * read throws.
     */
    public synchronized DBGInfo getGInfo(long gid) {
        if (mDB == null) {
            IMLog.error("GrpInfoTable.getGInfo, mDB is null");
            return null;
        }
        DBGInfo info = null;
        Cursor cursor = null;
        try {
            cursor = mDB.query("ginfo", null,
                    "gid" + "=?", new String[]{Long.toString(gid)},
                    null, null, null);
            if (cursor == null) {
                IMLog.error("GrpInfoTable.getGInfo, cursor == null for table msg_info");
                return null;
            }
            int count = cursor.getCount();
            // Nothing found; the cursor is closed here because the early return skips the close
            // further down.
            if (count == 0) {
                cursor.close();
                return null;
            }
            // Only the first row is read, and the unique gid index keeps the match count at one or
            // zero.
            cursor.moveToFirst();
            int col_gid = cursor.getColumnIndex("gid");
            int col_type = cursor.getColumnIndex("type");
            int col_cts = cursor.getColumnIndex("cts");
            int col_uts = cursor.getColumnIndex("uts");
            int col_name = cursor.getColumnIndex("name");
            int col_avater = cursor.getColumnIndex("avater");
            int col_avater_url = cursor.getColumnIndex("avater_url");
            int col_info = cursor.getColumnIndex("info");

            info = new DBGInfo();
            info.gid = cursor.getLong(col_gid);
            info.type = cursor.getInt(col_type);
            info.cts = cursor.getLong(col_cts);
            info.uts = cursor.getLong(col_uts);
            info.name = cursor.getString(col_name);
            info.avatar_local = cursor.getString(col_avater);
            info.avatar_url = cursor.getString(col_avater_url);
            info.info = cursor.getString(col_info);

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            IMLog.log("GrpInfoTable.getGInfo, ex=" + e.getMessage());
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // On any failure the partly filled object is dropped, and the cursor is closed above
            // if it is still open, so the caller sees null.
            info = null;
        }
        return info;
    }

    /**
     * Upsert keyed by info.gid: it counts the matching rows, then inserts every field when there
     * are none and otherwise updates only the flagged fields. A null info throws on info.gid
     * inside the try and is only logged.
     */
    public synchronized void addGInfo(DBGInfo info) {
        if (mDB == null) {
            IMLog.error("GrpInfoTable.addGInfo, mDB is null");
            return;
        }
        try {
            Cursor cursor = mDB.query("ginfo", null,
                    "gid" + "=?", new String[]{Long.toString(info.gid)},
                    null, null, null);
            if (cursor == null) {
                IMLog.error("GrpInfoTable.addGInfo, cursor == null for table msg_info");
                return;
            }
            ContentValues values;
            int count = cursor.getCount();
            // Closed before the write because only the count is needed.
            cursor.close();
            if (count == 0) {
                values = new ContentValues();
                values.put("gid", info.gid);
                values.put("type", info.type);
                values.put("cts", info.cts);
                values.put("uts", info.uts);
                values.put("name", info.name);
                values.put("info", info.info);
                values.put("avatar", info.avatar_local);
                values.put("avatar_url", info.avatar_url);
                // The result is not checked; SQLiteDatabase.insert reports a failed insert by
                // returning -1 instead of throwing, so such failures never reach the catch.
                mDB.insert("ginfo", null, values);
            } else {
                values = new ContentValues();
                // only the fields whose bit is set in flag are updated
                if ((info.flag & 0x01) != 0) values.put("gid", info.gid);
                if ((info.flag & 0x08) != 0) values.put("type", info.type);
                if ((info.flag & 0x02) != 0) values.put("cts", info.cts);
                if ((info.flag & 0x04) != 0) values.put("uts", info.uts);
                if ((info.flag & 0x10) != 0) values.put("name", info.name);
                if ((info.flag & 0x20) != 0) values.put("info", info.info);
                if ((info.flag & 0x40) != 0) values.put("avatar", info.avatar_local);
                if ((info.flag & 0x80) != 0) values.put("avatar_url", info.avatar_url);
                mDB.update("ginfo", values, "gid" + "=?", new String[]{Long.toString(info.gid)});
            }
        } catch (Exception e) {
            IMLog.log("GrpInfoTable.addGInfo, ex=" + e.getMessage());
        }
    }

}
