/*
 * Routes download tasks into cells keyed by task id and runs those cells on two thread pools, one
 * for big-file streams and one for picture streams. Three maps track the cells: running (submitted
 * to a pool), ready (waiting for a free slot, also kept in a sorted list), and sync (a new cell
 * for an id whose running cell could not take the task, waiting for that cell to end). exec builds
 * the pools on first use, then places the task. finish removes a completed cell, moves any sync
 * cell for the same id into ready, and starts the next ready cell of the same type. Map and list
 * changes happen under the SYNC lock, while two atomic counters record how many cells of each type
 * are submitted.
 */
package com.dianping.starman;

import com.dianping.starman.action.DownloadDispatcherAction;
import com.dianping.starman.util.Log;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 调度器调度任务
 */
public class DownloadDispatcher implements DownloadDispatcherAction {

    private static final String TAG = DownloadDispatcher.class.getSimpleName();

    /**
     * Cells already submitted to a pool. finish removes them and frees the slot of their type.
     */
    private final HashMap<String, DownloadCell> runningCellQueue = new HashMap<>();
    /**
     * Cells waiting for a free running slot. Each entry is also in readyPriorityCells, and the two
     * are changed together.
     */
    private final HashMap<String, DownloadCell> readyCellQueue = new HashMap<>();
    /**
     * One cell per id at most. It waits here until the running cell with that id finishes, then
     * moves to ready.
     */
    private final HashMap<String, DownloadCell> syncCellQueue = new HashMap<>();

    /**
     * The same cells as readyCellQueue, sorted by DownloadCell's natural order, so getDownloadCell
     * takes the first eligible one.
     */
    private final List<DownloadCell> readyPriorityCells = new LinkedList<>();

    /**
     * Guards the three maps and the list. Within this class, printfDispatcherStatus and
     * getDownloadCell read them without locking and are only called while it is held.
     */
    private final Object SYNC = new Object();

    /**
     * Cells of each type currently submitted. They are compared with the max counts to choose
     * between running and ready.
     */
    private final AtomicInteger bigStreamCount = new AtomicInteger();
    private final AtomicInteger pictureStreamCount = new AtomicInteger();

    volatile ThreadPoolExecutor executorBigStreamService = null;
    volatile ThreadPoolExecutor executorPictureService = null;

    /**
     * Caps on submitted cells per type. They are read from StarmanConfig on the first exec and
     * stay zero until then.
     */
    volatile int maxPictureRunningCount = 0;
    volatile int maxBigStreamRunningCount = 0;

    /**
     * Set only after both pools exist, so the unlocked first check in initThreadPool skips the
     * lock once setup is done.
     */
    final AtomicBoolean isInitThreadPool = new AtomicBoolean(false);
    /**
     * 执行下载任务的线程池最大空闲时间，时间超长销毁线程，目前是5分钟
     */
    private static final int THREAD_POOL_KEEP_TIME = 300;

    /**
     * Pool size is the running cap times this factor, truncated. A cap of 3 gives (int)4.5 = 4
     * threads, and a cap of 4 gives 6.
     */
    private static final float THREAD_POOL_FACTOR = 1.5f;

    static {
        b.a("5c91818b3b864dc51a974db6428222f6");
    }

    @Override
    public void exec(DownloadTask task) {
        // The pools must exist before handlerDownloadTask can submit cells to them.
        initThreadPool();
        handlerDownloadTask(task);
    }

    private void printfDispatcherStatus(String what) {
        if (StarmanConfig.getDebug()) {
            int readSize = readyCellQueue.size();
            int syncSize = syncCellQueue.size();
            int runningSize = runningCellQueue.size();

            int bigStreamServiceCount = 0;
            if (executorBigStreamService != null)
                bigStreamServiceCount = executorBigStreamService.getActiveCount();

            // The picture figure comes from the submit counter, while the big-stream figure uses
            // the pool's active threads, so the two are measured differently.
            int pictureServiceCount = pictureStreamCount.get();

            DownloadMonitor.instance().printfDownloadDispatcherStatus(
                    what,
                    readSize,
                    syncSize,
                    runningSize,
                    bigStreamServiceCount,
                    pictureServiceCount);
        }
    }

    private void initThreadPool() {
        if (!isInitThreadPool.get()) {
            synchronized (DownloadDispatcher.class) {
                if (!isInitThreadPool.get()) {
                    // Config is read only here, so later StarmanConfig changes do not resize the
                    // caps or pools.
                    maxBigStreamRunningCount = StarmanConfig.getBigFileThreadNumber();
                    maxPictureRunningCount = StarmanConfig.getPictureThreadNumber();

                    int pictureBaseCount = maxPictureRunningCount;
                    int bigFileBaseCount = maxBigStreamRunningCount;

                    pictureBaseCount = (int) (pictureBaseCount * THREAD_POOL_FACTOR);
                    bigFileBaseCount = (int) (bigFileBaseCount * THREAD_POOL_FACTOR);

                    // Each deque has no capacity bound, so the limit on concurrent cells is
                    // enforced by the counters, not by the pool.
                    executorPictureService = Jarvis.a("Starman-PictureService",
                            pictureBaseCount,
                            pictureBaseCount,
                            THREAD_POOL_KEEP_TIME, TimeUnit
                                    .SECONDS,
                            new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "Starman-PictureService");
                                }
                            });
                    // Core threads may time out, so idle threads end after THREAD_POOL_KEEP_TIME
                    // seconds even though core and max sizes are equal.
                    executorPictureService.allowCoreThreadTimeOut(true);

                    executorBigStreamService = Jarvis.a("Starman-BigStreamService",
                            bigFileBaseCount,
                            bigFileBaseCount,
                            THREAD_POOL_KEEP_TIME,
                            TimeUnit
                                    .SECONDS,
                            new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "Starman-BigStreamService");
                                }
                            });

                    executorBigStreamService.allowCoreThreadTimeOut(true);

                    isInitThreadPool.compareAndSet(false, true);
                }
            }
        }
    }

    private void handlerDownloadTask(DownloadTask task) {
        // A task already running is ignored entirely, keeping its current cell and status.
        if (task.isDownloadTaskRunning()) {
            Log.d("DownloadTask > task is running");
            return;
        }
        task.startTaskTime();
        synchronized (SYNC) {
            printfDispatcherStatus("exec");

            /**
             * 初始化任务状态
             */
            task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.NONE);

            /**
             *
             * 添加任务逻辑
             * 1 如果是跟正在执行的task.getId() 相同 && 是恢复任务，就需要取消当前的的任务，新建一个任务创建一个新的执行队列
             * 2 如果是跟正在执行的task.getId() 相同 则这个任务进入同步等待
             * 3 ready队列有对应task.getId() 任务 就添加到该队列
             * 4 运行的队列 运行的任务超过最大值，加入等待任务
             * 5 已经创建的队列下载任务数量超过最大值，加入同步队列
             */
            DownloadCell runningCell = runningCellQueue.get(task.getId());
            DownloadCell readyCell = readyCellQueue.get(task.getId());
            DownloadCell syncCell = syncCellQueue.get(task.getId());

            /**
             * 没有找到 running 对应的队列
             */
            boolean needCreateNewQueue = true;
            // needCreateNewQueue means no existing cell took the task. needTestSyncQueue means a
            // running cell with this id exists but cannot take it, so any new cell must wait in
            // sync instead of running beside it.
            boolean needTestSyncQueue = false;


            /**
             * running 找到一个可以加的队列
             * 并且不是断点续传的
             */
            if (runningCell != null) {
                // A restored task cancels every task of the running cell and never joins it. The
                // task then goes to the ready or sync cell for this id, or to a new sync cell.
                if (task.isRestoreDownload()) {
                    runningCell.cancelAllTask();
                    Log.d("starman > restore cancel all : " + task.getUrl());
                    /**
                     * 断点续传，取消队列里面正在执行的任务，所有项取消，
                     * 重新创建队列并且做同步处理
                     */
                    needCreateNewQueue = true;
                    needTestSyncQueue = true;
                } else if (runningCell.addTask(task)) {
                    Log.d("starman > addTask to running success :  " + task.getUrl());
                    needCreateNewQueue = false;
                    needTestSyncQueue = false;
                } else {
                    // The running cell refused the task, so it is handled like a restore: a
                    // separate cell is needed, and it must wait in sync.
                    needCreateNewQueue = true;
                    needTestSyncQueue = true;
                }
            }

            /**
             * 低优先级队列可以加的队列
             */
            if (needCreateNewQueue && readyCell != null && readyCell.addTask(task)) {
                // This is also reached on the restore path, because needCreateNewQueue is still
                // true there.
                Log.d("starman > add to ready queue : " + task.getUrl());
                needCreateNewQueue = false;
            }

            /**
             * 恢复任务时必须创建新的队列，但是为了避免重复创建队列，重复下载的问题，就需要等待前一个下载任务释放
             * 所以这个时候需要判断是否可以放到同步等待队列
             */
            if (needTestSyncQueue && syncCell != null && syncCell.addTask(task)) {
                // Tried only when a running cell exists for this id. A sync cell that takes the
                // task means no new cell is built.
                Log.d("starman > add to sync queue : " + task.getUrl());
                needTestSyncQueue = false;
                needCreateNewQueue = false;
            }

            /**
             * 没有已经存在的队列，只有创建队列了
             */
            if (needCreateNewQueue) {
                Log.d("starman > is NewCell : " + task.getUrl());
                // The cell is created from this task and then given it, so it starts holding this
                // one task.
                DownloadCell newCell = new DownloadCell(task);
                newCell.addTask(task);

                newCell.setDownloadTaskType(task.getDownloadType());

                boolean canRunNext = false;

                /**
                 * 新的在队列ready和running队列里面都么有找到需要的执行队列
                 * 需要同步下载处理
                 */
                if (needTestSyncQueue) {
                    // Sync cells are neither submitted nor counted. finish moves this one to ready
                    // after the running cell with this id ends.
                    newCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE);
                    task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                    syncCellQueue.put(task.getId(), newCell);
                } else {
                    /**
                     * 新任务
                     */
                    if (newCell.getDownloadTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM) {
                        // Example: with a cap of 2 and two big-stream cells submitted,
                        // bigStreamCount is 2, so the new cell falls through to the ready queue.
                        if (bigStreamCount.get() < maxBigStreamRunningCount) {
                            task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                            newCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                            // execute returns at once. The counter rises under SYNC, the same lock
                            // finish holds when it lowers it.
                            executorBigStreamService.execute(newCell);
                            bigStreamCount.incrementAndGet();
                            runningCellQueue.put(task.getId(), newCell);
                            canRunNext = true;
                        }
                    } else if (task.getDownloadType() == DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM) {
                        // Same steps as the big-stream branch, using the picture pool and counter.
                        if (pictureStreamCount.get() < maxPictureRunningCount) {
                            task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                            newCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                            executorPictureService.execute(newCell);
                            pictureStreamCount.incrementAndGet();
                            runningCellQueue.put(task.getId(), newCell);
                            canRunNext = true;
                        }
                    } else {
                        // 其他类型的任务不进入ready队列
                        canRunNext = true;
                    }

                    // Cap reached: the cell waits in ready, and the list is re-sorted so finish
                    // starts the highest ranked eligible cell next.
                    if (!canRunNext) {
                        newCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
                        task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                        readyCellQueue.put(task.getId(), newCell);
                        readyPriorityCells.add(newCell);
                        queuePriority();
                    }
                }
            }
        }
    }

    private void queuePriority() {
        // Relies on DownloadCell being Comparable. The sort is stable, so cells that compare equal
        // keep their insertion order.
        Collections.sort(readyPriorityCells);
    }

    @Override
    public void cancel(DownloadTask task) {
        // Cancels the task in each cell holding its id, since ready, sync and running can each
        // hold one at the same time. Cells stay in their maps here; only finish removes them.
        synchronized (SYNC) {
            DownloadCell runningCell = runningCellQueue.get(task.getId());
            DownloadCell readyCell = readyCellQueue.get(task.getId());
            DownloadCell syncCell = syncCellQueue.get(task.getId());

            if (runningCell != null) {
                runningCell.cancelTask(task);
            }

            if (readyCell != null) {
                readyCell.cancelTask(task);
            }

            if (syncCell != null) {
                syncCell.cancelTask(task);
            }
        }
    }

    @Override
    public void finish(DownloadCell cell) {
        synchronized (SYNC) {
            // containsValue scans the values to confirm this exact cell is stored before its id
            // entry is removed.
            if (readyCellQueue.containsValue(cell)) {
                readyCellQueue.remove(cell.getTaskId());
                readyPriorityCells.remove(cell);
            }

            if (syncCellQueue.containsValue(cell)) {
                syncCellQueue.remove(cell.getTaskId());
            }


            if (runningCellQueue.containsValue(cell)) {
                runningCellQueue.remove(cell.getTaskId());

                // A sync cell waiting on this id is promoted. It is inserted at the front and then
                // re-sorted, so it stays ahead only of cells that compare equal.
                DownloadCell syncCell = syncCellQueue.remove(cell.getTaskId());
                if (syncCell != null) {
                    Log.d("starman > sync cell add to ready cell : " + syncCell.url);
                    syncCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
                    readyCellQueue.put(cell.getTaskId(), syncCell);
                    readyPriorityCells.add(0, syncCell);
                    queuePriority();
                }

                // Frees one slot of the finished cell's type and fills it at once with the first
                // unfinished ready cell of that type. A cell of the other type is never started
                // here.
                if (cell.getDownloadTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM) {
                    bigStreamCount.getAndDecrement();

                    // Example: with a cap of 2, the counter is 2 on entry and drops to 1. A ready
                    // big-stream cell is submitted, and the counter returns to 2. With no ready
                    // cell it stays at 1 until the next exec.
                    DownloadCell nextcell = getDownloadCell(DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM);
                    if (nextcell != null) {
                        nextcell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                        executorBigStreamService.execute(nextcell);
                        runningCellQueue.put(nextcell.getTaskId(), nextcell);
                        bigStreamCount.getAndIncrement();
                    }
                } else if (cell.getDownloadTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM) {

                    pictureStreamCount.getAndDecrement();
                    DownloadCell nextcell = getDownloadCell(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM);
                    if (nextcell != null) {
                        nextcell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                        executorPictureService.execute(nextcell);
                        runningCellQueue.put(nextcell.getTaskId(), nextcell);
                        pictureStreamCount.getAndIncrement();
                    }
                }
            }

            printfDispatcherStatus("finish");

        }
    }

    /**
     * Returns the first unfinished cell of the wanted type in sorted order, or null. Skipped
     * cells, including finished ones, stay in place. The chosen cell is removed from both ready
     * structures so it cannot be started twice.
     */
    public DownloadCell getDownloadCell(DownloadTask.DOWNLOAD_TASK_TYPE type) {
        Iterator<DownloadCell> cellIterator = readyPriorityCells.iterator();
        DownloadCell downloadCell = null;

        while (cellIterator.hasNext()){
            downloadCell = cellIterator.next();
            if (downloadCell.getDownloadTaskType() == type && !downloadCell.isFinishCell()){
                break;
            }else {
                // Clearing it here leaves downloadCell null when the loop ends without a match.
                downloadCell = null;
            }
        }

        if (downloadCell != null) {
            readyCellQueue.remove(downloadCell.getTaskId());
            readyPriorityCells.remove(downloadCell);
        }
        return downloadCell;
    }
}
