/*
 * Stores analytics events in one "event" table and reads them back in id order. Writes (insert and
 * both delete methods) hold a per-instance lock so they run one at a time, while query and count
 * read without it. Each method catches its own errors: insert drops the row, query and count fall
 * back to what they have or to 0, and the deletes report false.
 */
package com.meituan.android.common.analyse.mtanalyse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库基本操作
 */
class DbController {

    public final static String TABLENAME = "event";
    /**
     * Selection for paging forward by id: with condition {"10"} and limit 50, query returns at
     * most 50 rows whose _id is 11 or more.
     */
    public final static String WHERE = "_id > ?";

    private SQLiteOpenHelper sqLiteOpenHelper;
    /**
     * Guards writes only, and it belongs to this instance, so two controllers over the same helper
     * do not exclude each other.
     */
    private Object mLockObj = new Object();

    public DbController(SQLiteOpenHelper sqLiteOpenHelper) {
        this.sqLiteOpenHelper = sqLiteOpenHelper;
    }

    /**
     * 插入一条记录
     * @param event 记录
     */
    public void insert(Event event) {
        try {
            synchronized (mLockObj) {
                SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // Keys are lowercase while the table declares NM, TM, VAL and LOC; SQLite column
                // names ignore case, so they match.
                values.put("nm", event.getNm());
                values.put("tm", event.getTm());
                values.put("val", event.getVal());
                values.put("loc", event.getLoc());
                // SQLite assigns the auto-increment _id; the returned row id, or -1 on failure, is
                // discarded.
                database.insert(TABLENAME, null, values);
            }
        } catch (Exception e){

        }
    }

    /**
     *
     * @param selection 条件
     * @param condition 条件参数
     * @param limit 上限
     * @return events 事件列表
     */
    public List<Event> query(String selection, String[] condition, int limit) {
        List<Event> events = new ArrayList<Event>();
        Cursor c = null;
        try {
            SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
            // Null columns means every column in table order (_id, NM, LOC, VAL, TM), which the
            // positional reads below rely on; rows come sorted by ascending _id, capped at limit.
            c = database.query(TABLENAME, null, selection, condition, null, null, "_id", String.valueOf(limit));
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                do {
                    // Each null cell becomes a null field rather than 0 or an empty string.
                    events.add(new Event(c.isNull(0) ? null : c.getLong(0), c.isNull(1) ? null : c.getString(1),
                            c.isNull(2) ? null : c.getString(2), c.isNull(3) ? null : c.getString(3), c.isNull(4) ? null : c.getInt(4)));
                } while (c.moveToNext());
            }
        } catch (Throwable e) {
        } finally {
            if(c != null){
                c.close();
            }
        }

        // If reading fails part way, the events collected so far are still returned; the list is
        // never null.
        return events;
    }

    /**
     * 获取数据库总条数
     * @return 总条数，出错时为0
     */
    public int count() {
        Cursor cur = null;
        int count = 0;
        try{
            SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
            // COUNT yields exactly one row, so the total is its first column.
            cur = database.rawQuery("SELECT COUNT(0) FROM "+TABLENAME, null);
            if(cur != null && cur.getCount() != 0){
                cur.moveToFirst();
                count = cur.getInt(0);
            }
        }catch (Exception e){
        }finally {
            if(cur != null){
                cur.close();
            }
        }
        return count;
    }

    /**
     * 事务删除记录
     * @param events 记录
     * @return true:二级缓存主动删除数据库
     */
    public boolean delete(List<Event> events) {
        boolean result = false;
        SQLiteDatabase db = null;
        synchronized (mLockObj) {
            try {
                db = sqLiteOpenHelper.getWritableDatabase();
                // All deletes share one transaction: if any throws, setTransactionSuccessful is
                // skipped and endTransaction rolls every one back.
                db.beginTransaction();
                // An empty list deletes nothing and still returns true.
                for(Event everyEvent : events){
                    db.delete(TABLENAME, "_id=?", new String[]{String.valueOf(everyEvent.getId())});
                }
                db.setTransactionSuccessful();
                result = true;
            }catch (Exception e){
                result = false;
            }finally{
                try{
                    if(db != null)
                    db.endTransaction();
                }catch (Exception e){
                    // A failure while ending the transaction also reports false, even after result
                    // was set to true.
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * 事务删除记录
     * @param ids ids
     * @return true:二级缓存主动删除数据库
     */
    public boolean deleteById(List<Long> ids) {
        boolean result = false;
        SQLiteDatabase db = null;
        synchronized (mLockObj) {
            try {
                db = sqLiteOpenHelper.getWritableDatabase();
                db.beginTransaction();
                for(Long everyId : ids){
                    // A null id becomes the text "null", which matches no row.
                    db.delete(TABLENAME, "_id=?", new String[]{String.valueOf(everyId)});
                }
                db.setTransactionSuccessful();
                result = true;
            }catch (Exception e){
                result = false;
            }finally{
                try{
                    if(db != null)
                        db.endTransaction();
                }catch (Exception e){
                    result = false;
                }
            }
        }

        return result;
    }
}
