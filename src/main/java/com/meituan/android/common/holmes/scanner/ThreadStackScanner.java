/*
 * Returns the names of the live threads in the process as a JSON array string. It climbs from the
 * current thread's group to the root group and enumerates every thread beneath it.
 */
package com.meituan.android.common.holmes.scanner;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONArray;

public class ThreadStackScanner {
    static {
        PaladinResources.register("958390097c17b8759cabf9d32a7f6fba");
    }


    public static String getThreadInfo() {
        ThreadGroup root = null;
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // walk up to the topmost thread group
        while (group != null) {
            root = group;
            group = group.getParent();
        }

        if (root == null) {
            return "";
        }

        // activeCount is only an estimate, so the array is doubled to leave room for threads
        // started meanwhile; enumerate drops any that still do not fit.
        Thread[] threads = new Thread[root.activeCount() * 2];
        // count is how many slots enumerate actually filled, so copy holds only real entries.
        int count = root.enumerate(threads);

        Thread[] copy = new Thread[count];
        System.arraycopy(threads, 0, copy, 0, count);

        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            if (copy[i] != null) {
                array.put(copy[i].getName());
            }
        }

        return array.toString();
    }
}
