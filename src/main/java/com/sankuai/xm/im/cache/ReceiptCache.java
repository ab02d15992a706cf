/*
 * Keeps an in-memory map of message receipts, keyed by message UUID and mirroring the receipt_info
 * table, which is read lazily from the database. Each write goes to the database on the DB proxy's
 * queue first, and the map changes only after that write succeeds. An update that touches no row
 * falls back to an insert. A private lock guards the map, and a volatile loaded flag lets callers
 * skip the load once it is done; clear resets both so the next access reads the table again.
 */
package com.sankuai.xm.im.cache;

import android.database.Cursor;

import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.db.DBException;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.base.tinyorm.ValueHolder;
import com.sankuai.xm.im.cache.bean.DBReceipt;
import com.sankuai.xm.im.util.IMLog;

import java.util.HashMap;

public class ReceiptCache {

    private final Object lock;

    private HashMap<String, DBReceipt> receipts;

    /**
     * Volatile so a load finished on the queue thread is seen by callers that read the flag
     * without taking the lock.
     */
    private volatile boolean loaded;

    private DBProxy dbProxy;

    static {
        com.meituan.android.paladin.b.a("0229131df315b1a9afe648db8306f741");
    }

    ReceiptCache(DBProxy dbProxy) {
        this.dbProxy = dbProxy;
        this.receipts = new HashMap<>();
        lock = new Object();
        loaded = false;
    }

    public void clear() {
        synchronized (lock) {
            receipts.clear();
        }
        loaded = false;
    }

    /**
     * Loads all receipts from the database on the DB queue if they are not loaded yet.
     */
    public boolean ensureLoaded() {
        if (loaded) {
            return true;
        }

        // The flag is checked again inside the task because an earlier queued task may already
        // have loaded the table.
        dbProxy.runOnQueue(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    loadFromDb();
                }
            }
        }, true, null);

        // This reads the flag as it stands once runOnQueue returns, so it stays false when the
        // connection was null.
        return loaded;
    }

    public void updateReceipt(final DBReceipt receipt, final String[] fields, final Callback2<DBReceipt> callback) {
        // Loading first means the receipt written below is merged into a map that already reflects
        // the table.
        ensureLoaded();

        dbProxy.postOnQueue(new Runnable() {
            @Override
            public void run() {
                updateOnQueue(receipt, fields, callback);
            }
        }, callback);
    }

    private void insertReceipt(DBReceipt receipt, Callback2<DBReceipt> callback) {
        DBConnection connection = dbProxy.getDatabase();
        long rowId = TinyORM.getInstance().insert(connection, receipt);
        if (callback != null) {
            // An insert result of -1 means failure; the callback is told before the map is
            // updated.
            if (rowId != -1) {
                callback.onSuccess(receipt);
            } else {
                callback.onFailure(10019, "添加回执消息详情失败");
            }
        }
        synchronized (lock) {
            if (rowId != -1) {
                receipts.put(receipt.getMsgUuid(), receipt);
            }
        }
    }

    private void updateOnQueue(DBReceipt receipt, String[] fields, Callback2<DBReceipt> callback) {
        DBConnection connection = dbProxy.getDatabase();
        ValueHolder<Object> holder = new ValueHolder<>();
        // The holder receives the stored row object, which is what the map keeps, while the
        // callback gets the caller's receipt.
        long rowId = TinyORM.getInstance().update(connection, receipt, fields, holder);
        // A row id of zero or below means nothing matched, so the receipt is inserted as a new
        // row.
        if (rowId > 0) {
            DBReceipt dbReceipt = (DBReceipt) holder.getValue();
            if (dbReceipt != null) {
                synchronized (lock) {
                    receipts.put(receipt.getMsgUuid(), dbReceipt);
                }
            }
            if (callback != null) {
                callback.onSuccess(receipt);
            }
        } else {
            // Nothing was updated, so the receipt is inserted instead
            insertReceipt(receipt, callback);
        }
    }

    private void loadFromDb() {
        Cursor cursor = null;
        try {
            DBConnection connection = dbProxy.getDatabase();
            if (connection == null) {
                return;
            }
            String whereClause = null;
            String[] whereArgs = null;

            cursor = connection.query("receipt_info", null, whereClause, whereArgs, null, null, null, null);
            if (cursor != null) {
                // The map is emptied before reading, so entries for rows that are no longer in the
                // table do not remain.
                synchronized (lock) {
                    receipts.clear();
                }
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    // Nulling the cursor stops the finally block from closing it a second time; an
                    // empty table still counts as loaded.
                    cursor = null;
                    loaded = true;
                    return;
                }
                while (cursor.moveToNext()) {
                    DBReceipt receipt = TinyORM.getInstance().parse(DBReceipt.class, cursor);
                    if (receipt != null) {
                        synchronized (lock) {
                            receipts.put(receipt.getMsgUuid(), receipt);
                        }
                    }
                }

                loaded = true;
            }
        } catch (Exception e) {
            IMLog.printException(e, "ReceiptDBProxy::loadOnQueue = > exception");
            dbProxy.reportException("ReceiptDBProxy.loadOnQueue", e.toString());
            // Failures are logged, reported through the proxy and rethrown, and loaded stays false
            // so a later call retries.
            throw new DBException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
