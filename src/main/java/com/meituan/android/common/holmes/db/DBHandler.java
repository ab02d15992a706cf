/*
 * The counting, inserting and querying methods are synchronized on the handler, so through one
 * instance an insert with its trim and a read never interleave. Writes go through
 * insert(Collection), which adds the rows and trims the table in one transaction. Reads build SQL
 * around seq and pass it to rows, and queryAndPack turns the cursor into TraceLog objects. The
 * window queries call around once for each matched call to fetch its neighbours before and after
 * it.
 */
package com.meituan.android.common.holmes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meituan.android.common.holmes.bean.TraceLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The trace_log table's reads and writes (DBHelper owns the table). Rows are in call order by seq;
 * the table keeps the newest DBConstant.DATABASES_MAX_SIZE of them.
 */
class DBHandler {

    private static final String T = DBHelper.TABLE_NAME;
    private static final String SEQ = DBHelper.COLUMN_SEQ;

    private final DBHelper helper;
    private final Context context;

    DBHandler(Context context) {
        // The database path is resolved through this DBContext wrapper, while the helper is built
        // on the context as passed in.
        this.context = new DBContext(context);
        this.helper = new DBHelper(context);
    }

    String getDbPath() {
        return context.getDatabasePath(DBHelper.DATABASE_NAME).getAbsolutePath();
    }

    synchronized int count() {
        Cursor cursor = helper.getReadableDatabase().rawQuery("select count(*) from " + T, null);
        try {
            // count(*) returns one row even on an empty table, giving 0; the fallback only covers
            // a cursor with no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    synchronized void insert(TraceLog log) {
        insert(Collections.singletonList(log));
    }

    synchronized void insert(Collection<TraceLog> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (TraceLog log : list) {
                // A null entry is skipped rather than failing the whole batch.
                if (log == null) {
                    continue;
                }
                // The same ContentValues is reused for each row, so it is cleared to keep no
                // column from the previous row.
                values.clear();
                values.put(SEQ, log.seq);
                values.put(DBHelper.COLUMN_METHOD_NUMBER, log.methodNumber);
                values.put(DBHelper.COLUMN_PROCESS_ID, log.processId);
                values.put(DBHelper.COLUMN_THREAD_ID, log.threadId);
                values.put(DBHelper.COLUMN_THREAD_NAME, log.threadName);
                values.put(DBHelper.COLUMN_VERSION_NAME, log.versionName);
                values.put(DBHelper.COLUMN_TIME, log.time);
                db.insert(T, null, values);
            }
            // only the newest rows stay
            db.execSQL("delete from " + T + " where " + DBHelper.COLUMN_ID + " not in (select " + DBHelper.COLUMN_ID
                    + " from " + T + " order by " + DBHelper.COLUMN_ID + " desc limit ?)", new Object[]{DBConstant.DATABASES_MAX_SIZE});
            // The trim keeps the rows with the highest id, which are the last inserted, not those
            // with the highest seq. Inserts and trim commit together here; an exception before
            // this point makes endTransaction roll all of them back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The newest limit calls, newest first. */
    synchronized List<TraceLog> query(int limit) {
        return rows("select * from " + T + " order by " + SEQ + " desc limit ?", String.valueOf(limit));
    }

    /** The size calls up to startTime, newest first. */
    synchronized List<TraceLog> query(long startTime, int size) {
        return rows("select * from " + T + " where " + DBHelper.COLUMN_TIME + " <= ? order by " + SEQ + " desc limit ?",
                String.valueOf(startTime), String.valueOf(size));
    }

    /** The size calls up to, from, or around the newest call of the method, in call order. */
    synchronized List<TraceLog> query(String methodNumber, int size, int queryDirection) {
        // Only the newest call of the method anchors the window, and it may come from any process
        // because around gets no process id. If no call is found, the empty list is returned as
        // is.
        List<TraceLog> at = rows("select * from " + T + " where " + DBHelper.COLUMN_METHOD_NUMBER + " = ? order by " + SEQ
                + " desc limit 1", String.valueOf(methodNumber));
        if (at.isEmpty()) {
            return at;
        }
        return around(at.get(0).seq, size, queryDirection, null);
    }

    /** Each call of the method in the process, with the size calls around it, in call order. */
    synchronized List<List<TraceLog>> queryTraceLog(String methodNumber, int size, int queryDirection, int processId) {
        // Hits come oldest first, and each gets its own window limited to the same process, so
        // windows of calls close together overlap and one call may appear in several of them.
        List<TraceLog> hits = rows("select * from " + T + " where " + DBHelper.COLUMN_METHOD_NUMBER + " = ? and "
                + DBHelper.COLUMN_PROCESS_ID + " = ? order by " + SEQ, String.valueOf(methodNumber), String.valueOf(processId));
        List<List<TraceLog>> traces = new ArrayList<>();
        for (TraceLog hit : hits) {
            traces.add(around(hit.seq, size, queryDirection, processId));
        }
        return traces;
    }

    /** The process's newest size calls (at most 2000), in call order. */
    synchronized List<TraceLog> queryTraceLogByProcessId(int processId, int size) {
        // Read newest first so the limit keeps the latest calls, then reversed into call order; a
        // size of 5000 is capped to 2000.
        List<TraceLog> list = rows("select * from " + T + " where " + DBHelper.COLUMN_PROCESS_ID + " = ? order by " + SEQ
                + " desc limit ?", String.valueOf(processId), String.valueOf(Math.min(size, 2000)));
        Collections.reverse(list);
        return list;
    }

    private List<TraceLog> around(long seq, int size, int queryDirection, Integer processId) {
        // With a null processId the clause is empty and pid (the text "null") is never bound,
        // which is why each query has two argument lists differing by one.
        String process = processId == null ? "" : " and " + DBHelper.COLUMN_PROCESS_ID + " = ?";
        String pid = String.valueOf(processId);
        // the call itself counts on the "before" side
        int before = queryDirection == TraceDBManager.QUERY_DIRECTION_FORWARD ? 1
                : queryDirection == TraceDBManager.QUERY_DIRECTION_BOTH_SIDE ? size - size / 2 : size;
        int after = size - before;
        String beforeSql = "select * from " + T + " where " + SEQ + " <= ?" + process + " order by " + SEQ + " desc limit ?";
        String limit = String.valueOf(before);
        List<TraceLog> list = processId == null ? rows(beforeSql, String.valueOf(seq), limit)
                : rows(beforeSql, String.valueOf(seq), pid, limit);
        // The before rows come newest first so the limit keeps the nearest ones, then are reversed
        // so the list runs in call order before the after rows are appended. Near either end of
        // the table fewer rows come back, and the window doesn't shift to make up for them.
        Collections.reverse(list);
        if (after > 0) {
            String afterSql = "select * from " + T + " where " + SEQ + " > ?" + process + " order by " + SEQ + " limit ?";
            list.addAll(processId == null ? rows(afterSql, String.valueOf(seq), String.valueOf(after))
                    : rows(afterSql, String.valueOf(seq), pid, String.valueOf(after)));
        }
        return list;
    }

    private List<TraceLog> rows(String sql, String... args) {
        List<TraceLog> list = queryAndPack(helper.getReadableDatabase().rawQuery(sql, args));
        // A null cursor becomes a new empty list, so callers can reverse it or add to it.
        return list == null ? new ArrayList<TraceLog>() : list;
    }

    /** The cursor's rows as calls, in its order; the cursor is closed. */
    static List<TraceLog> queryAndPack(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<TraceLog> list = new ArrayList<>();
        try {
            // Columns are looked up by name, so the column order of select * doesn't matter; the
            // transient task fields keep their defaults (0, false, null).
            while (cursor.moveToNext()) {
                TraceLog log = new TraceLog(
                        cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_METHOD_NUMBER)),
                        cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_VERSION_NAME)),
                        cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_PROCESS_ID)),
                        cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_THREAD_ID)),
                        cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_THREAD_NAME)));
                log.seq = cursor.getLong(cursor.getColumnIndex(SEQ));
                log.time = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_TIME));
                list.add(log);
            }
        } finally {
            // Closed even when reading a row throws, so no cursor is left open.
            cursor.close();
        }
        return list;
    }
}
