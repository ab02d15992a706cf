/*
 * Process-wide singleton, created lazily, that can register a YodaPlugin with PluginManager.
 */
package com.meituan.epassport;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.plugins.YodaPlugin;
import com.meituan.epassport.constants.AccountGlobal;

public class EpassportManager {
    public static Context context;
    private static volatile EpassportManager instance;

    static {
        PaladinResources.register("58fa6aa635570b9081440730e3479cdf");
    }

    public static EpassportManager getInstance() {
        if (instance != null) {
            return instance;
        }
        // Double-checked locking: the volatile field lets threads on the fast path above see a
        // fully built instance, and the second null check inside the lock stops two racing threads
        // from each creating one.
        synchronized (EpassportManager.class) {
            if (instance == null) {
                instance = new EpassportManager();
            }
        }
        return instance;
    }

    void registerYodaPlugin() {
        PluginManager.getInstance().register(new YodaPlugin() {
            @Override
            public String getValue() {
                return AccountGlobal.INSTANCE.getAccountParams().getYodaPluginValue();
            }
        });
    }
}
