/*
 * Executes AbstractTaskQueue's work using DefaultPump. drainPending moves every immediate task to
 * a local list under lock and runs them outside it. processScheduled runs each scheduled task
 * whose deadline has passed and re-adds periodic ones. It returns the milliseconds until the next
 * deadline. In both paths an entry whose id is in cancelledIds is skipped and its record removed.
 */
package com.sankuai.xm.login.net.taskqueue;

import com.meituan.android.paladin.b;

import java.util.LinkedList;
import java.util.Queue;

public class DefaultTaskQueue extends AbstractTaskQueue
{
    static
    {
        b.a("4f1e4b961b3425078d67be6316a0930e");
    }

    @Override
    protected AbstractPump createPump()
    {
        return new DefaultPump();
    }

    @Override
    public void drainPending()
    {
        // Snapshot and clear under lock, so tasks posted while these run wait for the next drain
        // and task code runs without holding lock.
        Queue<QueuedTask> now = new LinkedList<QueuedTask>();
        synchronized (lock)
        {
            now.addAll(tasks);
            tasks.clear();
        }

        while (true)
        {
            QueuedTask entry;
            synchronized (lock)
            {
                if (now.isEmpty())
                {
                    break;
                }
                entry = now.poll();
            }

            if (entry == null)
            {
                continue;
            }

            if (isCancelled(entry))
            {
                removeCancelled(entry);
                continue;
            }

            runTask(entry);
        }
    }

    @Override
    public long processScheduled()
    {
        Queue<QueuedTask> now = pollDueTasks();

        while (!now.isEmpty())
        {
            QueuedTask entry = now.poll();
            if (entry == null)
            {
                continue;
            }

            if (isCancelled(entry))
            {
                removeCancelled(entry);
                continue;
            }

            runTask(entry);

            // Re-added with the same id and delay; a cancel issued while it ran left the id in
            // cancelledIds, so the next run is skipped.
            if (entry.isPeriodic())
            {
                enqueueScheduled(entry.getTask(), entry.getDelay(), entry.isPeriodic(), entry.getId());
            }
        }

        // Computed after running, so periodic tasks just re-added count toward the next wait.
        return timeUntilNext();
    }

    /**
     * Takes heap entries in deadline order while the head's deadline is at or before one clock
     * reading; at t=1000, deadlines 900 and 1000 are taken and 1001 stays.
     */
    private Queue<QueuedTask> pollDueTasks()
    {
        Queue<QueuedTask> now = new LinkedList<QueuedTask>();
        long t = TimeUtils.nowMillis();

        synchronized (lock)
        {
            while (true)
            {
                if (scheduledTasks == null || scheduledTasks.isEmpty())
                {
                    break;
                }

                QueuedTask entry = scheduledTasks.peek();

                if (entry != null && entry.getDeadline() > t)
                {
                    break;
                }

                // remove scheduled tasks that have reached their deadline
                entry = scheduledTasks.poll();

                // add to the queue for processing
                if (entry != null)
                {
                    now.add(entry);
                }
            }
        }

        return now;
    }


    private long timeUntilNext()
    {
        // figure out when to wakeup
        synchronized (lock)
        {
            if (scheduledTasks == null || scheduledTasks.isEmpty())
            {
                // Returned when nothing is scheduled, as a very long wait.
                return 100000000999L;
            }

            long t = TimeUtils.nowMillis();

            QueuedTask entry;

            entry = scheduledTasks.peek();

            if (entry == null)
            {
                return 100000000999L;
            }

            // Zero when the head is already due, as with a deadline that passed after pollDueTasks
            // read the clock; otherwise the remaining time, so deadline 1500 at t=1200 gives 300.
            long delta = 0;

            if (entry.getDeadline() > t)
            {
                delta = entry.getDeadline() - t;
            }

            return delta;
        }
    }


}
