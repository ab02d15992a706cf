/*
 * Runs print jobs on one shared printer through PrintService. getPrinter lazily creates a single
 * BluetoothPrinter under the class lock. With print permission, print wraps a PrintTask in a
 * BaseResTask that prints the configured number of copies and sets SUCCESS or FAIL. A listener
 * then forwards that status to whichever callback the printer holds at that moment.
 */
package com.dianping.printer;

import com.dianping.app.DPApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.printer.common.BluetoothPrinter;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.BaseResTask;
import com.dianping.utils.PrintSettings;

/**
 * 打印管理者类
 */

public class PrintManager {
    private static Printer printer;

    static {
        com.meituan.android.paladin.b.a("aaf32b7f984ebec135a6f54b0046175f");
    }

    public static synchronized Printer getPrinter() {
        if (printer == null) {
            DPApplication.instance();
            printer = new BluetoothPrinter();
        }

        return printer;
    }


    /**
     * 打印任务
     */
    public static void print(final PrintTask printTask, final String logMessage) {
        if (PrintSettings.hasPrintPermission()) {
            BaseResTask resTask = new BaseResTask() {
                @Override
                public void execute() {
                    // A count of zero skips the loop, leaving the result to isPrintSucceeded
                    // alone.
                    int printCount = PrintSettings.getPrintCount(NovaApplication.instance().getApplicationContext());

                    getPrinter().setCallback(printTask.getCallback());
                    getPrinter().reset();
                    boolean printed = false;
                    try {
                        for (int i = 0; i < printCount; i++) {
                            printTask.execute(getPrinter()).printCopy();
                        }
                        printed = true;
                    } finally {
                        // Runs even if a copy throws; printed is then false, so FAIL is set before
                        // the exception propagates.
                        ResTask.TaskStatus status = getPrinter().isPrintSucceeded() && printed ? ResTask.TaskStatus.SUCCESS : ResTask.TaskStatus.FAIL;
                        setStatus(status);
                    }
                }
            };

            resTask.addListener(new ResTask.TaskListener() {
                @Override
                public void onStatusChanged(ResTask task, ResTask.TaskStatus status) {
                    PrintResultListener callback = getPrinter().getCallback();
                    if (callback == null) return;

                    if (status == ResTask.TaskStatus.SUCCESS) {
                        callback.onSuccess("success");
                    } else {
                        callback.onFailure("fail");
                    }
                }
            });
            // init() throws NullPointerException unless PrintService.init(type, threadCount) ran
            // earlier.
            PrintService.init().submit(resTask);
        }
    }
}
