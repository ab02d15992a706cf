package com.sankuai.xm.imui.controller.db;

import android.content.Context;

import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.db.DBCallback;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.systemdb.SysDBDatabase;
import com.sankuai.xm.base.systemdb.SysDBSQLiteOpenHelper;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.controller.group.bean.GroupListItem;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

/**
 * The IM UI's own database of the signed-in user (imui_UID.db: the group messages that name the
 * user, the group list, the groups' permissions). Its work runs one task at a time on the SDK's queue 15, where
 * getConnection gives the open database of the user signed in now.
 */
public class PersonalDBProxy implements DBCallback {
    private static final int QUEUE = 15;
    private static final PersonalDBProxy INSTANCE = new PersonalDBProxy();

    private DBConnection connection;
    private String path;

    public static PersonalDBProxy getInstance() {
        return INSTANCE;
    }

    /** Runs the task on the database's queue; a task that fails tells the callback (if any). */
    public void execute(final Runnable task, final Callback2 callback) {
        ThreadPoolScheduler.getInstance().runOnQueueThread(QUEUE, new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    if (callback != null) {
                        callback.onFailure(10019, String.valueOf(e));
                    }
                }
            }
        });
    }

    /** The signed-in user's database, opened (and its tables made) on first use. */
    public synchronized DBConnection getConnection() {
        Context context = IMUIManager.getInstance().getContext();
        String name = "imui_" + IMClient.getInstance().getUid() + ".db";
        String current = context.getDatabasePath(name).getPath();
        if (connection == null || !current.equals(path) || !connection.isOpen()) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (RuntimeException e) {
                    // the user's earlier database is let go either way
                }
            }
            new SysDBSQLiteOpenHelper(null, context, name, 1, this, null).getWritableDatabase().close();
            connection = new SysDBDatabase().open(name, current);
            path = current;
        }
        return connection;
    }

    /** The connection stays open for the user's next task. */
    public void releaseConnection(DBConnection connection) {
    }

    @Override
    public void onCreate(DBConnection connection) {
        TinyORM.getInstance().createTable(connection, AtMeInfo.class);
        TinyORM.getInstance().createTable(connection, GroupListItem.class);
        TinyORM.getInstance().createTable(connection, com.sankuai.xm.imui.controller.group.bean.GroupPermit.class);
    }

    @Override
    public void onUpgrade(DBConnection connection, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(DBConnection connection, int oldVersion, int newVersion) {
    }
}
