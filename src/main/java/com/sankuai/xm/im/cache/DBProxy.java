package com.sankuai.xm.im.cache;

import android.content.Context;

import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.db.DBCallback;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.systemdb.SysDBDatabase;
import com.sankuai.xm.base.systemdb.SysDBSQLiteOpenHelper;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.bean.DBReceipt;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.concurrent.CountDownLatch;

/**
 * The IM core's store as the receipt side sees it: the signed-in user's messages (the SDK's
 * message tables) and the read receipts of the messages it sent (im_receipt_UID.db). Its work runs
 * one task at a time on the SDK's queue 16.
 */
public class DBProxy implements DBCallback {
    private static final int QUEUE = 16;
    private static final DBProxy INSTANCE = new DBProxy();

    private final MessageDBProxy messageDBProxy = new MessageDBProxy();
    private ReceiptCache receiptCache;
    private DBConnection connection;
    private String path;

    public static DBProxy getInstance() {
        return INSTANCE;
    }

    public MessageDBProxy getMessageDBProxy() {
        return messageDBProxy;
    }

    public synchronized ReceiptCache getReceiptDBProxy() {
        if (receiptCache == null) {
            receiptCache = new ReceiptCache(this);
        }
        return receiptCache;
    }

    /** Runs the task on the queue; when wait, returns only once it ran. A task that fails tells the callback. */
    public void runOnQueue(final Runnable task, boolean wait, final Callback2 callback) {
        final CountDownLatch done = new CountDownLatch(1);
        ThreadPoolScheduler.getInstance().runOnQueueThread(QUEUE, new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    IMLog.error("DBProxy::runOnQueue => " + e);
                    if (callback != null) {
                        callback.onFailure(10019, String.valueOf(e));
                    }
                } finally {
                    done.countDown();
                }
            }
        });
        if (wait) {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void postOnQueue(Runnable task, Callback2 callback) {
        runOnQueue(task, false, callback);
    }

    /** The signed-in user's receipt database, opened (and its table made) on first use; null before sign-in. */
    public synchronized DBConnection getDatabase() {
        long uid = IMClient.getInstance().getUid();
        Context context = uid == 0 ? null : IMClient.getInstance().getContext();
        if (context == null) {
            return null;
        }
        String name = "im_receipt_" + uid + ".db";
        String current = context.getDatabasePath(name).getPath();
        if (connection == null || !current.equals(path) || !connection.isOpen()) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (RuntimeException e) {
                    // the earlier user's database is let go either way
                }
            }
            new SysDBSQLiteOpenHelper(null, context, name, 1, this, null).getWritableDatabase().close();
            connection = new SysDBDatabase().open(name, current);
            path = current;
            if (receiptCache != null) {
                receiptCache.clear();
            }
        }
        return connection;
    }

    public void reportException(String where, String what) {
        IMLog.error("DBProxy::" + where + " => " + what);
    }

    @Override
    public void onCreate(DBConnection connection) {
        TinyORM.getInstance().createTable(connection, DBReceipt.class);
    }

    @Override
    public void onUpgrade(DBConnection connection, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(DBConnection connection, int oldVersion, int newVersion) {
    }

    /** The messages of chats with users (category 1) and groups (2), as the SDK keeps them. */
    public static class MessageDBProxy {
        /** The kept message of the chat kind with the uuid, or null. */
        public MsgInfo getMessage(int category, String msgUuid, boolean fromDb) {
            DBService db = DBService.getInstance();
            if (category == 2) {
                return db.getGrpMsgTable() == null ? null : db.getGrpMsgTable().getGrpMsg(msgUuid);
            }
            return db.getMsgTable() == null ? null : db.getMsgTable().getMsg(msgUuid);
        }

        /** Keeps the message as it is now; the kept message, or null when it could not be kept. */
        public MsgInfo updateMessage(MsgInfo message) {
            DBService db = DBService.getInstance();
            int res;
            if (message.category == 2) {
                res = db.getGrpMsgTable() == null ? -1 : db.getGrpMsgTable().addGrpMsg(message);
            } else {
                res = db.getMsgTable() == null ? -1 : db.getMsgTable().addMsg(message);
            }
            return res < 0 ? null : message;
        }
    }
}
