/*
 * Startup step that, on the background pass, calls PrintService.init with the SINGLE_SYNC resource
 * type and 1, then has the DPPosPrinterTaskPool printer service run initPrint with the
 * application.
 */
package com.dianping.init;

import com.dianping.base.app.MerApplication;
import com.dianping.init.base.AbstractInit;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.printer.PrintService;
import com.dianping.resservice.ResService;

public class PrintServiceInit extends AbstractInit {

    public PrintServiceInit(MerApplication application) {
        super(application);
    }

    @Override
    public void asyncInit() {
        super.asyncInit();
        PrintService.init(ResService.ResServiceType.SINGLE_SYNC, 1);
        DPPosPrinterTaskPool.getPrinterService().initPrint(application);
    }
}
