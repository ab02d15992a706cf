/*
 * Counting wakeup signal: signal increments a counter and notifies one waiter. await waits up to a
 * timeout only when no signal is pending, then resets the counter. A signal sent before await is
 * therefore not lost.
 */
package com.sankuai.xm.login.net.taskqueue;

import com.meituan.android.paladin.b;

public class WakeupLock
{

    static
    {
        b.a("cd657a39cb8d965bfe92667049034ea6");
    }

    private Object lock;

    private long signals;

    public void signal()
    {
        synchronized (lock)
        {
            signals += 1;
            lock.notify();
        }
    }

    /**
     * Several signals collapse into one wakeup because the counter is zeroed; a timeout of zero or
     * less returns at once.
     */
    public void await(long idleTimeout)
    {
        synchronized (lock)
        {
            if (signals == 0)
            {
                waitLocked(idleTimeout);
            }
            signals = 0;
        }
    }

    private void waitLocked(long idle)
    {
        if (idle > 0)
        {
            try
            {
                // Returns on notify, timeout or a spurious wakeup; an interrupt also ends the
                // wait, and catching it clears the thread's interrupt status.
                lock.wait(idle);
            } catch (InterruptedException e)
            {
                // No-op.
            }
        }
    }

    public WakeupLock()
    {
        lock = new Object();
        signals = 0;
    }
}
