/*
 * Wraps the `Horn` remote-config library for the SDK. `init` initializes `Horn` and then registers
 * the entry-gray and process-mode keys. The static `register` moves each registration off the UI
 * thread and then applies the stored debug flag to that key through `debug`.
 */
package com.meituan.doraemon.ab;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.thread.MCThreadUtil;

public class MCHorn {
    private static final String TAG = "MCHorn";

    private static volatile MCHorn instance;

    static {
        b.a("024d0ac5929d9afbc9e2df34a7fa5422");
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls create one instance.
     */
    public static MCHorn getInstance() {
        if (instance == null) {
            synchronized (MCHorn.class) {
                if (instance == null) {
                    instance = new MCHorn();
                }
            }
        }
        return instance;
    }
    /**
     * `Horn.init` runs before the two registrations. On the UI thread those registrations only
     * post work and return before `Horn.register` runs.
     */
    public void init(Context context) {
        Horn.init(context);
        MiniAppEntryGrayHorn.getInstance().register();
        MCProcessHorn.getInstance().register();
    }

    private static void registerInternal(final String hornKey, final HornCallback horncallback) {
        Horn.register(hornKey, horncallback);
        debug(hornKey);
    }

    /**
     * Called on the UI thread, the registration is handed to `MCThreadUtil.execute` and this
     * method returns before it happens. Off the UI thread it runs inline.
     */
    public static void register(final String hornKey, final HornCallback horncallback) {
        if(MCThreadUtil.isOnUiThread()) {
            MCThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    registerInternal(hornKey, horncallback);
                }
            });
        } else {
            registerInternal(hornKey, horncallback);
        }

    }

    /**
     * Uses `MCEnviroment.appContext`, which is null unless the host has assigned it.
     */
    public static void debug(@NonNull String hornKey) {
        Horn.debug(MCEnviroment.getAppContext(), hornKey, getHornDebug());
    }
    static boolean getHornDebug() {
        return MCEnviroment.getHornDebug();
    }

}
