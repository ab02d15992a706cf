/*
 * Holds process-wide settings: an enabled flag and two lazily created shared services. Each static
 * getter returns null while its holder is unset; otherwise it returns the holder's value, which is
 * created on first use.
 */
package com.sankuai.android.spawn;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.paladin.b;
import com.sankuai.android.spawn.utils.UserLockedExceptionHandler;

public class SpawnConfig {

    public static boolean enabled = true;

    private static LazyHolder<UserLockedExceptionHandler> userLockedHandler;
    private static LazyHolder<LocationLoaderFactory> locationLoaderFactory;

    static {
        b.a("2525d38c7c37808864b2bc3489f051de");
    }

    public static UserLockedExceptionHandler getUserLockedHandler() {
        if (userLockedHandler == null) {
            return null;
        }
        return userLockedHandler.get();
    }

    public static LocationLoaderFactory getLocationLoaderFactory() {
        if (locationLoaderFactory == null) {
            return null;
        }
        return locationLoaderFactory.get();
    }

    /**
     * Creates its value on first access, once, with double-checked locking.
     */
    public static abstract class LazyHolder<T> {
        private volatile T value;

        protected abstract T create();

        public T get() {
            // The volatile field makes a thread that sees a non-null value also see the fully
            // built object. The second check inside the lock stops two threads that both passed
            // the first check from both calling create. If create returns null, the next get tries
            // again.
            if (value == null) {
                synchronized (this) {
                    if (value == null) {
                        value = create();
                    }
                }
            }
            return value;
        }
    }

}
