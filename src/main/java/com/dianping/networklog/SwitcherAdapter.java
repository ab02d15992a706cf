/*
 * Implements LogStorage by passing getPath and hasFile, with names unchanged, to the instance from
 * com.dianping.logreportswitcher.d.a().
 */
package com.dianping.networklog;

public class SwitcherAdapter implements LogStorage {
    static {
        com.meituan.android.paladin.b.a("c9e09388672211f5d5834c8700f62649");
    }

    @Override
    public String getPath() {
        return com.dianping.logreportswitcher.d.a().d();
    }

    @Override
    public boolean hasFile(String name) {
        return com.dianping.logreportswitcher.d.a().a(name);
    }
}
