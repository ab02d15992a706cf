/*
 * Creates one ServiceProviderImpl on the first getManager call and returns that same instance on
 * every later call.
 */
package com.meituan.passport;

public class ManagerHolder {

    private static ServiceProvider manager;

    static {
        com.meituan.android.paladin.b.a("7f8b6911a5aa7237c6af1fdde48da37e");
    }

    public static final ServiceProvider getManager() {
        if (manager == null) {
            manager = new ServiceProviderImpl();
        }
        return manager;
    }
}
