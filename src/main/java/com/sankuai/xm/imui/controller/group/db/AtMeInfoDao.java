/*
 * Stores, queries and deletes rows of the at_me_info table for AtMeInfo entries through a
 * PersonalDBProxy. Each insert, delete and query is wrapped in a Runnable handed to the proxy's
 * execute, and the connection is fetched inside that Runnable. Writes pass no callback. The two
 * queries map cursor rows to AtMeInfo with TinyORM and hand the result to the callback's
 * onSuccess. deleteExpired skips the proxy's execute and schedules its delete on
 * ThreadPoolScheduler after a delay.
 */
package com.sankuai.xm.imui.controller.group.db;

import android.database.Cursor;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.base.tinyorm.ValueHolder;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.monitor.statistics.ErrorReporter;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * 被@消息数据库dao
 */
public class AtMeInfoDao {

    /**
     * Shared by every method, both to submit work and to obtain the connection used inside it.
     */
    private PersonalDBProxy dbProxy;

    static {
        PaladinResources.register("329e1acf80263b4db327dcde84188b80");
    }

    public AtMeInfoDao(PersonalDBProxy proxy) {
        this.dbProxy = proxy;
    }

    //保存数据
    public void save(AtMeInfo atMeInfo) {
        // A null entity returns at once and schedules nothing.
        if (atMeInfo == null) {
            return;
        }
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                DBConnection dbConn = dbProxy.getConnection();
                TinyORM.getInstance().insert(dbConn, atMeInfo);
            }
        }, null);
    }

    //删除数据
    public void deleteByUuid(String uuid) {
        // A null uuid returns before anything is scheduled.
        if (uuid == null) {
            return;
        }
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                DBConnection dbConn = dbProxy.getConnection();
                dbConn.delete("at_me_info", "uuid=?", new String[]{uuid});
            }
        }, null);
    }

    /**
     * 删除指定gid下的所有信息
     * @param gid
     */
    public void deleteByGid(final long gid) {
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                DBConnection dbConn = dbProxy.getConnection();
                // The gid is bound as its decimal string, so 42 becomes "42".
                dbConn.delete("at_me_info", "gid=?", new String[]{String.valueOf(gid)});
            }
        }, null);
    }

    /**
     * 查询指定gid下的所有消息
     * @param gid
     * @param callback
     */
    public void queryByGid(final long gid, final Callback2<List<AtMeInfo>> callback) {
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                ValueHolder<List<AtMeInfo>> retVal = new ValueHolder<>();
                DBConnection dbConn = dbProxy.getConnection();
                Cursor cursor = null;
                try {
                    // Selects all columns of matching rows with no grouping or ordering.
                    cursor = dbConn.query("at_me_info",
                            null, "gid = ?", new String[]{"" + gid}, null, null, null);
                    // The holder is set only when at least one row exists, so an empty result
                    // leaves it unset rather than holding an empty list.
                    if (cursor != null && cursor.getCount() > 0) {
                        List<AtMeInfo> atMeInfoList = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            atMeInfoList.add(TinyORM.getInstance().parse(AtMeInfo.class, cursor));
                        }
                        // The list is stored only after the loop finishes, so a parse failure
                        // partway through leaves the holder unset.
                        retVal.setValue(atMeInfoList);
                    }
                } catch (Exception e) {
                    // Exceptions are reported and swallowed, so the caller never sees onFailure
                    // from this path.
                    ErrorReporter.report("imui", "AtMeInfoDBProxy::query", e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // This runs in finally, so onSuccess fires even after an exception, with
                    // whatever value the holder has.
                    if (callback != null) {
                        callback.onSuccess(retVal.getValue());
                    }
                }
            }
        }, callback);
    }

    /**
     * 查询所有的@消息
      * @param callback
     */
    public void queryAll(final Callback2<List<AtMeInfo>> callback) {
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                ValueHolder<List<AtMeInfo>> retVal = new ValueHolder<>();
                DBConnection dbConn = dbProxy.getConnection();
                Cursor cursor = null;
                try {
                    cursor = dbConn.query("at_me_info",
                            null, null, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        List<AtMeInfo> atMeInfoList = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            atMeInfoList.add(TinyORM.getInstance().parse(AtMeInfo.class, cursor));
                        }
                        retVal.setValue(atMeInfoList);
                    }
                } catch (Exception e) {
                    ErrorReporter.report("imui", "AtMeInfoDBProxy::queryAll", e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (callback != null) {
                        callback.onSuccess(retVal.getValue());
                    }
                }
            }
        }, callback);
    }

    /**
     * 延迟后删除过期的数据
     * @param delayMills delay milliseconds
     * @param expireMills expire milliseconds
     */
    public void deleteExpired(long delayMills, long expireMills) {
        // delayMills is the wait before the task runs.
        ThreadPoolScheduler.getInstance().schedule(15, new Runnable() {
            @Override
            public void run() {
                // The cutoff is computed when the task runs, not when it is scheduled. For
                // example, with a current time of 1,000,000 and expireMills of 600,000, rows with
                // time_stamp at or below 400,000 are deleted.
                long expireTime = System.currentTimeMillis() - expireMills;
                DBConnection conn = dbProxy.getConnection();
                conn.delete("at_me_info", "time_stamp<=?",
                        new String[]{String.valueOf(expireTime)});
            }
        }, delayMills);
    }
}
