/*
 * Startup step that, on the background pass, has BluetoothUtils restore the last device, using the
 * application kept by the base class.
 */
package com.dianping.init;

import com.dianping.base.app.MerApplication;
import com.dianping.init.base.AbstractInit;
import com.dianping.printer.utils.BluetoothUtils;

public class BluetoothInit extends AbstractInit {
    public BluetoothInit(MerApplication application) {
        super(application);
    }

    @Override
    public void asyncInit() {
        super.asyncInit();
        BluetoothUtils.restoreLastDevice(application);
    }
}
