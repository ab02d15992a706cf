package com.dianping.printer.common;

import android.bluetooth.BluetoothSocket;

import com.dianping.base.app.DPApplication;
import com.dianping.printer.PairedPrinter;
import com.dianping.printer.PrintManager;
import com.dianping.printer.PrintResultListener;
import com.dianping.printer.PrintTask;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.Printer;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.PrintSettings;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * The app's Bluetooth printer, as a print task drives it through PrintManager: each line goes out
 * with the ESC/POS alignment its command names.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

    private boolean printing;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // the test before may leave its print job ending on its stopped queue, and its end drops the app's one socket
        AppStart.idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(PrintManager.class.getName() + "$")));
        printing = PrintSettings.hasPrintPermission();
    }

    @After
    public void tearDown() {
        PrintSettings.setPrintPermission(DPApplication.instance(), printing);
        BluetoothUtils.setSelectedDevice(null);
    }

    @Test
    public void centeredAndRightAlignedLinesPrintWithTheirAlignment() throws Exception {
        BluetoothUtils.setSelectedDevice(PairedPrinter.pair("00:11:22:33:44:77"));
        PrintSettings.setPrintPermission(DPApplication.instance(), true);
        // the app's one printer holds the socket of its last job until that job ends: this job's is the one opened after the call
        Field socket = BluetoothPrinter.class.getDeclaredField("socket");
        socket.setAccessible(true);
        Object earlier = socket.get(PrintManager.getPrinter());
        PrintManager.print(new PrintTask() {
            @Override
            public Printer execute(Printer printer) {
                return printer.printCentered("示例餐厅\n", PrintTextSize.NORMAL)
                        .printRightAligned("实际应付：￥56\n", PrintTextSize.NORMAL).feed(5).cutPaper();
            }

            @Override
            public PrintResultListener getCallback() {
                return null;
            }
        }, "com.dianping.dpmerchant.action.push.TEST");

        String receipt = PairedPrinter.printed(() -> {
            try {
                Object now = socket.get(PrintManager.getPrinter());
                return now == earlier ? null : (BluetoothSocket) now;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, "实际应付：￥56");
        // ESC a 1 centres, ESC a 2 aligns right; GS ! 0 is the normal size
        assertTrue(receipt, receipt.contains("\u001ba\u0001\u001d!\u0000示例餐厅"));
        assertTrue(receipt, receipt.contains("\u001ba\u0002\u001d!\u0000实际应付：￥56"));
    }
}
