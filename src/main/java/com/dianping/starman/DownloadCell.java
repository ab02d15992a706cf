/*
 * Runs one download and passes its outcome to every DownloadTask attached to it. Tasks join
 * through addTask, and each is wrapped in a CellTask timer on the shared session thread, while run
 * performs the download on whatever thread executes the cell. executeDownload loads or creates
 * breakpoint state and lets prepareBreakpoint decide whether a completed file can be reused;
 * otherwise it calls transfer up to maxRetries times, and connect issues the request, follows
 * redirects and content changes recursively, and opens the target file at the resume offset. The
 * integer result (2 done, 1 stopped, 3 failed) selects onFinish, onCancel or onFail, which close
 * the cell once under lock, tell the scheduler and notify each unfinished task through the
 * dispatcher's listener. Setting aborted stops the loops between attempts and between reads.
 */
package com.dianping.starman;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.starman.DownloadTask.DOWNLOAD_TASK_STATUS;
import com.dianping.starman.action.Connection2;
import com.dianping.starman.breakpoint.BreakPointCacheType;
import com.dianping.starman.breakpoint.BreakPointInfo;
import com.dianping.starman.breakpoint.BreakPointPool;
import com.dianping.starman.util.ByteArrayPool;
import com.dianping.starman.util.CommonUtil;
import com.dianping.starman.util.MonitorLog;
import com.dianping.starman.util.NetworkUtil;
import com.dianping.starman.util.StackTraceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;
import java.util.List;
import java.util.Map;

public class DownloadCell implements Runnable, Comparable<Object> {
    static {
        com.meituan.android.paladin.b.a("e401828417ebb69e000f8226f5bc81c4");
    }

    /**
     * One pool of 64 KB read buffers is shared by all cells; transfer borrows one buffer per
     * attempt and returns it in its finally block.
     */
    private static final ByteArrayPool bufferPool = new ByteArrayPool(64 * 1024);

    // 管理跟下载任务无关的事件，如下载任务超时或下载channel超时
    private static HandlerThread sessionThread = new HandlerThread("StarmanSessionLoop", Process.THREAD_PRIORITY_BACKGROUND);
    // 监听下载Task的状态，如Success、Cancel、Fail、Timeout，然后触发相应的事件通知给监听者
    private static HandlerThread cellThread = new HandlerThread("StarmanDownloadCellLoop", Process.THREAD_PRIORITY_BACKGROUND);

    /**
     * The argument is cast, so comparing with anything other than a DownloadCell throws
     * ClassCastException; higher priority values sort first.
     */
    @Override
    public int compareTo(Object b) {
        return comparePriority((DownloadCell) b);
    }

    static{
        // The threads start during class initialization, so their loopers exist before any
        // instance builds sessionHandler and cellHandler on them; a HandlerThread that was never
        // started would return a null looper.
        sessionThread.start();
        cellThread.start();
    }

    /**
     * Cell lifecycle: onStart moves it to START, onProgress to RUNNING, and onFinish to FINISH,
     * while closeWithStatus, cancelAll or tryFinishIfEmpty move it to CANCEL. CellTask checks for
     * RUNNING to tell whether a task joined after the download had begun.
     */
    static enum DownloadCellStatus {
        NONE,
        START,
        RUNNING,
        FINISH,
        CANCEL
    }

    /**
     * Only SYNC_QUEUE and READY_QUEUE make the cancel, removal and timeout paths call
     * notifyDispatcher; the finish, fail and cancel closes call it whatever the queue type.
     */
    enum DOWNLOAD_CELL_QUEUE_TYPE {
        NONE,
        RUNNING_QUEUE,
        READY_QUEUE,
        SYNC_QUEUE
    }

    /**
     * Guards cellTasks, status and closed, as well as each task's finished check and status
     * change; every listener callback and every notifyDispatcher call is made after this lock is
     * released.
     */
    private final Object lock = new Object();
    /**
     * Copied from the first task's isBackground. loadBreakpoint seeds new records with it, and
     * prepareBreakpoint compares it with the saved supportsRange flag.
     */
    private volatile boolean breakpointEnabled = false;
    /**
     * Attached tasks keyed by DownloadTask.hashCode(); changed only under lock, and the
     * notification loops iterate over clones so they work on a snapshot.
     */
    private volatile SparseArray<CellTask> cellTasks = new SparseArray<CellTask>();
    private volatile DownloadCellStatus status = DownloadCellStatus.NONE;
    private volatile DOWNLOAD_CELL_QUEUE_TYPE queueType = DOWNLOAD_CELL_QUEUE_TYPE.NONE;
    /**
     * Stays -1 until loadBreakpoint copies the saved total. connect and transfer update it, and it
     * becomes the offset reported to tasks on progress and on finish.
     */
    public long totalLength = -1;
    /**
     * Counts connect calls within one transfer attempt, recursive calls for redirects and changed
     * content included; transfer resets it to 0.
     */
    private volatile int redirectCount = 0;
    private boolean allowRedirect = true;

    /**
     * Holds the latest exception of the retry loop and is set only when executeDownload ends in
     * failure; reportResult passes it to the stats reporter and reportError maps it to a code.
     */
    private Throwable lastError = null;
    /**
     * Time of the previous logMessage call; 0 means nothing has been logged yet.
     */
    private long lastLogTime = 0;

    /**
     * Timer handler: CellTask runs are posted to it and removed from it on the session thread.
     */
    private Handler sessionHandler = new Handler(sessionThread.getLooper());
    /**
     * Runs the per-task listener callbacks posted by onTaskStart, onTaskCancel and onTaskFail.
     */
    private Handler cellHandler = new Handler(cellThread.getLooper());

    private volatile String taskId;
    volatile String url;
    /**
     * The URL actually requested: it starts equal to url and is replaced by each redirect
     * Location.
     */
    private volatile String currentUrl;
    /**
     * Bounds the attempts in executeDownload; it is taken from getPriority, and mergeTaskInfo
     * raises it to the largest positive value among the attached tasks.
     */
    private volatile int maxRetries;
    private volatile String cacheDir;
    private volatile String fileName;
    /**
     * The key used by comparePriority; it is taken from getRetryTimes, and mergeTaskInfo raises it
     * to the largest value.
     */
    private volatile int priority;
    volatile Map<String, List<String>> headers;
    /**
     * Minimum gap in milliseconds between progress callbacks in transfer; it stays 0 until
     * mergeTaskInfo sets it.
     */
    private volatile int progressIntervalValue;
    /**
     * When true, transfer emits throttled onProgress calls. It is taken from isSilent, and
     * mergeTaskInfo can only switch it on.
     */
    volatile boolean resumeSupported;
    /**
     * When true, executeDownload stops with status -10000 unless the network type is WIFI. It
     * starts false, mergeTaskInfo sets it from isForceRestart, and nothing there clears it.
     */
    volatile boolean wifiOnly;
    /**
     * When true, executeDownload discards the loaded breakpoint and downloads from scratch.
     */
    volatile boolean resetOnStart;
    /**
     * Final path passed to renameSavePath, and set as each task's file path when the cell finishes
     * or fails.
     */
    public volatile String expectedHash;
    /**
     * Temporary file the body is written into before it is renamed.
     */
    volatile String targetPath;
    volatile DownloadTask.DOWNLOAD_TASK_TYPE taskType;
    /**
     * Set once under lock by whichever of onFinish, closeWithStatus, cancelAll or tryFinishIfEmpty
     * gets there first. Later closes then skip their task notifications, and tryAddTask refuses
     * new tasks.
     */
    volatile boolean closed;
    /**
     * Set by cancelAll and tryFinishIfEmpty, and checked before each attempt, around the request
     * and after each chunk, so the download stops early.
     */
    volatile boolean aborted;
    private BreakPointCacheType cacheType;
    /**
     * Result code copied onto tasks at close: 200 on success, a negative code for the specific
     * failure, and 0 until one is chosen.
     */
    public int statusCode;
    /**
     * Set by connect when currentUrl contains static.example and the first X-Cache-Lookup value is
     * not Hit From Upstream; onFinish passes it to tasks through setCached.
     */
    private boolean cacheMiss;

    boolean isCacheMiss() {
        return cacheMiss;
    }

    /**
     * Per-task timer on the session thread. Its first run records the start, and when the task has
     * a positive getTotalSize, a second run that many milliseconds later times the task out.
     */
    class CellTask implements Runnable {
        long startTime;
        DownloadTask task;
        String id;
        boolean wifiOnly;

        public CellTask(String id, DownloadTask task) {
            this.id = id;
            this.task = task;
            this.wifiOnly = task.isForceRestart();
        }

        /**
         * Reads status under lock but calls onTaskStart outside it. Only tasks that join a
         * download already RUNNING get their start event here; tasks present earlier get it from
         * onStart.
         */
        private void notifyIfRunning() {
            boolean notify = false;
            synchronized (lock) {
                if (status == DownloadCellStatus.RUNNING) {
                    notify = true;
                }
            }
            if (notify) {
                onTaskStart(task);
            }

        }

        @Override
        public void run() {
            // startTime 0 marks the first run, which tryAddTask posts with no delay.
            if (startTime == 0) {
                startTime = CommonUtil.currentTime();
                notifyIfRunning();
                if (task.getTotalSize() > 0) {
                    // Reposts this same runnable, so its next run takes the else branch as the
                    // timeout; removeCallback cancels it if the task ends first.
                    postDelayed(this, task.getTotalSize());
                }
            } else {
                boolean notify = false;
                synchronized (lock) {

                    // Only a CellTask still in cellTasks can time out; if a cancel or removal has
                    // already taken it out, index is -1 and nothing happens.
                    int index = cellTasks.indexOfValue(this);
                    if (index >= 0) {
                        cellTasks.removeAt(index);
                        if (!task.isFinished() && !closed) {
                            // -10002 is the code this timeout path gives a task that is still
                            // unfinished.
                            task.setResultCode(-10002);
                            notify = true;
                        }

                    }
                }
                if (notify) {
                    onTaskTimeout(this);
                }

            }
        }
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Copies settings from the first task; later tasks only merge into them through mergeTaskInfo.
     * An empty file name falls back to the key, so a task keyed abc with no name yields fileName
     * abc.
     */
    DownloadCell(DownloadTask task) {
        this.taskId = task.getKey();
        this.url = task.getUrl();
        this.currentUrl = task.getUrl();
        this.maxRetries = task.getPriority();
        this.cacheDir = task.getDirectory();
        this.fileName = TextUtils.isEmpty(task.getFileName()) ? String.valueOf(task.getKey()) : task.getFileName();
        this.headers = task.getHeaders();
        this.priority = task.getRetryTimes();
        this.resumeSupported = task.isSilent();
        this.breakpointEnabled = task.isBackground();
        this.resetOnStart = task.isBreakPoint();
        this.expectedHash = task.getFilePath();
        this.targetPath = task.getTempFilePath();
        cacheType = task.getCacheType();
    }

    void setQueueType(DOWNLOAD_CELL_QUEUE_TYPE queueType) {
        this.queueType = queueType;
    }

    /**
     * Unless the cell is closed, sets it to START, then gives each unfinished task in the snapshot
     * START status and a listener onStart.
     */
    public void onStart(DownloadCell cell) {
        boolean notify = false;
        SparseArray<CellTask> sparseArray = null;
        synchronized (lock) {
            if (!closed) {
                status = DownloadCellStatus.START;
                notify = true;
                // The clone lets the loop below call the listener without the lock while other
                // threads add or remove tasks.
                sparseArray = cellTasks.clone();
            }
        }

        if (notify && sparseArray != null) {
            for (int i = 0; i < sparseArray.size(); i++) {
                CellTask task = sparseArray.valueAt(i);
                boolean setStatus = false;
                synchronized (lock) {
                    if (!task.task.isFinished()) {
                        task.task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.START);
                        setStatus = true;
                    }
                }
                if (setStatus) {
                    Starman.getInstance().getDispatcher().getListener().onStart(task.task);
                }

            }
        }
    }

    /**
     * Called from transfer on the download thread, at most once per progressInterval. Only when
     * resumeSupported is set does each unfinished task whose isSilent is true get PROCESS status,
     * the current totalLength as offset and the temp path, followed by a listener onProgress with
     * the given sizes.
     */
    public void onProgress(DownloadCell cell, long currentSize, long totalSize) {
        boolean notify = false;
        SparseArray<CellTask> sparseArray = null;
        synchronized (lock) {
            if (!closed && resumeSupported) {
                status = DownloadCellStatus.RUNNING;
                notify = true;
                sparseArray = cellTasks.clone();
            }
        }

        if (notify && sparseArray != null) {
            for (int i = 0; i < sparseArray.size(); i++) {
                CellTask task = sparseArray.valueAt(i);
                boolean setStatus = false;
                    synchronized (lock) {
                        if (!task.task.isFinished() && task.task.isSilent()) {
                            task.task.setOffset(totalLength);
                            task.task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.PROCESS);
                            task.task.setFilePath(targetPath);
                            setStatus = true;
                        }
                    }
                if (setStatus) {
                    Starman.getInstance().getDispatcher().getListener().onProgress(task.task, currentSize, totalSize);
                }

            }
        }
    }

    /**
     * Closes with CANCEL; executeDownload calls it when transfer returns 1, after setting
     * statusCode to -10001.
     */
    public void onCancel(DownloadCell cell) {
        closeWithStatus(DOWNLOAD_TASK_STATUS.CANCEL);
    }

    /**
     * Shared close for cancel and failure. The first caller takes the closed flag and the
     * snapshot; a later caller notifies no task, though notifyDispatcher still runs on every call.
     */
    private void closeWithStatus(DOWNLOAD_TASK_STATUS taskStatus){
        boolean notify = false;
        SparseArray<CellTask> sparseArray = null;
        synchronized (lock) {
            if (!closed) {
                closed = true;
                status = DownloadCellStatus.CANCEL;
                notify = true;
                sparseArray = cellTasks.clone();
            }
        }
        notifyDispatcher();

        if (notify && sparseArray != null) {
            for (int i = 0; i < sparseArray.size(); i++) {
                CellTask task = sparseArray.valueAt(i);
                boolean postEvent = false;
                synchronized (lock) {
                    if (!task.task.isFinished()) {
                        // Each unfinished task gets the cell's statusCode and final path, so a
                        // failure carries the code chosen earlier, such as -10006 for a socket
                        // timeout.
                        task.task.setResultCode(statusCode);
                        task.task.setFilePath(expectedHash);
                        task.task.setStatus(taskStatus);
                        postEvent = true;
                    }
                }

                // The timer is removed whether or not the task had finished, so a pending CellTask
                // cannot fire a timeout afterwards.
                removeCallback(task);

                if (postEvent) {
                    // Type 2 logs a failure for both cancel and fail.
                    reportResult(task.task, 2);
                    if (DOWNLOAD_TASK_STATUS.CANCEL == taskStatus){
                        Starman.getInstance().getDispatcher().getListener().onCancel(task.task);
                    }else if (DOWNLOAD_TASK_STATUS.FAIL == taskStatus){
                        Starman.getInstance().getDispatcher().getListener().onFailure(task.task);
                    }
                }
            }

        }
    }

    public void onFail(DownloadCell cell) {
        closeWithStatus(DOWNLOAD_TASK_STATUS.FAIL);
    }

    /**
     * 上报数据，
     * @param task
     * @param type 1代表成功。2代表失败
     */
    private void reportResult(final DownloadTask task, int type){
        // Nothing is reported unless debug is enabled. computeElapsed runs first so that
        // getElapsedTime reflects this moment; type 1 logs a success, 2 or 3 a failure, and any
        // other value nothing.
        if (StarmanConfig.isDebugEnabled()) {
            task.computeElapsed();
            if (type == 1){
                Starman.getInstance().getStatsReporter().logSuccess(task.getUrl(), task.getResultCode(), task.getElapsedTime(), task.getOffset(), lastError);
            }else if (type == 2 || type == 3){
                Starman.getInstance().getStatsReporter().logFailure(task.getUrl(), task.getResultCode(), task.getElapsedTime(), task.getOffset(), lastError);
            }
        }
    }

    /**
     * Success close: the first caller marks FINISH and copies statusCode (200 from
     * executeDownload), the final path, totalLength and cacheMiss onto each unfinished task before
     * calling onSuccess.
     */
    public void onFinish(DownloadCell cell) {
        boolean notify = false;
        SparseArray<CellTask> sparseArray = null;
        synchronized (lock) {
            if (!closed) {
                closed = true;
                status = DownloadCellStatus.FINISH;
                notify = true;
                sparseArray = cellTasks.clone();
            }
        }

        // Called even when another close already won, as in closeWithStatus.
        notifyDispatcher();
        if (notify && sparseArray != null) {
            for (int i = 0; i < sparseArray.size(); i++) {
                CellTask task = sparseArray.valueAt(i);
                boolean postEvent = false;
                synchronized (lock) {
                    if (!task.task.isFinished()) {
                        task.task.setResultCode(statusCode);
                        task.task.setFilePath(expectedHash);
                        task.task.setOffset(totalLength);
                        task.task.setStatus(DOWNLOAD_TASK_STATUS.FINISH);
                        task.task.setCached(cacheMiss);
                        postEvent = true;
                    }
                }
                removeCallback(task);
                if (postEvent) {
                    reportResult(task.task, 1);
                    Starman.getInstance().getDispatcher().getListener().onSuccess(task.task);
                }
            }
        }
    }

    /**
     * Hands this cell to the scheduler's onCellFinished; every close path and the task removals
     * and timeouts for SYNC or READY queue cells reach it.
     */
    private void notifyDispatcher() {
        Starman.getInstance().getScheduler().onCellFinished(this);
    }

    /**
     * A larger priority sorts first: with this.priority 5 and b.priority 2 the result is -3, so
     * this orders before b.
     */
    public int comparePriority(DownloadCell b) {
        return b.priority - this.priority;
    }

    /**
     * Called from CellTask on the session thread; the listener itself runs on the cell thread.
     */
    public void onTaskStart(final DownloadTask task) {
        cellHandler.post(new Runnable() {
            @Override
            public void run() {
                Starman.getInstance().getDispatcher().getListener().onStart(task);
            }
        });
    }

    /**
     * Used by cancelAll and onTaskTimeout; on the cell thread it reports type 2 and calls the
     * listener's onFailure.
     */
    public void onTaskCancel(final DownloadTask task) {
        cellHandler.post(new Runnable() {
            @Override
            public void run() {
                reportResult(task,2);
                Starman.getInstance().getDispatcher().getListener().onFailure(task);
            }
        });
    }

    /**
     * Same work as onTaskCancel; cancelAndRemove uses it for a single removed task.
     */
    public void onTaskFail(final DownloadTask task) {
        // 需要 Handler 操作
        cellHandler.post(new Runnable() {
            @Override
            public void run() {
                reportResult(task,2);
                Starman.getInstance().getDispatcher().getListener().onFailure(task);
            }
        });
    }

    /**
     * Returns false once the cell is closed, so a closed cell accepts no more tasks.
     */
    public boolean addTask(DownloadTask task) {
        return tryAddTask(task);
    }

    /**
     * Merges settings, posts the CellTask's first run at once, and stores it under
     * task.hashCode(); SparseArray.put replaces any entry that has the same key.
     */
    private boolean tryAddTask(DownloadTask task) {
        boolean added = false;
        synchronized (lock) {
            if (!closed) {
                mergeTaskInfo(task);
                CellTask cellTask = new CellTask(task.getKey(), task);
                postDelayed(cellTask, 0);
                cellTasks.put(task.hashCode(), cellTask);
                added = true;
            }
        }
        return added;
    }

    /**
     * Runs under lock from tryAddTask. The wifiOnly and resumeSupported flags only ever switch on,
     * and maxRetries and priority only grow.
     */
    private void mergeTaskInfo(DownloadTask task){
        if (task.isForceRestart() != wifiOnly) {
            if (task.isForceRestart()) {
                wifiOnly = task.isForceRestart();
            }
        }
        if (task.getPriority() > 0) {
            if (maxRetries < task.getPriority()) {
                maxRetries = task.getPriority();
            }
        }

        if (priority < task.getRetryTimes()) {
            priority = task.getRetryTimes();
        }

        if (task.isSilent() != resumeSupported) {
            if (task.isSilent()) {
                resumeSupported = task.isSilent();
            }
        }

        // Traced from the initial 0: the first call takes the else branch and sets 100. After that
        // the first branch needs a timeout above 100 yet below the current 100, so the value stays
        // 100.
        if (task.getTimeout() > 100 && progressIntervalValue > task.getTimeout()) {
            progressIntervalValue = task.getTimeout();
        } else if (progressIntervalValue <= 0) {
            progressIntervalValue = 100;
        }
    }

    public void removeTask(DownloadTask task) {
        cancelAndRemove(task);
    }

    /**
     * Detaches one task by identity. If that leaves the cell empty, tryFinishIfEmpty closes and
     * aborts the whole cell, which stops a running transfer after its next chunk; the scheduler is
     * told only for SYNC or READY queue cells.
     */
    private void cancelAndRemove(DownloadTask task) {
        boolean notify = false;
        int index = -1;
        boolean canceled = false;
        CellTask task1 = null;
        synchronized (lock) {
            for (int i = 0; i < cellTasks.size(); i++) {
                CellTask cellTask = cellTasks.valueAt(i);
                // Matches by identity; if several entries held the same task, the loop keeps the
                // last index.
                if (cellTask.task == task) {
                    index = i;
                    task1 = cellTask;
                }
            }
            if (index >= 0) {
                cellTasks.removeAt(index);
            }

            if (tryFinishIfEmpty() && (queueType == DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE || queueType == DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE)) {
                notify = true;
            }

            // A task that was found and is not yet finished becomes CANCEL with -10001 and loses
            // its timer; onTaskFail then reports it after the lock is released.
            if (task1 != null && !task.isFinished()) {
                task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
                task.setResultCode(-10001);
                removeCallback(task1);
                canceled = true;
            }
        }

        if (notify) {
            notifyDispatcher();
        }

        if (canceled) {
            onTaskFail(task1.task);
        }
    }

    /**
     * Cancels the whole cell: marks it aborted and closed, empties cellTasks, and gives each
     * unfinished task -10004, CANCEL status and an onTaskCancel post. If the cell was already
     * closed, the tasks are still cleared but no task events fire.
     */
    private void cancelAll() {
        boolean postEvent = false;
        SparseArray<CellTask> sparseArray = null;
        boolean notify = false;
        synchronized (lock) {
            sparseArray = cellTasks.clone();
            if (!closed) {
                aborted = true;
                closed = true;
                status = DownloadCellStatus.CANCEL;
                postEvent = true;
            }
            // Cleared even when the cell was already closed, so later removals or timeouts find no
            // entry.
            this.cellTasks.clear();
            if (queueType == DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE || queueType == DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE) {
                notify = true;
            }
        }
        if (postEvent) {
            for (int i = 0; i < sparseArray.size(); i++) {
                CellTask task = sparseArray.valueAt(i);
                boolean canceled = false;
                synchronized (lock) {
                    if (!task.task.isFinished()) {
                        task.task.setResultCode(-10004);
                        task.task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
                        canceled = true;
                    }
                    removeCallback(task);
                }
                if (canceled) {
                    onTaskCancel(task.task);
                }
            }
        }
        if (notify){
            notifyDispatcher();
        }
    }

    void setTaskType(DownloadTask.DOWNLOAD_TASK_TYPE taskType) {
        this.taskType = taskType;
    }

    public DownloadTask.DOWNLOAD_TASK_TYPE getTaskType() {
        return taskType;
    }

    public void cancel() {
        cancelAll();
    }

    /**
     * Runs the whole download on the calling thread and ends in exactly one of onFinish, onFail or
     * onCancel, chosen by the final ret.
     */
    public void executeDownload() {
        statusCode = 0;
        onStart(this);
        Throwable finalE = null;
        // Codes used by the helpers: 2 completed, 1 stopped after an abort, 3 failed. The value 3
        // is the default.
        int ret = 3;
        // 加载断点记录
        BreakPointInfo breakPointInfo =  loadBreakpoint();
        // 获取断点状态
        ret = prepareBreakpoint(breakPointInfo);
        // 若设置重新下载，则重置断点信息
        if (resetOnStart) {
            // 重置数据
            breakPointInfo.reset();
            // After the reset the record points back at the temp file, and ret 3 forces a download
            // even when prepareBreakpoint found a complete file.
            breakPointInfo.setSavePath(targetPath);
            ret = 3;
        }
        int tries = 0;
        // ret 2 means prepareBreakpoint found a complete file, so no request is made.
        if (ret != 2) {
            tries = 0;
            // The do-while makes at least one attempt even when maxRetries is 0; with maxRetries
            // 3, tries goes 1, 2, 3, so there are up to three attempts.
            do {
                // An abort before the first attempt leaves ret at 3; the close that set aborted
                // has already closed the cell, so onFail notifies no task.
                if (aborted){
                    break;
                }
                // The wifi check runs before every attempt. Its -10000 code survives because
                // reportError keeps any nonzero code.
                if (wifiOnly && Starman.getInstance().getNetworkUtil().getNetworkType() != NetworkUtil.NETWORK_TYPE.WIFI) {
                    statusCode = -10000;
                    MonitorLog.log("starman statusCode > " + statusCode);
                    break;
                }
                try {
                    ret = transfer(breakPointInfo);
                } catch (Throwable e) {
                    finalE = e;
                    e.printStackTrace();
                }
                if (ret == 2 || ret == 1){
                    break;
                }
            } while (++tries < maxRetries);
        }
        // Returned to the pool before the callbacks, and not used after this line.
        BreakPointPool.getInstance().release(breakPointInfo);
        if (ret == 2) {
            statusCode = 200;
            MonitorLog.log("starman statusCode > " + statusCode);
            onFinish(this);
        } else if (ret == 3) {
            lastError = finalE;
            // statusCode may already hold -10003, -10010 or -10011 from connect or transfer, in
            // which case reportError keeps it.
            reportError();
            onFail(this);
        } else if (ret == 1) {   //canceled by user
            statusCode = -10001;
            MonitorLog.log("starman statusCode > " + statusCode);
            onCancel(this);
        }
    }

    private void reportError(){
        // Picks a failure code only when none is set yet: certificate path errors give -10005,
        // socket timeouts -10006, missing files -10008, and anything else -10007. With no
        // exception it returns -10007 without logging.
        if (statusCode != 0) {  //已设置过错误码
            return;
        }
        if (lastError == null){
            statusCode = -10007;
            return;
        }else {
            if (lastError instanceof CertPathValidatorException){
                statusCode = -10005;
            }else if (lastError instanceof SocketTimeoutException){
                statusCode = -10006;
            }else if (lastError instanceof FileNotFoundException) {
                statusCode = -10008;
            }else {
                statusCode = -10007;
            }
        }
        MonitorLog.log("starman statusCode > " + statusCode);
        MonitorLog.log("starman exception > "+StackTraceUtil.getStackTraceString(lastError));
    }

    /**
     * Examples: saved ETag a against a server ETag b gives true; last-modified values of 1000 and
     * 2000 with no ETags give true; missing validators on either side give false.
     */
    private boolean isContentChanged(String netEtag, long netLastModifyLong, BreakPointInfo breakPointInfo){
        if (TextUtils.isEmpty(netEtag) && netLastModifyLong == 0) {
            return false;
        }else if (TextUtils.isEmpty(breakPointInfo.getETag()) && breakPointInfo.getLastModified() == 0) {
            return false;
        }else if (!TextUtils.isEmpty(netEtag) && !TextUtils.isEmpty(breakPointInfo.getETag()) && !netEtag.equals(breakPointInfo.getETag())){
            return true;
        }else{
            if (netLastModifyLong > 0 && breakPointInfo.getLastModified() > 0){
                return netLastModifyLong != breakPointInfo.getLastModified();
            }
        }
        return false;
    }

    /**
     * Returns a ready ConnectionState, or null when the redirect limit is exceeded, the cell is
     * aborted, the response is null, or the status is not partial, OK or a followed redirect. A
     * failed execute sets -10003 and a failure while handling the response sets -10010; both
     * rethrow, which ends the attempt in transfer.
     */
    private ConnectionState connect(BreakPointInfo breakPointInfo) throws Exception{
        // 跳转次数大于 maxRetries
        if (redirectCount > StarmanConfig.getMaxRetries()) {
            return null;
        }
        redirectCount ++ ;
        // 创建 Request
        Connection2 request = Starman.getInstance().getNetworkManager().createConnection(currentUrl);
        // 设置 Header
        if (headers != null && headers.size()>0){
            for (Map.Entry<String, List<String>> header : headers.entrySet()){
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        // 设置断点属性
        if (breakPointInfo.isSupportsRange()) {
            StringBuffer sb = new StringBuffer();
            sb.append("bytes=").append(breakPointInfo.getDownloadedLength()).append("-");
            request.setHeader("Range", sb.toString());
            if (breakPointInfo.getDownloadedLength() > 0) {
                MonitorLog.log("starman breakpoint position : ~~~~~~~~~~ > "+ breakPointInfo.getDownloadedLength());
            }
        }
        Connection2.Response2 response = null;
        // Checked before and after execute, so an abort during setup or during the blocking call
        // releases the request without opening the file.
        if (aborted) {
            request.release();
            return null;
        }
        // 发起请求，获取 Response
        logMessage("starman before com.dianping.starman.action.DownloadConnectionAction.exec invoked");
        try {
            response = request.execute();
        }catch (Exception e){
            statusCode = -10003;
            MonitorLog.log("starman statusCode > " + statusCode);
            MonitorLog.log("starman exception > "+StackTraceUtil.getStackTraceString(e));
            if (request != null) {
                request.release();
            }
            throw e;
        }
        logMessage("starman before com.dianping.starman.action.DownloadConnectionAction.exec finished");
        if (aborted) {
            request.release();
            return null;
        }
        if (response == null) {
            return null;
        }
        // 准备存储文件
        ConnectionState state = null;
        // 判断目录是否存在，不存在则创建
        CommonUtil.ensureDirectory(cacheDir);
        // 获取存储的详细路径
        String path = new File(targetPath).getAbsolutePath();
        // The save path is stored on the breakpoint before the body is handled, so a saved record
        // points at the temp file.
        breakPointInfo.setSavePath(targetPath);
        MonitorLog.log("starman breakpoint value > "+ response.toString());
        try {
            // 分段响应，继续断点下载
            if (response.isPartialContent()) {
                // 获取 Etag,ExpireTime,LastModify 值进行变更判断
                String netEtag = CommonUtil.getStringHeader(response.getHeaders(), "etag");
                String expireTime = CommonUtil.getStringHeader(response.getHeaders(), "Expires");
                String lastModified = CommonUtil.getStringHeader(response.getHeaders(), "Last-Modified");
                long expireTimeLong = 0;
                long netLastModifyLong = 0;
                if (!TextUtils.isEmpty(expireTime)) {
                    expireTimeLong = CommonUtil.parseDateToMillis(expireTime);
                }
                if (!TextUtils.isEmpty(lastModified)) {
                    netLastModifyLong = CommonUtil.parseDateToMillis(lastModified);
                }
                // Changed content makes the saved bytes unusable: the breakpoint is reset and
                // connect recurses with it, and this request is released once the recursive call
                // returns.
                if (isContentChanged(netEtag,netLastModifyLong,breakPointInfo)) {
                    MonitorLog.log("starman net data modify > netEtag = " + netEtag + "netLastModifyLong = "+ netLastModifyLong);
                    breakPointInfo.reset();
                    state = connect(breakPointInfo);
                    request.release();
                    return state;
                }
                // A partial response's Content-Length covers only the remainder, so the total is
                // saved plus remaining: 1024 saved and 3072 remaining give 4096.
                long totalLength= breakPointInfo.getDownloadedLength() + CommonUtil.getLongHeader(response.getHeaders(), "Content-Length");
                // 更新断点状态
                breakPointInfo.setTotalLength(totalLength);
                breakPointInfo.markCreateTime();
                breakPointInfo.setLastModified(netLastModifyLong);
                breakPointInfo.setExpireTime(expireTimeLong);
                breakPointInfo.setETag(netEtag);
                // 使用本地文件作为存储空间
                RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rws");
                // 移动到已下载的位置
                randomAccessFile.seek(breakPointInfo.getDownloadedLength());
                this.totalLength = totalLength;
                if (this.currentUrl != null) {
                    this.currentUrl.contains("static.example");
                }
                state = new ConnectionState();
                state.request = request;
                state.response = response;
                state.file = randomAccessFile;
                state.ready = true;
                // The cache lookup header is read only for static.example URLs; any first value
                // other than Hit From Upstream sets cacheMiss.
                if (this.currentUrl != null && this.currentUrl.contains("static.example")) {
                    List<String> values = (List)response.getHeaders().get("X-Cache-Lookup");
                    if (values != null && values.size() > 0) {
                        String value = values.get(0);
                        if (value != null && !value.equals("Hit From Upstream")) {
                            this.cacheMiss = true;
                        }
                    }
                }
                return state;
            } else if (response.isOk()) {
                // A full 200 body restarts at byte 0: the breakpoint is reset, range support is
                // turned off, and the file is opened without a seek.
                breakPointInfo.reset();
                breakPointInfo.setSupportsRange(false);
                RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rws");
                long length = CommonUtil.getLongHeader(response.getHeaders(), "Content-Length");
                breakPointInfo.setTotalLength(length);
                // This assigns the field, because the local totalLength belongs only to the
                // partial-content branch.
                totalLength = length;
                state = new ConnectionState();
                state.request = request;
                state.file = randomAccessFile;
                state.response = response;
                state.ready = true;
                if (this.currentUrl != null && this.currentUrl.contains("static.example")) {
                    List<String> values = (List)response.getHeaders().get("X-Cache-Lookup");
                    if (values != null && values.size() > 0) {
                        String value = values.get(0);
                        if (value != null && !value.equals("Hit From Upstream")) {
                            this.cacheMiss = true;
                        }
                    }
                }
                return state;
            } else if (response.isRedirect()) {
                // currentUrl takes the Location value even when allowRedirect or the counter stops
                // the follow-up; the recursive result, or null, is returned after this request is
                // released.
                breakPointInfo.setSupportsRange(false);
                breakPointInfo.reset();
                String redirectUrl = CommonUtil.getStringHeader(response.getHeaders(), "Location");
                if (!TextUtils.isEmpty(redirectUrl) && StarmanConfig.isEnabled()){
                    currentUrl = redirectUrl;
                    if (allowRedirect){
                        if (redirectCount <= StarmanConfig.getMaxRetries()) {
                            state = connect(breakPointInfo);
                        }
                    }
                }
                request.release();
                return state;
            }
        } catch (Throwable e) {
            statusCode = -10010;
            MonitorLog.log("starman statusCode > " + statusCode);
            MonitorLog.log("starman exception > "+StackTraceUtil.getStackTraceString(e));
            if (request != null) {
                request.release();
            }
            throw e;
        }
        // Reached for any other status with state still null, which transfer treats as failure.
        request.release();
        return state;
    }

    /**
     * One attempt: connect, then copy the body into the file chunk by chunk while updating the
     * breakpoint. Returns 2 at end of stream, 1 after an abort and 3 when no ready connection was
     * made; an exception while copying sets -10011 and propagates to executeDownload.
     */
    private int transfer(BreakPointInfo breakPointInfo) throws Exception {
        logMessage("starman before com.dianping.starman.DownloadCell.start invoked");
        // Each attempt gets a fresh redirect budget.
        redirectCount = 0;
        ConnectionState state = connect(breakPointInfo);
        logMessage("starman before com.dianping.starman.DownloadCell.onExecuteNetwork finished");
        if (state != null && state.ready) {
            // An abort that arrived after connect opened the file closes it and releases the
            // request before any byte is read.
            if (aborted) {
                state.request.release();
                state.file.close();
                return 1;
            }
            byte[] buf = bufferPool.getBuf(64 * 1024);
            try {
                long ts = System.currentTimeMillis();
                int progressInterval = this.progressIntervalValue;
                InputStream is = state.response.getInputStream();
                breakPointInfo.setStatus(1);
                MonitorLog.log("starman breakpoint position --------");
                MonitorLog.log("starman breakpoint position > " + breakPointInfo.getDownloadedLength() + " model total : " + breakPointInfo.getTotalLength());
                for (; ; ) {
                    int read = is.read(buf);
                    if (read == -1) {
                        //rename the temp file
                        breakPointInfo.renameSavePath(expectedHash, fileName);
                        breakPointInfo.loadTotalLengthFromFile(expectedHash);
                        totalLength = breakPointInfo.getTotalLength();
                        breakPointInfo.setStatus(2);
                        //存储状态
                        breakPointInfo.saveToCache();
                        return 2;
                    }
                    // 写入文件
                    state.file.write(buf, 0, read);
                    //更新已下载大小
                    breakPointInfo.addDownloadedLength(read);
                    // prepareBreakpoint resets records without range support, so only ranged
                    // records are saved after every chunk to keep the resume offset current.
                    if (breakPointInfo.isSupportsRange()){
                        breakPointInfo.setStatus(1);
                        breakPointInfo.saveToCache();
                    }
                    MonitorLog.log("starman breakpoint position > " + breakPointInfo.getDownloadedLength() + " model total : "+breakPointInfo.getTotalLength());
                    long tn = System.currentTimeMillis();
                    // 回调 onProgress 事件
                    if (resumeSupported) {
                        // With an interval of 100 ms, a chunk arriving 150 ms after the last
                        // callback triggers onProgress, while one arriving at 60 ms does not.
                        if (tn - ts > progressInterval) {
                            ts = System.currentTimeMillis();
                            onProgress(this, breakPointInfo.getDownloadedLength(), breakPointInfo.getTotalLength());
                        }
                    }
                    // An abort is honoured only while the breakpoint reports the download
                    // unfinished; the break leads to cleanup and a return of 1.
                    if (!breakPointInfo.isDownloadFinished() && aborted) {
                        break;
                    }
                }
            } catch (Exception e) {
                statusCode = -10011;
                MonitorLog.log("starman statusCode > " + statusCode);
                MonitorLog.log("starman exception > "+StackTraceUtil.getStackTraceString(e));
                throw e;
            } finally {
                bufferPool.returnBuf(buf);
                if (state != null) {
                    if (state.request != null) {
                        state.request.release();
                    }
                    if (state.file != null) {
                        state.file.close();
                    }
                }
            }
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Returns 2 when a completed record's file is complete; otherwise it returns 3 after resetting
     * state that must not be resumed. A mismatch between the saved range flag and
     * breakpointEnabled resets the record and adopts the current setting, and a ranged record in
     * status 1 is reset when isDownloadComplete is false or isExpired holds for cacheType.
     */
    private int prepareBreakpoint(BreakPointInfo breakPointInfo) {
        boolean needContinue = breakpointEnabled;
        int ret = 3;
        /*
            再次下载时，首先判断下载文件的完整性
         */
        if (breakPointInfo.isCompleted()){
            /*
                如果下载文件完整
                1.直接返回成功
             */
            if (breakPointInfo.isFileComplete()){
                ret = 2;
            }
            else {
                breakPointInfo.reset();
            }
        }
        /*
            如果运行时配置和本地存储不同，则重新创建
         */
        if (ret == 3) {
            /*
                统一处理，如果运行时配置和本地存储不同，则重置下载状态信息，并切重新按照新配置进行下载
             */
            if (breakPointInfo.isSupportsRange() != needContinue) {
                breakPointInfo.reset();
                breakPointInfo.setSupportsRange(needContinue);
            } else {
                /*
                    如果运行时配置与存储配置相同
                        1. 如果不支持断点续传, 直接重置下载状态信息，进行重新下载
                        2. 如果支持断点续传且处于下载中状态, 断点无效或已过期时重置下载状态信息，进行重新下载
                */
                if (!breakPointInfo.isSupportsRange()) {
                    breakPointInfo.reset();
                } else if (breakPointInfo.getStatus() == 1) {
                    if (!breakPointInfo.isDownloadComplete() || breakPointInfo.isExpired(cacheType)) {
                        breakPointInfo.reset();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Looks up saved state by taskId; otherwise it takes a pooled object and fills it from this
     * cell, with cacheDir passed as the checksum. In both cases totalLength starts from the
     * record's total.
     */
    private BreakPointInfo loadBreakpoint() {
        // 加载已存储的断点信息
        BreakPointInfo breakPointInfo = Starman.getInstance().getBreakPointManager().loadInfo(taskId);
        // 如果不存在，则创建新的
        if (breakPointInfo == null) {
            breakPointInfo = BreakPointPool.getInstance().acquire();
            breakPointInfo.setSupportsRange(breakpointEnabled);
            breakPointInfo.setFileName(fileName);
            breakPointInfo.setChecksum(cacheDir);
            breakPointInfo.setTaskId(taskId);
            breakPointInfo.setSavePath(targetPath);
        }
        totalLength = breakPointInfo.getTotalLength();
        return breakPointInfo;
    }

    /**
     * Passed from connect to transfer; ready is set only on the partial and OK paths, and transfer
     * releases the request and closes the file when it is done.
     */
    static class ConnectionState {
        private Connection2 request;
        private Connection2.Response2 response;
        private RandomAccessFile file;
        private boolean ready;
    }

    /**
     * All timers run on the session thread, with the delay in milliseconds.
     */
    public void postDelayed(Runnable runnable, long delay) {
        this.sessionHandler.postDelayed(runnable, delay);
    }

    /**
     * Removes pending posts of this exact runnable, used to drop a CellTask's timeout.
     */
    public void removeCallback(Runnable action) {
        this.sessionHandler.removeCallbacks(action);
    }

    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void run() {
        logMessage("starman com.dianping.starman.DownloadCell.run invoked");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        executeDownload();
    }
    /**
     * The first call logs the message plainly; later calls log it with the milliseconds since the
     * previous call.
     */
    private void logMessage(String message) {
        if (lastLogTime == 0) {
            MonitorLog.log(message);
        } else {
            MonitorLog.logSpendTime(DownloadCell.this.getClass(), message, System.currentTimeMillis() - lastLogTime);
        }
        lastLogTime = System.currentTimeMillis();
    }


    /**
     * Called by CellTask after it has removed itself, so tryFinishIfEmpty closes and aborts the
     * cell when that was the last task. An unfinished task becomes FAIL and is reported through
     * onTaskCancel, which calls onFailure on the cell thread.
     */
    private void onTaskTimeout(DownloadCell.CellTask task) {
        boolean notify = false;
        boolean onFail = false;
        synchronized (this.lock) {
            if (this.tryFinishIfEmpty() && (this.queueType == DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE || this.queueType == DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE)) {
                notify = true;
            }

            if (!task.task.isFinished()) {
                task.task.setStatus(DOWNLOAD_TASK_STATUS.FAIL);
                onFail = true;
            }
        }

        if (notify) {
            this.notifyDispatcher();
        }

        if (onFail) {
            this.onTaskCancel(task.task);
        }

    }

    /**
     * Closes an open cell with no tasks left and sets aborted so the download loop stops; it
     * returns true only in that case, and a second call returns false because closed is already
     * set. Callers already hold lock, and re-entering it is allowed.
     */
    private boolean tryFinishIfEmpty() {
        boolean sync = false;
        synchronized(this.lock) {
            if (this.cellTasks.size() == 0 && !this.closed) {
                    sync = true;
                    this.aborted = true;
                    this.status = DownloadCell.DownloadCellStatus.CANCEL;
                    this.closed = true;
            }

            return sync;
        }
    }

}
