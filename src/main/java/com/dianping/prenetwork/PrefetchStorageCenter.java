/*
 * Holds one storage handle named "pre_network_cache", opened with mode 2 and the app version code.
 * The class exposes string set, get and remove calls, and each call passes the same config n.a.
 * When the stored version is older or newer than the current one, the callback calls f on that
 * storage.
 */
package com.dianping.prenetwork;

import android.content.Context;

import com.meituan.android.cipstorage.aa;
import com.meituan.android.cipstorage.k;
import com.meituan.android.cipstorage.n;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

/**
 * 存储器
 */
public class PrefetchStorageCenter {
    static {
        b.a("e54c2ebc465c78f2685505ac2c0e73c6");
    }

    private k cipStorageCenter;
    private n cipStorageConfig;

    // modelUrl集合
    public static final String PREFETCH_MODEL_URL_SET = "prefetch_model_url_set";

    public PrefetchStorageCenter(Context context) {
        // Integer.parseInt throws NumberFormatException if the version code is not a plain
        // integer, so construction fails in that case.
        cipStorageCenter = k.a(context, "pre_network_cache", 2, Integer.parseInt(
                AppUtil.getVersionCode(context)),
                new aa() {
                    @Override
                    public void onUpgrade(k storage, int oldV, int newV) {
                        storage.f();
                    }

                    @Override
                    public void onDowngrade(k storage, int oldV, int newV) {
                        storage.f();
                    }
                });
        cipStorageConfig = n.a;
    }

    public boolean setString(String key, String obj) {
        // Returns the boolean result of a, passing the key and value straight through.
        return cipStorageCenter.a(key, obj, cipStorageConfig);
    }

    public String getString(String key) {
        // Passes null as the default value for the lookup.
        return cipStorageCenter.b(key, (String) null, cipStorageConfig);
    }

    public void remove(String key) {
        cipStorageCenter.b(key, cipStorageConfig);
    }
}
