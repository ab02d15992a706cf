/*
 * Records log messages as rows in a SQLite database through DBHelper and uploads them as a JSON
 * array. i() and e() both filter the message and insert it with the current time; e() first
 * formats it as JSON and posts it immediately. uploadLog() runs on a three-thread pool: it
 * captures the newest row id, posts every stored row, and on success deletes rows up to that id.
 * The singleton is built lazily through a holder class and needs NovaCodeLog's context at that
 * moment.
 */
package com.dianping.codelog.Appender;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Utils.ConfigChecker;
import com.dianping.codelog.Utils.DBHelper;
import com.dianping.codelog.Utils.LogLog;
import com.dianping.codelog.Utils.UploadListener;
import com.dianping.codelog.Utils.UploadUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SqliteAppender implements Appender {

    static {
        b.a("207e4acf233548528e2f4abb56438ec6");
    }

    private ExecutorService mPool;
    private DBHelper mDBHelper;
    private static SqliteAppender instance;

    private SqliteAppender() {
        mPool = Executors.newFixedThreadPool(3);
        mDBHelper = new DBHelper(NovaCodeLog.getContext());
    }

    public static SqliteAppender getInstance() {
        if (instance == null) {
            instance = InstanceHolder.singleton;
        }
        return instance;
    }

    /**
     * Nothing to prepare, because the database helper is created in the constructor.
     */
    @Override
    public void open() {

    }

    @Override
    public void i(String category, String customTag, String msg) {
        // The insert runs synchronously on the caller's thread.
        msg = UploadUtils.filterLog(msg);
        long time = System.currentTimeMillis();
        mDBHelper.insertLog(category, time, customTag, msg);
    }

    @Override
    public void e(String category, String customTag, String msg) {
        msg = UploadUtils.filterLog(msg);
        long time = System.currentTimeMillis();

        // The same timestamp goes into the immediate post and the stored row. The first argument
        // to postLogImmediately is true only when the category equals ConfigChecker.getErrorTag(),
        // ignoring case.
        JSONObject log = UploadUtils.formatMessage(category, time, customTag, msg);
        // 上報log
        UploadUtils.postLogImmediately(ConfigChecker.getErrorTag().equalsIgnoreCase(category), log, null);
        // The row is inserted after the post call returns, whatever its outcome.
        mDBHelper.insertLog(category, time, customTag, msg);
    }

    /**
     * 上报log，要求上报这个manager，调用该函数上报log，
     */
    public synchronized void uploadLog() {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Building and posting run on the pool, off the caller's thread. On success the
                // rows up to the newest one seen before the read are deleted; later rows stay.
                final long lastId = mDBHelper.queryLastId();
                UploadUtils.postLog(SqliteAppender.this.getLog(), new UploadListener() {
                    @Override
                    public void onSuccess() {
                        mDBHelper.deleteUpTo(lastId);
                    }

                    @Override
                    public void onFail() {
                        LogLog.e("DBHelper", "upload log fail.");
                    }
                });
            }

        });

    }

    /**
     * Joins rows with commas inside brackets, skipping null entries. For example, [A, null] gives
     * "A," and then the trailing comma is stripped, so the result is "[A]". No rows give "[]".
     */
    private String getLog() {
        ArrayList<JSONObject> alllog = mDBHelper.getAllLogs();
        String str = "";
        for (int i = 0; i < alllog.size(); i++) {
            JSONObject ob = alllog.get(i);
            if (i == alllog.size() - 1) {
                str += ob == null ? "" : ob.toString();
            } else {
                str += ob == null ? "" : ob.toString() + ",";
            }
        }
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        str = "[" + str + "]";
        return str;
    }

    private static final class InstanceHolder {
        static final SqliteAppender singleton = new SqliteAppender();
    }
}
