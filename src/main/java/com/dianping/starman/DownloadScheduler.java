/*
 * Groups download tasks into cells keyed by task key and runs the cells on two thread pools, one
 * for picture streams and one for big-file streams. enqueue builds the pools on first use, then
 * dispatch either attaches the task to a running, ready or sync cell that already has its key, or
 * makes a new cell. A new cell runs at once while its type's running count is below the limit;
 * otherwise it waits in the sorted ready queue, or in the sync map when a cell with the same key
 * is already running. onCellFinished drops a finished cell, moves its sync cell to the ready queue
 * and starts the next ready cell of the same type. dispatch, detachTask and onCellFinished change
 * the maps and queue only while holding lock.
 */
package com.dianping.starman;

import com.dianping.starman.util.MonitorLog;
import com.meituan.android.paladin.Paladin;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadScheduler {

    /**
     * Each map is keyed by task key and holds one cell per key. readyCells mirrors readyQueue for
     * lookup by key, while readyQueue keeps the run order.
     */
    private final HashMap<String, DownloadCell> runningCells = new HashMap<String, DownloadCell>();
    private final HashMap<String, DownloadCell> readyCells = new HashMap<String, DownloadCell>();
    /**
     * Cells that must wait until the running cell with the same key finishes; onCellFinished moves
     * them to the ready queue.
     */
    private final HashMap<String, DownloadCell> syncCells = new HashMap<String, DownloadCell>();
    private final List<DownloadCell> readyQueue = new LinkedList<DownloadCell>();
    private final Object lock = new Object();
    /**
     * Counts cells handed to each executor. These counts, not the executors' active counts, are
     * checked against maxBigFileThreads and maxPictureThreads.
     */
    private final AtomicInteger runningBigFileCount = new AtomicInteger();
    private final AtomicInteger runningPictureCount = new AtomicInteger();

    /**
     * Null until initExecutors runs. Volatile, so other threads see the executors once the
     * double-checked init has assigned them.
     */
    volatile ThreadPoolExecutor bigFileExecutor = null;
    volatile ThreadPoolExecutor pictureExecutor = null;


    /**
     * Read from StarmanConfig once, during initExecutors; 0 before that, so no cell can start
     * until the pools exist.
     */
    volatile int maxPictureThreads = 0;
    volatile int maxBigFileThreads = 0;
    final AtomicBoolean initialized = new AtomicBoolean(false);

    static {
        Paladin.record("5c91818b3b864dc51a974db6428222f6");
    }

    /**
     * initExecutors must come first, because dispatch may call execute on either executor.
     */
    public void enqueue(DownloadTask task) {
        initExecutors();
        dispatch(task);
    }

    /**
     * Runs only when debug is enabled. Callers hold lock, so the three map sizes are read
     * together. The big-file figure is the executor's active thread count, but the picture figure
     * is runningPictureCount.
     */
    private void logQueueState(String s) {
        if (StarmanConfig.isDebugEnabled()) {
            int readySize = this.readyCells.size();
            int syncSize = this.syncCells.size();
            int runningSize = this.runningCells.size();
            int bigFileActiveCount = bigFileExecutor != null ? bigFileExecutor.getActiveCount() : 0;
            StarmanLogger.getInstance().logDispatcherStatus(s, readySize, syncSize, runningSize, bigFileActiveCount, runningPictureCount.get());
        }
    }


    /**
     * Double-checked locking: the second check inside the block stops two racing threads from each
     * building a pair of pools.
     */
    private void initExecutors() {
        if (!initialized.get()) {
            synchronized (DownloadScheduler.class) {
                if (!initialized.get()) {
                    maxBigFileThreads = StarmanConfig.getSyncPoolSize();
                    maxPictureThreads = StarmanConfig.getThreadPoolSize();

                    // Worked example: a pool size of 4 gives picture_k = (int) (4 * 1.5F) = 6
                    // threads, more than the 4 cells dispatch lets run. Core and max sizes are
                    // equal and the deque is unbounded, so each pool stays at picture_k or
                    // bigfile_k threads.
                    int picture_k = (int) (maxPictureThreads * 1.5F);
                    int bigfile_k = (int) (maxBigFileThreads * 1.5F);

                    pictureExecutor = Jarvis.newThreadPoolExecutor("Starman-PictureService", picture_k, picture_k, 300L,
                            TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "Starman-PictureService");
                                }
                            });
                    // Lets idle core threads exit after the 300-second keep-alive.
                    pictureExecutor.allowCoreThreadTimeOut(true);
                    bigFileExecutor = Jarvis.newThreadPoolExecutor("Starman-BigStreamService", bigfile_k, bigfile_k, 300L,
                            TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "Starman-BigStreamService");
                                }
                            });
                    bigFileExecutor.allowCoreThreadTimeOut(true);
                    // The flag is set only after both executors are assigned, so a thread that
                    // skips init always finds them ready.
                    initialized.compareAndSet(false, true);
                }
            }
        }
    }

    /**
     * A new task ends up in one of four places: merged into an existing cell with its key, running
     * at once, waiting in readyQueue, or waiting in syncCells.
     */
    private void dispatch(DownloadTask task) {
        // A task that is already READY, START or PROCESS is not dispatched a second time.
        if (task.isActive()) {
            MonitorLog.log("DownloadTask > task is running");
            return;
        }

        task.markStartTime();
        synchronized (lock) {
            logQueueState("exec");
            // Resets status before placement. Only the branches that create a cell set READY here.
            task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.NONE);
            DownloadCell runningCell = runningCells.get(task.getKey());
            DownloadCell readyCell = readyCells.get(task.getKey());
            DownloadCell syncCell = syncCells.get(task.getKey());
            // isNew means no existing cell has taken the task yet. append means a cell with this
            // key is running, so any new cell must wait in syncCells instead of running.
            boolean isNew = true;
            boolean append = false;

            // 尝试将Task加入，成功则返回，失败则创建新的DownloadCell
            if (runningCell != null) {
                // A breakpoint task cancels the running cell and gets a new cell queued behind it
                // in sync. The resumed download therefore starts only after the cancelled one
                // finishes.
                if (task.isBreakPoint()) {
                    runningCell.cancel();
                    MonitorLog.log("starman > restore cancel all : " + task.getUrl());
                    isNew = true;
                    append = true;
                } else if (runningCell.addTask(task)) {
                    MonitorLog.log("starman > addTask to running success :  " + task.getUrl());
                    isNew = false;
                    append = false;
                } else {
                    isNew = true;
                    append = true;
                }
            }

            // Tried whenever no running cell took the task, including after a breakpoint cancel.
            // If the ready cell accepts it, isNew becomes false, so no sync cell is created.
            if (isNew && readyCell != null && readyCell.addTask(task)) {
                MonitorLog.log("starman > add to ready queue : " + task.getUrl());
                isNew = false;
            }

            // Trace: a running cell refuses the task and there is no ready cell, so isNew and
            // append are both true. An existing sync cell may take the task here; otherwise a new
            // cell goes into syncCells below.
            if (append && syncCell != null && syncCell.addTask(task)) {
                MonitorLog.log("starman > add to sync queue : " + task.getUrl());
                isNew = false;
                append = false;
            }

            if (isNew) {
                MonitorLog.log("starman > is NewCell : " + task.getUrl());
                // The task is also passed to addTask, so the new cell holds it like any merged
                // task.
                DownloadCell cell = new DownloadCell(task);
                cell.addTask(task);
                cell.setTaskType(task.getType());
                if (!append) {
                    boolean activated = true;
                    // The big-file branch tests the cell's type and the picture branch tests the
                    // task's type. Both hold the same value after setTaskType.
                    if (cell.getTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM) {
                        // Example: with maxBigFileThreads 2 and two big-file cells running, the
                        // check fails and the cell waits in the ready queue.
                        if (runningBigFileCount.get() < maxBigFileThreads) {
                            task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                            cell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                            bigFileExecutor.execute(cell);
                            runningBigFileCount.incrementAndGet();
                            runningCells.put(task.getKey(), cell);
                            activated = false;
                        }
                    } else if (task.getType() == DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM) {
                        if (runningPictureCount.get() < maxPictureThreads) {
                            task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                            cell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                            pictureExecutor.execute(cell);
                            runningPictureCount.incrementAndGet();
                            runningCells.put(task.getKey(), cell);
                            activated = false;
                        }
                    } else {
                        // A task of neither type is neither started nor queued here.
                        activated = false;
                    }
                    if (activated) {
                        cell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
                        task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                        readyCells.put(task.getKey(), cell);
                        readyQueue.add(cell);
                        // Re-sorted after each insert using DownloadCell's natural ordering, which
                        // decides which ready cell pollReadyCell takes first.
                        sortReadyQueue();
                    }
                } else {
                    cell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE);
                    task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                    syncCells.put(task.getKey(), cell);
                }
            }
        }
    }

    private void sortReadyQueue() {
        Collections.sort(readyQueue);
    }

    /**
     * Removes the task from every cell stored under its key. The cells themselves stay in the
     * maps.
     */
    public void detachTask(DownloadTask task) {
        synchronized (lock) {
            DownloadCell runningCell = runningCells.get(task.getKey());
            DownloadCell readyCell = readyCells.get(task.getKey());
            DownloadCell syncCell = syncCells.get(task.getKey());
            if (runningCell != null) {
                runningCell.removeTask(task);
            }

            if (readyCell != null) {
                readyCell.removeTask(task);
            }

            if (syncCell != null) {
                syncCell.removeTask(task);
            }
        }
    }

    /**
     * Must run once for each cell that ends. Without it that type's running count never drops, and
     * its ready cells stay queued.
     */
    public void onCellFinished(DownloadCell cell) {
        synchronized (lock) {
            // containsValue scans the whole map. Removal uses cell.getTaskId(), which must match
            // the key the cell was stored under.
            if (readyCells.containsValue(cell)) {
                readyCells.remove(cell.getTaskId());
                readyQueue.remove(cell);
            }

            if (syncCells.containsValue(cell)) {
                syncCells.remove(cell.getTaskId());
            }

            if (runningCells.containsValue(cell)) {
                runningCells.remove(cell.getTaskId());
                // The sync cell waiting on this key is put at the head of readyQueue and then
                // sorted with the rest. It can be picked by the poll below if its type matches.
                DownloadCell sync_cell = syncCells.remove(cell.getTaskId());
                if (sync_cell != null) {
                    MonitorLog.log("starman > sync cell add to ready cell : " + sync_cell.url);
                    sync_cell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
                    readyCells.put(cell.getTaskId(), sync_cell);
                    readyQueue.add(0, sync_cell);
                    sortReadyQueue();
                }

                // A finished cell frees one slot, and at most one ready cell of the same type is
                // started, so the count never goes past its limit here.
                if (cell.getTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM) {
                    runningBigFileCount.getAndDecrement();
                    DownloadCell ready_cell = pollReadyCell(DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM);
                    if (ready_cell != null) {
                        ready_cell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                        bigFileExecutor.execute(ready_cell);
                        runningCells.put(ready_cell.getTaskId(), ready_cell);
                        runningBigFileCount.getAndIncrement();
                    }
                } else if (cell.getTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM) {
                    runningPictureCount.getAndDecrement();
                    DownloadCell ready_cell = pollReadyCell(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM);
                    if (ready_cell != null) {
                        ready_cell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                        pictureExecutor.execute(ready_cell);
                        runningCells.put(ready_cell.getTaskId(), ready_cell);
                        runningPictureCount.getAndIncrement();
                    }
                }
            }
            // Logged after every finish, even when the cell was found in none of the maps.
            logQueueState("finish");
        }
    }

    /**
     * Returns the first cell of the given type in sorted order that is not closed, and removes it
     * from both readyQueue and readyCells. Closed cells are skipped but left queued. It takes no
     * lock itself; onCellFinished calls it while holding lock.
     */
    public DownloadCell pollReadyCell(DownloadTask.DOWNLOAD_TASK_TYPE taskType) {
        DownloadCell cell = null;
        for (DownloadCell item : readyQueue) {
            if (item.getTaskType() == taskType && !item.isClosed()) {
                cell = item;
                break;
            }
        }
        if (cell != null) {
            readyCells.remove(cell.getTaskId());
            readyQueue.remove(cell);
        }
        return cell;
    }
}
