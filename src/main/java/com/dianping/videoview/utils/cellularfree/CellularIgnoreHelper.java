/*
 * Remembers, for the life of the process only, that the user chose to ignore the cellular-data
 * restriction. setIgnore records the choice against the default data card's IMSI when it can be
 * read with the phone-state permission; otherwise it sets a global flag. isIgnore prefers a
 * per-IMSI entry and falls back to the global flag.
 */
package com.dianping.videoview.utils.cellularfree;

import android.Manifest;
import android.content.Context;

import com.dianping.util.PermissionCallbacks;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

public class CellularIgnoreHelper {

    static {
        PaladinResources.register("334f3ddd1960e79113548197dc8a7240");
    }

    private static CellularIgnoreHelper instance = new CellularIgnoreHelper();

    public static CellularIgnoreHelper getInstance() {
        return instance;
    }

    private CellularIgnoreHelper() {
    }

    private Map<String, Boolean> ignoreStore = new HashMap<>();

    private boolean ignoreGlobal = false;

    private static final String[] PERMISSION = new String[]{
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Captured once when the singleton is created, so the environment needs an application context
     * before getInstance is first called.
     */
    private Context applicationContext = IMVideoEnvironment.getInstance().applicationContext;

    /**
     * 设置忽略当前网络卡的限制，无法获取imsi时全局忽略
     */
    public void setIgnore() {
        if (!SimNumberHelper.getDefaultDataIMSI(applicationContext).equals("invalid") && PermissionCallbacks.hasPermission(applicationContext, PERMISSION[0])) {
            ignoreStore.put(SimNumberHelper.getDefaultDataIMSI(applicationContext), true);
        } else {
            ignoreGlobal = true;
        }
    }

    /**
     * 获取当前网络卡是否忽略限制
     */
    public boolean isIgnore() {
        if (PermissionCallbacks.hasPermission(applicationContext, PERMISSION[0])) {
            String imsi = SimNumberHelper.getDefaultDataIMSI(applicationContext);
            // Example: setIgnore without permission sets the global flag; after a later grant, a
            // card with no entry still reports ignored.
            return ignoreStore.containsKey(imsi) ? ignoreStore.get(imsi) : ignoreGlobal;
        } else {
            return ignoreGlobal;
        }
    }
}
