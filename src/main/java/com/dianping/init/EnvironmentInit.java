/*
 * Moves the environment settings into CIPStorage once, then sets the debug window by build type.
 * Debuggable builds get it switched on; other builds get it switched off and the stored net value
 * forced to product.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DeviceInfo;
import com.dianping.debug.utils.DebugWindowUtils;
import com.dianping.init.base.BaseInit;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageMigrator;
import com.meituan.android.cipstorage.StorageType;
import com.meituan.android.paladin.PaladinResources;

public class EnvironmentInit extends BaseInit {

    static {
        PaladinResources.init("d4dae20f2353f115f39e9d9cc6a2ace3");
    }

    @Override
    public void init(Application application) {
        super.init(application);

        final CIPStorageCenter storageCenter = CIPStorageCenter.getInstance(application, "environment", 2);
        // The migrate-environment flag is written only after migrate returns, so if migration
        // throws, it is attempted again on the next start.
        if (!storageCenter.getBoolean("migrate-environment", false)) {
            //向cipstorage迁移数据
            StorageMigrator.migrate(storageCenter, StorageType.NORMAL, "environment");
            storageCenter.putBoolean("migrate-environment", true);
        }

        if (DeviceInfo.isDebuggable()) {
            DebugWindowUtils.enableDebugWindow();
        } else {
            DebugWindowUtils.disableDebugWindow();
            // Release builds overwrite any saved net choice with product; EpassportInit reads this
            // key to choose its environment.
            storageCenter.putString("net", "product");
        }
    }

    @Override
    public String tag() {
        return "EnvironmentInit";
    }
}
