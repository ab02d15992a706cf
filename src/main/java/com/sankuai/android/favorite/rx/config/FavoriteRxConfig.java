/*
 * Holds one shared static handler that TokenAsyncTask calls when a user is locked.
 */
package com.sankuai.android.favorite.rx.config;

import com.meituan.android.paladin.b;
import com.sankuai.android.spawn.utils.UserLockedExceptionHandler;

public class FavoriteRxConfig {
    public static UserLockedExceptionHandler errorHandler;

    static {
        b.a("bbf80c0cd7e89bc143c2e289127be453");
    }
}
