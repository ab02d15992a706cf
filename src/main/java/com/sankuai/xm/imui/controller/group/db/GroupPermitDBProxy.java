/*
 * Writes and deletes group permit rows on the personal database's executor and reports a result
 * code to the callback through the inherited dispatchResult. addOrUpdate upserts a whole list
 * inside one transaction, then releases its connection and reports in the finally block whether or
 * not it failed. deleteByGid removes every row for one group id. Both methods hand the callback to
 * dbProxy.execute as well as capturing it in the task.
 */
package com.sankuai.xm.imui.controller.group.db;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;
import com.sankuai.xm.imui.controller.group.bean.GroupPermit;
import com.sankuai.xm.monitor.statistics.ErrorReporter;

import java.util.List;

public class GroupPermitDBProxy extends com.sankuai.xm.imui.controller.group.db.DBCallbackHelper {

    static {
        PaladinResources.record("98a982b273de8fef2434faede8f3a6ce");
    }

    private PersonalDBProxy dbProxy;

    public GroupPermitDBProxy(PersonalDBProxy dbProxy) {
        this.dbProxy = dbProxy;
    }

    public void addOrUpdate(final List<GroupPermit> permits, final Callback2<Void> callback) {
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                // Starts at the failure code 10019 and becomes 0 only after the loop and
                // endTransaction both finish, so any exception leaves the failure code for the
                // finally block.
                int code = 10019;
                DBConnection connection = dbProxy.getConnection();
                boolean inTransaction = false;
                try {
                    connection.beginTransaction();
                    // Set only after beginTransaction succeeds and cleared just before the normal
                    // endTransaction, so the catch ends the transaction only while it is still
                    // open, and never twice.
                    inTransaction = true;
                    for (GroupPermit permit : permits) {
                        TinyORM.getInstance().insertOrUpdate(connection, permit);
                    }
                    inTransaction = false;
                    connection.endTransaction();
                    code = 0;
                } catch (Exception e) {
                    ErrorReporter.logException("imui", "GPermitDBProxy::addOrUpdate", e);
                    if (inTransaction) {
                        try {
                            connection.endTransaction();
                        } catch (Exception ignored) {
                        }
                    }
                } finally {
                    dbProxy.releaseConnection(connection);
                    // Runs on success and failure alike; an empty list still opens and ends a
                    // transaction and reports 0.
                    dispatchResult(callback, null, code, "addOrUpdate");
                }
            }
        }, callback);
    }

    public void deleteByGid(final long gid, final Callback2<Void> callback) {
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dbProxy.getConnection().delete("group_permit", "gid=?", new String[]{String.valueOf(gid)});
                } catch (Throwable e) {
                    dispatchResult(callback, null, 10019, "addOrUpdate");
                    // After reporting 10019 the throwable is rethrown, so the success report below
                    // is skipped and the error reaches the executor.
                    throw e;
                }
                dispatchResult(callback, null, 0, "addOrUpdate");
            }
        }, callback);
    }
}
