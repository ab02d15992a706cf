/*
 * Holds one shared printer service and runs print jobs on it. getPrinterService lazily creates a
 * PhonePrinter, and submitPrintTask wraps a DPPosPrinterTask in a task that connects, writes the
 * configured number of copies and disconnects. A status listener then turns the task's result into
 * a call on the callback the job supplied. resetPrintService drops the shared instance and builds
 * a fresh one.
 */
package com.dianping.printer;

import com.dianping.app.DPApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.printer.common.PhonePrinter;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.BaseResTask;
import com.dianping.utils.PrinterUtils;
import com.meituan.android.paladin.b;

public class DPPosPrinterTaskPool {

	/**
	 * Shared by every caller; created on first use and replaced only by resetPrintService.
	 */
	private static DPPosPrinterService printerService;

    static {
        b.a("aaf32b7f984ebec135a6f54b0046175f");
    }

    /**
     * Synchronized so two threads cannot each create their own instance on first use.
     */
    public static synchronized DPPosPrinterService getPrinterService() {
        if (printerService == null) {
            DPApplication.instance();
            printerService = new PhonePrinter();
        }
        return printerService;
    }
    
    public static void resetPrintService() {
    	if (printerService != null) {
    		printerService.releasePrinter();
    		printerService = null;
    	}
    	getPrinterService().initPrint(NovaApplication.instance());
    }

    public static void submitPrintTask(final DPPosPrinterTask task, String msg) {
        // With the switch off the job is dropped without any callback.
        if (!PrinterUtils.ifPrintSwitcherOn())
            return;
        BaseResTask posPrintTask = new BaseResTask() {
            @Override
            public void execute() {
                int count = PrinterUtils.getPrintCount(NovaApplication.instance()
                        .getApplicationContext());
                getPrinterService().setPrintCallBack(task.createCallBack());
                getPrinterService().startPrint();
                // Stays false if creating or writing any copy throws, so the status is FAIL even
                // when the connection closes cleanly.
                boolean printed = false;
                try {
                    for (int i = 0; i < count; i++) {
                        task.createPrinterTask(getPrinterService()).submitPrint();
                    }
                    printed = true;
                } finally {
                    // endPrint is evaluated before printed, so the connection is closed on every
                    // path; e.g. a count of 0 writes nothing yet gives SUCCESS when startPrint
                    // succeeded.
                    setStatus(getPrinterService().endPrint() && printed ? ResTask.TaskStatus.SUCCESS : ResTask.TaskStatus.FAIL);
                }
            }
        };
        posPrintTask.addTaskExeListener(new ResTask.TaskListener() {

            @Override
            public void onStatusChanged(ResTask task, ResTask.TaskStatus taskStatus) {
                // Every status other than SUCCESS is reported as a failure.
                DPPosPrintCallback callback = getPrinterService().getPrintCallBack();
                if (callback == null)
                    return;
                if (taskStatus == ResTask.TaskStatus.SUCCESS) {
                    callback.onPrintSuccess("success");
                } else {
                    callback.onPrintFailed("fail");
                }
            }
        });
        PrintService.init().submit(posPrintTask);
    }

}
