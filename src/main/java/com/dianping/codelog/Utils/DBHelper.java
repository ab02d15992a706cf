/*
 * Keeps log records in one SQLite table and caps it at LogConfig.MAX_LOG_RECORD rows. An in-memory
 * counter of free slots, seeded from the row count when the helper is built, decides in insertLog
 * whether a row must be evicted first. deleteUpTo and deleteAll return slots to that counter, so
 * rows removed by any other path leave it stale. getAllLogs reads every row back as JSON through
 * UploadUtils.formatMessage. Pairing queryLastId with deleteUpTo lets a caller delete just the
 * rows it read and keep those inserted later.
 */
package com.dianping.codelog.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 管理数据吧
 **/
public class DBHelper extends SQLiteOpenHelper {

    public static final String TAG = "DBHelper";

    public static final String DATABASE_NAME = "codelog.db";
    public static final String LOGS_COLUMN_ID = "id";
    public static final String LOGS_COLUMN_CATEGORY = "category";
    public static final String LOGS_COLUMN_TIME = "time";
    public static final String LOGS_COLUMN_LEVEL = "level";
    public static final String LOGS_COLUMN_LOG = "log";

    private static final String TABLE_NAME = "codelog_table";
    /**
     * DB中现有的数量
     */
    private int mCurrentNumRows;
    /**
     * DB中可用的数量
     */
    private AtomicInteger mLeftRowsNum = null;

    static {
        b.a("989f5f69d1cd097a0a99b54d56399d5d");
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        // queryNumRows opens the database, so on first use onCreate builds the table before the
        // rows are counted; a failed count yields 0.
        mCurrentNumRows = queryNumRows();
        // mLeftRowsNum counts free slots below the cap, so 4990 existing rows give 10 and 6000
        // give 0 rather than a negative number; mCurrentNumRows is not updated after this point.
        mLeftRowsNum = new AtomicInteger(mCurrentNumRows < LogConfig.MAX_LOG_RECORD ? (LogConfig.MAX_LOG_RECORD - mCurrentNumRows) : 0);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table codelog_table " +
                        "(id integer primary key, category text,time integer,level text, log text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards all stored records. The constructor passes version 1, so this
        // runs only if that number is raised.
        db.execSQL("DROP TABLE IF EXISTS codelog_table");
        onCreate(db);
    }

    public boolean insertLog(String level, long millis, String category, String logStr) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("category", category);
        contentValues.put("time", millis);
        contentValues.put("level", level);
        contentValues.put("log", logStr);

        boolean insertSuccess = true;

        // When the table is full, one row is removed first, so the row count stays at the cap and
        // the slot counter is left unchanged. If that removal fails, the new record is dropped and
        // false is returned.
        if (mLeftRowsNum.get() == 0) {
            insertSuccess = findAndDeleteFirstRow();
            if (insertSuccess) {
                // insertOrThrow raises SQLException on failure, and that exception propagates out
                // of insertLog rather than becoming a false result.
                long newID = db.insertOrThrow(TABLE_NAME, null, contentValues);
                insertSuccess = ((newID !=- 1) ? true : false);
                return insertSuccess;
            } else {
                LogLog.e(TAG, "delete success fail.");
                return false;
            }
        } else {
            long newID = db.insertOrThrow(TABLE_NAME, null, contentValues);
            insertSuccess = ((newID !=- 1) ? true : false);
            if (insertSuccess) {
                // Only a successful insert uses up a slot.
                mLeftRowsNum.getAndDecrement();
            }
        }

        return insertSuccess;
    }

    public long getCurrentDBSize() {
        File dbFile = NovaCodeLog.getContext().getDatabasePath(DATABASE_NAME);
        // File.length gives the size of the main database file in bytes, or 0 if the file does not
        // exist yet.
        long totalLength = dbFile.length();
        return totalLength;
    }

    public int queryNumRows() {
        int numRows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        } catch (Exception e) {
            LogLog.e(TAG, "query Num Entries fail.");
            e.printStackTrace();
        }

        return numRows;
    }

    private boolean findAndDeleteFirstRow() {
        boolean deleteSuccess = false;
        SQLiteDatabase db = this.getReadableDatabase();
        int idx = -1;
        // The query reads the whole table, but only the first row it returns is deleted; an empty
        // table leaves deleteSuccess false.
        Cursor res =  db.rawQuery( "select * from codelog_table", null );

        try {
            res.moveToFirst();
            if (res.isAfterLast() == false) {
                idx = res.getInt(res.getColumnIndex(LOGS_COLUMN_ID));

                int dbRet = db.delete(
                        TABLE_NAME,
                        "id = ? ",
                        new String[]{Integer.toString(idx)}
                );
                deleteSuccess = ((dbRet != 0) ? true : false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
        }

        return deleteSuccess;
    }

    public ArrayList<JSONObject> getAllLogs() {
        ArrayList<JSONObject> array_list = new ArrayList<JSONObject>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Every row is held in memory at once, up to the cap. The id column is not carried into
        // the JSON objects.
        Cursor res =  db.rawQuery( "select * from codelog_table", null );
        try {
            res.moveToFirst();

            while(res.isAfterLast() == false){
                String category = res.getString(res.getColumnIndex(LOGS_COLUMN_CATEGORY));
                String level = res.getString(res.getColumnIndex(LOGS_COLUMN_LEVEL));
                String log_str = res.getString(res.getColumnIndex(LOGS_COLUMN_LOG));
                long time = res.getLong(res.getColumnIndex(LOGS_COLUMN_TIME));

                array_list.add(
                        UploadUtils.formatMessage(
                                level,
                                time,
                                category,
                                log_str
                        )
                );

                res.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
        }

        return array_list;
    }

    /**
     * The id of the newest row, 0 for an empty table.
     */
    public long queryLastId() {
        return DatabaseUtils.longForQuery(this.getReadableDatabase(), "select ifnull(max(id), 0) from codelog_table", null);
    }

    /**
     * Deletes the rows up to lastId; rows added after it stay, and their slots stay taken.
     */
    public void deleteUpTo(long lastId) {
        int deleted = this.getReadableDatabase().delete(TABLE_NAME, "id <= ?", new String[]{Long.toString(lastId)});
        // Each deleted row frees one slot. For example, with ids 1 to 130 and lastId 120, rows 1
        // to 120 are removed and the counter grows by 120, while rows 121 to 130 stay and keep
        // their slots.
        mLeftRowsNum.addAndGet(deleted);
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(
                TABLE_NAME,
                null,
                null
        );
        // the table is empty again, so all rows are available
        mLeftRowsNum.set(LogConfig.MAX_LOG_RECORD);
    }
}
