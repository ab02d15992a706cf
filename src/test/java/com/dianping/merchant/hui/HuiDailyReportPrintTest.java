/*
 * This test pairs a printer, sets it in both `BluetoothUtils` classes and permits printing. It
 * then broadcasts a daily report as JSON and reads what reaches the phone printer's client socket.
 * `tearDown` clears both device settings so later tests start with no printer chosen.
 */
package com.dianping.merchant.hui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;

import com.dianping.base.app.DPApplication;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.printer.PairedPrinter;
import com.dianping.printer.common.PhonePrinter;
import com.dianping.utils.BluetoothUtils;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.PrinterUtils;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/**
 * The quick-pay daily report: a page's print call (the web bridge's print, broadcast with the
 * report as JSON) prints the report on the chosen Bluetooth printer.
 */
@RunWith(RobolectricTestRunner.class)
public class HuiDailyReportPrintTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @After
    public void tearDown() {
        // There are two `BluetoothUtils` classes, each holding its own device setting, so both are
        // cleared.
        BluetoothUtils.setBluetoothDevice(null);
        com.dianping.printer.utils.BluetoothUtils.setSelectedDevice(null);
    }

    /**
     * Reads the client socket of the task pool's printer service by reflection; an access failure
     * becomes a test failure.
     */
    private static BluetoothSocket socket(Field field) {
        try {
            return (BluetoothSocket) field.get(DPPosPrinterTaskPool.getPrinterService());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPagesPrintCallPrintsTheReport() throws Exception {
        DPApplication app = DPApplication.instance();
        BluetoothDevice printer = PairedPrinter.pair("00:11:22:33:44:66");
        BluetoothUtils.setBluetoothDevice(printer);
        com.dianping.printer.utils.BluetoothUtils.setSelectedDevice(printer);
        // Printing must be permitted, or the report is not sent to the printer.
        PrinterUtils.setPermitPrint(app, true);

        Bundle report = new Bundle();
        report.putString("content", "{\"title\":\"闪惠日报\",\"shopName\":\"示例店\",\"date\":\"2026-12-14\","
                + "\"receiptCount\":12,\"dailyOriginAmount\":1234.5,\"dailySaleAmount\":1100}");
        // The broadcast goes out under the report's biz id, carrying the JSON under "content".
        BroadcastUtils.sendBroadcast(app, HuiConstants.PRINT_BIZ_ID, report);

        Field socketField = PhonePrinter.class.getDeclaredField("mClientSocket");
        socketField.setAccessible(true);
        // Amounts print with two decimals, so 1100 appears as 1100.00 in the total-received line
        // passed here, and 1234.5 as 1234.50.
        String printed = PairedPrinter.printed(() -> socket(socketField), "总实收：1100.00");
        assertTrue(printed, printed.contains("店名：示例店") && printed.contains("总交易额：1234.50"));
    }
}
