/*
 * Configures printing in the async phase. It calls PrintService.init with the SINGLE_SYNC resource
 * type and 1, then passes the application to the printer returned by PrintManager.getPrinter().
 */
package com.dianping.init.secondary;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.dianping.printer.PrintManager;
import com.dianping.printer.PrintService;
import com.dianping.resservice.ResService;

public class PrintServiceInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("d5c83174289099adb47922c341652c68");
    }

    @Override
    public void asyncInit(Application application) {
        PrintService.init(ResService.ResServiceType.SINGLE_SYNC, 1);
        PrintManager.getPrinter().withContext(application);
    }

    @Override
    public String tag() {
        return "PrintServiceInit";
    }
}
