/*
 * Creates named threads and executors, first asking Jarvis for each and falling back to a plain
 * Thread or an Executors pool when Jarvis returns null. Thread names get the xm_t_ prefix and pool
 * names xm_p_; the pool name is passed only to Jarvis, so a fallback executor does not carry it.
 */
package com.sankuai.xm.threadpool;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class ThreadPoolFactory {
    static {
        com.meituan.android.paladin.b.a("49b8f8a62aab62369d4a89f0c06b2259");
    }

    /**
     * The fallback keeps the prefixed name, e.g. "decode" becomes "xm_t_decode", and is returned
     * unstarted.
     */
    public static Thread newNamedThread(String name, Runnable r) {
        String n = threadName(name);
        Thread t = Jarvis.a(n, r);
        if (t == null) {
            t = new Thread(r);
            t.setName(n);
        }
        return t;
    }

    /**
     * A null factory picks the Jarvis overload without one and the plain Executors fallback; a
     * non-null factory goes to whichever source supplies the executor.
     */
    public static ExecutorService newSingleThreadExecutor(String name, ThreadFactory factory) {
        String n = poolName(name);
        ExecutorService ret = null;
        if (factory == null) {
            ret = Jarvis.a(n);
        } else {
            ret = Jarvis.a(n, factory);
        }

        if (ret == null) {
            if (factory == null) {
                ret = Executors.newSingleThreadExecutor();
            } else {
                ret = Executors.newSingleThreadExecutor(factory);
            }
        }
        return ret;
    }

    public static ExecutorService newCachedThreadExecutor(String name, ThreadFactory factory) {
        String n = poolName(name);
        ExecutorService ret = null;
        if (factory == null) {
            ret = Jarvis.b(n);
        } else {
            ret = Jarvis.b(n, factory);
        }

        if (ret == null) {
            if (factory == null) {
                ret = Executors.newCachedThreadPool();
            } else {
                ret = Executors.newCachedThreadPool(factory);
            }
        }
        return ret;
    }

    /**
     * size becomes the fallback pool's core size; Executors.newScheduledThreadPool throws
     * IllegalArgumentException when it is negative.
     */
    public static ScheduledExecutorService newScheduledExecutor(String name, int size, ThreadFactory factory) {
        String n = poolName(name);
        ScheduledExecutorService ret = null;
        if (factory == null) {
            ret = Jarvis.b(n, size);
        } else {
            ret = Jarvis.a(n, size, factory);
        }

        if (ret == null) {
            if (factory == null) {
                ret = Executors.newScheduledThreadPool(size);
            } else {
                ret = Executors.newScheduledThreadPool(size, factory);
            }
        }
        return ret;
    }

    /**
     * Example: "net" gives "xm_p_net"; a null name gives "xm_p_null".
     */
    public static String poolName(String name) {
        return "xm_p_" + name;
    }

    public static String threadName(String name) {
        return "xm_t_" + name;
    }
}
