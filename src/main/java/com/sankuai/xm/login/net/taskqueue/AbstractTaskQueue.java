/*
 * Runs immediate and delayed tasks on one worker thread. start obtains a pump from createPump and
 * launches a named thread that runs it. post and postDelayed add entries under lock, with ids from
 * one shared sequence, and wake the pump; the subclass's drainPending and processScheduled run
 * them. cancel removes a still-queued entry, or records the id so the runner skips an entry
 * already taken out. state moves from 0 (not started) to 1 (worker running) to 2 (pump returned).
 */
package com.sankuai.xm.login.net.taskqueue;

import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.login.ImLogger;
import com.sankuai.xm.login.net.taskqueue.base.Task;
import com.sankuai.xm.login.net.taskqueue.base.TaskQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public abstract class AbstractTaskQueue implements TaskQueue
{
    /**
     * Incremented on each successful start and not read within this class.
     */
    private static int threadCount;
    private Thread worker;

    protected final Object lock = new Object();
    /**
     * 0 before start, 1 once the worker thread runs, 2 after its pump returns; only state 2 makes
     * post and postDelayed refuse work.
     */
    protected int state = 0;
    protected long sequence = 0;

    /**
     * FIFO of immediate tasks and a deadline-ordered heap of delayed ones; both, along with
     * cancelledIds, are guarded by lock.
     */
    protected Queue<QueuedTask> tasks;
    protected PriorityQueue<QueuedTask> scheduledTasks;
    /**
     * Ids cancelled while their entry was in neither queue, for example while it was running; the
     * runner checks this list and removes the id when it skips the entry.
     */
    private List<Long> cancelledIds;

    protected AbstractPump pump;

    /**
     * Returns -1 if the state is not 0 or createPump yields null, otherwise 0 once the thread has
     * been started.
     */
    public int start()
    {
        if (getState() != 0)
        {
            return -1;
        }
        pump = createPump();
        if (pump == null)
        {
            return -1;
        }

        threadCount += 1;

        worker = PlatformHelperWrapper.getInstance().newThread(getName(), new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so the priority change and state 1 are applied before
                // the pump takes over.
                PlatformHelperWrapper.getInstance().setThreadPriority(worker, -19);
                setState(1);
                pump.run(AbstractTaskQueue.this);

                // Reached only after pump.run returns; from here post and postDelayed return -1.
                setState(2);
            }
        });
        worker.start();

        return 0;
    }

    /**
     * Returns the new task id, or -1 for a null task or a stopped queue. Before start, pump is
     * null, so tasks are stored without a wake.
     */
    @Override
    public long post(Task run)
    {
        if (run == null)
        {
            return -1;
        }

        if (getState() == 2)
        {
            return -1;
        }

        long id = enqueue(run);
        if (id != -1 && pump != null)
        {
            pump.wake();
        }

        return id;
    }

    @Override
    public long postDelayed(Task run, long delayMillis, boolean isPeriodic)
    {
        if (run == null)
        {
            return -1;
        }

        if (getState() == 2)
        {
            return -1;
        }

        // Passing -1 asks enqueueScheduled for a fresh id; periodic tasks are later re-added with
        // this same id after each run.
        long id = enqueueScheduled(run, delayMillis, isPeriodic, -1);
        if (id != -1 && pump != null)
        {
            pump.wake();
        }

        return id;
    }

    /**
     * The id is recorded first and then removed from whichever queue holds it. If removal succeeds
     * the record is dropped again, so cancelledIds keeps only ids whose entries were out of both
     * queues. Negative ids, including the -1 failure value from post, are ignored.
     */
    @Override
    public void cancel(long id)
    {
        if (id < 0)
        {
            return;
        }

        synchronized (lock)
        {
            cancelledIds.add(id);
            boolean removedFromQueue = removeFromTasks(id);
            if (!removedFromQueue)
            {
                removedFromQueue = removeFromScheduled(id);
            }
            if (removedFromQueue)
            {
                // The long id is boxed to Long, so this is remove(Object) and deletes that value,
                // not the element at index id.
                cancelledIds.remove(id);
            }
        }

    }

    /**
     * Only empties the queues and cancellation records; it neither ends the pump nor changes
     * state.
     */
    @Override
    public void stop()
    {
        clearQueues();
    }

    /**
     * Uses this object's monitor, which is separate from lock.
     */
    protected synchronized int getState()
    {
        return state;
    }

    protected synchronized void setState(int state)
    {
        this.state = state;
    }

    protected boolean isCancelled(QueuedTask task)
    {
        if (task == null)
        {
            return false;
        }

        synchronized (lock)
        {
            return cancelledIds.contains(task.id);
        }
    }

    protected void removeCancelled(QueuedTask task)
    {
        if (task == null)
        {
            return;
        }

        synchronized (lock)
        {
            cancelledIds.remove(task.id);
        }
    }

    /**
     * Exceptions from a task are logged and swallowed so the caller's loop continues; Errors are
     * not caught.
     */
    protected void runTask(QueuedTask task)
    {
        if (task == null || task.task == null)
        {
            return;
        }
        try
        {
            task.task.run();
        } catch (Exception e)
        {
            ImLogger.logException(e, "AbstractQueue::runTask:: exception: " + e.getMessage());
        }

    }

    protected long enqueue(Task run)
    {
        if (run == null)
        {
            return -1;
        }

        synchronized (lock)
        {
            // Ids start at 1 and come from the same counter as scheduled tasks, so ids are
            // distinct across both queues.
            long id = 1 + sequence;
            sequence = id;

            QueuedTask entry = new QueuedTask(run, 0, false, id);

            tasks.add(entry);

            return id;
        }

    }

    protected long enqueueScheduled(Task run, long delayMillis, boolean isPeriodic, long id)
    {
        if (run == null)
        {
            return -1;
        }

        synchronized (lock)
        {
            // A periodic task being rescheduled passes its existing id so a later cancel of that
            // id still finds it.
            if (id == -1)
            {
                id = 1 + sequence;
                sequence = id;
            }
            QueuedTask entity = new QueuedTask(run, delayMillis, isPeriodic, id);
            // The heap orders by deadline on insertion; createdAt is read at construction, so a
            // re-added periodic task's next deadline counts from when it is re-added.
            scheduledTasks.add(entity);

        }
        return id;
    }

    protected boolean removeFromTasks(long id)
    {
        synchronized (lock)
        {
            Iterator<QueuedTask> iterator = tasks.iterator();
            while (iterator.hasNext())
            {
                AbstractTaskQueue.QueuedTask entry = iterator.next();

                if (entry == null)
                {
                    continue;
                }

                if (entry.id == id)
                {
                    iterator.remove();
                    return true;
                }
            }

            return false;
        }
    }

    protected boolean removeFromScheduled(long id)
    {
        synchronized (lock)
        {
            Iterator<QueuedTask> iterator = scheduledTasks.iterator();
            while (iterator.hasNext())
            {
                AbstractTaskQueue.QueuedTask entry = iterator.next();

                if (entry == null)
                {
                    continue;
                }

                if (entry.id == id)
                {
                    iterator.remove();
                    return true;
                }
            }
            return false;

        }
    }

    private boolean clearQueues()
    {
        synchronized (lock)
        {

            tasks.clear();
            scheduledTasks.clear();
            cancelledIds.clear();

            return true;
        }
    }

    public String getName()
    {
        return "queue";
    }


    protected abstract AbstractPump createPump();

    public abstract void drainPending();

    public abstract long processScheduled();

    public AbstractTaskQueue()
    {
        tasks = new LinkedList<>();
        scheduledTasks = new PriorityQueue<>();
        cancelledIds = new ArrayList<>();
    }

    /**
     * Entry used by both queues, ordered by deadline createdAt + delay. A delay of Long.MAX_VALUE
     * is treated as the deadline itself rather than overflowing. Equal deadlines compare as 0, and
     * PriorityQueue gives no FIFO order among them.
     */
    protected static class QueuedTask implements Comparable
    {

        private Task task;
        private long delay;
        private boolean periodic;
        private long id;
        private long createdAt;


        @Override
        public int compareTo(Object another)
        {
            // Comparing with anything other than a QueuedTask throws ClassCastException.
            return compareDeadline((QueuedTask)another);
        }

        public QueuedTask(Task task, long delay, boolean periodic, long id)
        {
            this.task = task;
            this.delay = delay;
            this.periodic = periodic;
            this.id = id;
            this.createdAt = TimeUtils.nowMillis();
        }

        /**
         * Returns 1 when this deadline is later and -1 when earlier; with createdAt 1000, delay
         * 500 (deadline 1500) against delay 200 (deadline 1200) returns 1.
         */
        public int compareDeadline(QueuedTask op)
        {
            long deadline = getDeadline();
            long deadlineOp = op.getDeadline();
            if (deadlineOp < deadline)
            {
                return 1;
            } else if (deadlineOp == deadline)
            {
                return 0;
            }
            return -1;
        }

        public long getDeadline()
        {
            // Without this check, createdAt + Long.MAX_VALUE would wrap negative and sort first.
            if (delay == Long.MAX_VALUE)
            {
                return delay;
            }
            return createdAt + delay;
        }


        public boolean isPeriodic()
        {
            return periodic;
        }


        public Task getTask()
        {
            return task;
        }


        public long getDelay()
        {
            return delay;
        }


        public long getId()
        {
            return id;
        }


    }
}
