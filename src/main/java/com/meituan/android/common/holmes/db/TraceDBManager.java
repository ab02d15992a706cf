/*
 * Singleton front for the trace database: it owns the DBHandler, forwards inserts and queries to
 * it, and turns results into JSON inside a Data record of type "trace". When an OnTraceListener is
 * set, fetchTrace stores the parameters in taskMap under a new id, asks the listener to tag it,
 * and runs the query when notifyTask later gets that id. The public String fetchTrace overloads
 * block for up to TASK_TIME_OUT milliseconds for that answer, then query directly. Until init
 * runs, queries give null or 0 and inserts are dropped.
 */
package com.meituan.android.common.holmes.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.util.GsonUtil;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TraceDBManager {
    private Context context; // this holds application(not activity) context
    /**
     * Created in init; each forwarding method checks it and returns null, 0 or nothing while it is
     * missing.
     */
    private DBHandler dbHandler;
    // data needed to fetch trace
    @TASKTYPE
    private static final int FETCH_TYPE_METHOD_NUMBER = 0;
    @TASKTYPE
    private static final int FETCH_TYPE_TIME_AND_SIZE = 1;

    @IntDef({FETCH_TYPE_METHOD_NUMBER,
            FETCH_TYPE_TIME_AND_SIZE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TASKTYPE {
    }

    /**
     * Parameters kept for a deferred query. FETCH_TYPE_METHOD_NUMBER uses methodNumber, size and
     * queryDirection; FETCH_TYPE_TIME_AND_SIZE uses startTime and size.
     */
    private static class QueryParam {
        public int taskType;
        public String methodNumber;
        public int size;
        public int queryDirection;
        public long startTime;
        public long threadId;
        public String threadName;
        public OnTraceTaskListener onTraceTaskListener;
    }


    // support query forward or backward based on a specified log
    @IntDef({QUERY_DIRECTION_BACKWARD,
            QUERY_DIRECTION_FORWARD,
            QUERY_DIRECTION_BOTH_SIDE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DIRECTION {
    }

    public static final int QUERY_DIRECTION_BACKWARD = 0;
    public static final int QUERY_DIRECTION_FORWARD = 1;
    public static final int QUERY_DIRECTION_BOTH_SIDE = 2;

    private OnTraceListener onTraceListener;
    /**
     * Task type codes for OnTraceListener.setTaskTag; this class sends only TASK_TYPE_QUERY.
     */
    public static final int TASK_TYPE_DEFAULT = 1;
    public static final int TASK_TYPE_APP_CRASH = 2;
    public static final int TASK_TYPE_QUERY = 3;
    public static final int TASK_TYPE_LOG = 4;

    // if no feedback comes in 0.8s, query directly
    public static final int TASK_TIME_OUT = 800;

    /**
     * Id of the last scheduled query. It wraps so ids run 1..501: after 500 comes 501, then the
     * reset gives 1. A new task with a reused id replaces the older entry in taskMap.
     */
    private int taskId = 0;
    // query task need be record in a place
    private SparseArray<QueryParam> taskMap = new SparseArray<>();

    static {
        PaladinResources.register("88ee85d9f8a9d102497cbd43e6ef2134");
    }

    public static TraceDBManager getInstance() {
        return TraceDBManager.SubHolder.INSTANCE;
    }

    private static final class SubHolder {
        private static final TraceDBManager INSTANCE = new TraceDBManager();
    }

    /**
     * Only the first call takes effect; later calls keep the earlier listener and handler.
     */
    public void init(Context context, OnTraceListener listener) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.onTraceListener = listener;

        if (dbHandler == null) {
            dbHandler = new DBHandler(context);
        }
    }

    public String getDbPath() {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.getDbPath();
    }

    public int getTraceLogCount() {
        if (dbHandler == null) {
            return 0;
        }
        return dbHandler.count();
    }

    private List<TraceLog> query(int limit) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.query(limit);
    }

    private List<TraceLog> query(String methodNumber, int size, @DIRECTION int queryDirection) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.query(methodNumber, size, queryDirection);
    }

    private List<TraceLog> query(long startTime, int size) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.query(startTime, size);
    }

    /**
     * 查询指定条件的异常堆栈序列
     *
     * @param methodNumber   方法在序列出现位置（前、中、后）的定位点
     * @param size           序列展示的数目
     * @param queryDirection 序列的前后分布
     * @param processId      进程id
     */
    @Nullable
    public List<List<TraceLog>> queryTraceLog(@NonNull String methodNumber, int size, @TraceDBManager.DIRECTION int queryDirection, int processId) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.queryTraceLog(methodNumber, size, queryDirection, processId);
    }

    @Nullable
    private List<TraceLog> queryTraceLogByProcessId(int processId, int size) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.queryTraceLogByProcessId(processId, size);
    }

    public void insert(Collection<TraceLog> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (dbHandler == null) {
            return;
        }
        dbHandler.insert(list);
    }

    public void insert(TraceLog log) {
        if (log == null) {
            return;
        }
        if (dbHandler == null) {
            return;
        }
        dbHandler.insert(log);
    }

    // if no callback pass, return a default number
    public int getMaxMethodCount() {
        // Any value of zero or less from the listener is treated the same as having no listener.
        if (onTraceListener != null && onTraceListener.getMaxMethodCount() > 0) {
            return onTraceListener.getMaxMethodCount();
        }
        return -1;
    }

    public void onError(Throwable t, boolean isError) {
        if (onTraceListener != null) {
            onTraceListener.onError(t, isError);
        }
    }

    /**
     * 处理上个进程的数据库
     *
     * @param pid 上个进程的pid
     * @return 上个进程的log列表
     */
    public List<TraceLog> fetchOldProcessTrace(Context context, int pid, int size) {
        // With no handler open, the file is read directly in read-only mode; with a handler, the
        // query goes through it.
        if (dbHandler == null) {
            //数据库还没有打开, 只读打开数据库文件并获取数据
            if (context == null) {
                return null;
            }
            File dbFile = context.getDatabasePath(DBHelper.DATABASE_NAME);
            if (!dbFile.exists()) {
                return null;
            }
            SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                if (database == null) {
                    return null;
                }
                StringBuilder hql = new StringBuilder();
                // Takes the newest rows of that process by seq, capped at 2000: size 5000 gives
                // limit 2000 and size 50 gives 50. The result is then reversed so it reads oldest
                // first.
                hql.append("select * from ").append(DBHelper.TABLE_NAME)
                        .append(" where ")
                        .append(DBHelper.COLUMN_PROCESS_ID).append(" = ").append(pid)
                        .append(" order by ").append(DBHelper.COLUMN_SEQ).append(" desc")
                        .append(" limit ").append(size >= 2000 ? 2000 : size);
                List<TraceLog> result = DBHandler.queryAndPack(database.rawQuery(hql.toString(), null));

                if (result != null) {
                    Collections.reverse(result); // reverse for order
                }
                return result;
            } catch (Exception e) {
                return null;
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        } else {
            return queryTraceLogByProcessId(pid, size);
        }
    }

    /**
     * 根据方法密文+size+方向（前定位、后、前后都有）拿数据库数据
     *
     * @param methodNumber   方法id
     * @param size           个数
     * @param queryDirection 方向
     * @return json后的TraceLog数据
     */
    @Nullable
    public String fetchTrace(@NonNull String methodNumber, int size, @DIRECTION int queryDirection) {
        // A one-element array lets the anonymous listener hand back its result, and the latch
        // wakes the caller once onComplete runs.
        final String[] methodOrder = {null};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        fetchTrace(methodNumber, size, queryDirection, new OnTraceTaskListener() {
            @Override
            public void onComplete(String data) {
                methodOrder[0] = data;
                countDownLatch.countDown();
            }
        });
        try {
            // An interrupt ends the wait early and is then treated like a timeout if the latch is
            // still up.
            countDownLatch.await(TASK_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }

        // A count still at 1 means onComplete never ran, for example because notifyTask did not
        // arrive within 800 ms. The query then runs here on the caller's thread.
        if (countDownLatch.getCount() > 0) {
            // timeout
            methodOrder[0] = toJson(query(methodNumber, size, queryDirection));
        }
        return methodOrder[0];
    }

    /**
     * 根据size+开始时间拿数据库数据
     *
     * @param startTime   开始时间
     * @param size        个数
     * @return json后的TraceLog数据
     */
    @Nullable
    public String fetchTrace(long startTime, int size) {
        final String[] threadOrder = {null};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        fetchTrace(startTime, size, new OnTraceTaskListener() {
            @Override
            public void onComplete(String data) {
                threadOrder[0] = data;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(TASK_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }

        if (countDownLatch.getCount() > 0) {
            // timeout
            List<TraceLog> threadTraceLog = query(startTime, size);
            if (threadTraceLog != null) {
                // Rows come back newest first, so they are reversed before conversion, as in the
                // other paths for this query type.
                Collections.reverse(threadTraceLog);
                threadOrder[0] = toJson(threadTraceLog);
            }
        }
        return threadOrder[0];
    }

    // callback to respond query
    private void fetchTrace(@NonNull String methodNumber, int size, @DIRECTION final int queryDirection, OnTraceTaskListener listener) {
        // Holding the manager's lock keeps taskId and taskMap changes ordered with notifyTask. An
        // empty methodNumber or a non-positive size leaves the field at null or 0.
        synchronized (this) {
            QueryParam param = new QueryParam();
            param.taskType = FETCH_TYPE_METHOD_NUMBER;
            if (!TextUtils.isEmpty(methodNumber)) {
                param.methodNumber = methodNumber;
            }
            if (size > 0) {
                param.size = size;
            }
            param.queryDirection = queryDirection;
            param.onTraceTaskListener = listener;
            fetchTrace(param, listener);
        }
    }

    private void fetchTrace(long startTime, int size, OnTraceTaskListener listener) {
        synchronized (this) {
            QueryParam param = new QueryParam();
            param.taskType = FETCH_TYPE_TIME_AND_SIZE;
            // A non-positive startTime or size leaves the default of 0.
            if (startTime > 0) {
                param.startTime = startTime;
            }
            if (size > 0) {
                param.size = size;
            }

            param.onTraceTaskListener = listener;
            fetchTrace(param, listener);
        }
    }

    private void fetchTrace(QueryParam param, OnTraceTaskListener listener) {
        // Before init the listener gets null at once, so a blocking caller does not wait out the
        // timeout.
        if (context == null || dbHandler == null) {
            listener.onComplete(null);
            return;
        }
        // let the listener schedule the query task
        if (onTraceListener != null) {
            if (taskId > 500) {
                // avoid int overflow
                taskId = 0;
            }
            // The param is stored before setTaskTag, so notifyTask can find it even if the
            // listener calls back at once; the lock is reentrant on this thread.
            taskId++;
            taskMap.put(taskId, param);
            boolean result = onTraceListener.setTaskTag(taskId, TASK_TYPE_QUERY);
            if (!result) {
                // if fail return null
                listener.onComplete(null);
            }
        } else {
            // With no listener, the query runs now on the calling thread. For the time query, a
            // null result leaves the listener uncalled.
            switch (param.taskType) {
                case FETCH_TYPE_METHOD_NUMBER:
                    listener.onComplete(toJson(query(param.methodNumber, param.size, param.queryDirection)));
                    break;
                case FETCH_TYPE_TIME_AND_SIZE:
                    List<TraceLog> threadTraceLog = query(param.startTime, param.size);
                    // 说明reverse因为sql里面的desc
                    if (threadTraceLog != null) {
                        Collections.reverse(threadTraceLog);
                        listener.onComplete(toJson(threadTraceLog));
                    }
                    break;
            }
        }
    }

    @Nullable
    private static String toJson(@Nullable List<TraceLog> threadTraceLog) {
        if (threadTraceLog == null) {
            return null;
        }
        // Wraps the list as the single sequence of a Data record with id "-1", then serializes it
        // with the shared Gson instance. Null input gives null rather than an empty record.
        Data data = new Data("-1", "trace");
        data.setTraceLog(Collections.singletonList(threadTraceLog));
        return GsonUtil.getGson().toJson(data);
    }


    // -----------Callback-------------

    public interface OnTraceListener {
        void onError(Throwable t, boolean isError);

        int getMaxMethodCount();

        /**
         * 设置任务标签并在适当的时机callback
         *
         * @param taskId   任务标志位
         * @param taskType 要做什么样的事
         * @return 设置任务标签成功或失败
         */
        boolean setTaskTag(int taskId, int taskType);
    }

    public interface OnTraceTaskListener {
        /**
         * Receives the JSON of one query, or null when the query could not be scheduled, had no
         * handler or returned nothing.
         */
        void onComplete(@Nullable String data);
    }

    // 回调执行任务
    public void notifyTask(int taskId) {
        // The host calls this once it is ready to run a task tagged in fetchTrace. It runs the
        // stored query on the host's thread and hands the JSON to the stored listener, while
        // holding the same lock as scheduling.
        synchronized (this) {
            QueryParam param = taskMap.get(taskId);
            // Unknown ids, or ids whose entry was never stored, are ignored.
            if (param == null) {
                // do nothing
                return;
            }
            if (param.onTraceTaskListener == null) {
                // do nothing
                return;
            }

            // A taskType matching neither case leaves list null, which toJson passes on to the
            // listener as null.
            List<TraceLog> list = null;
            switch (param.taskType) {
                case FETCH_TYPE_METHOD_NUMBER:
                    list = query(param.methodNumber, param.size, param.queryDirection);
                    break;
                case FETCH_TYPE_TIME_AND_SIZE:
                    list = query(param.startTime, param.size);
                    if (list != null) {
                        // reorder
                        Collections.reverse(list);
                    }
                    break;
            }

            param.onTraceTaskListener.onComplete(toJson(list));
        }
    }

}
