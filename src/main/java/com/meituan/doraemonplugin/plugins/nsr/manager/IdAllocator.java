/*
 * Hands out ids from one shared counter: 1000000 first, then 2000000, rising by 1000000 per
 * synchronized call.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

public class IdAllocator {

    private static int nextBase;

    static {
        com.meituan.android.paladin.b.a("549f5ad6e4b2a18d9a44166507188c9e");
        nextBase = 1000000;
    }

    public static synchronized int nextId() {
        int id = nextBase;
        nextBase += 1000000;
        return id;
    }

}
