/*
 * Startup task that, in the async phase, calls BluetoothUtils.restoreLastDevice with the
 * application; the synchronous init phase keeps the inherited empty body.
 */
package com.dianping.init.secondary;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.dianping.printer.utils.BluetoothUtils;

public class BluetoothInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("5f4e41b8cc97133b5f0251fd0ea4c61f");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        BluetoothUtils.restoreLastDevice(application);
    }

    @Override
    public String tag() {
        return "BluetoothInit";
    }
}
