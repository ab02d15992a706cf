/*
 * This test opens the dish-ordering screen for an account identified by an edper token and checks
 * that the orders tab's page URL carries that token. It then pairs a printer and turns on print
 * permission. Finally it broadcasts an order and reads the receipt from the socket of the new
 * print job. `setUp` saves the global print permission and `tearDown` restores it, clearing the
 * chosen device and logging out so later tests start unchanged.
 */
package com.dianping.merchant.dish.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;

import com.dianping.base.app.DPApplication;
import com.dianping.merchant.dish.OrderDishTabFragment;
import com.dianping.printer.PairedPrinter;
import com.dianping.printer.PrintManager;
import com.dianping.printer.common.BluetoothPrinter;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.PrintSettings;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Dish ordering: the orders and menu tabs are the shop's web pages for the signed-in account, and
 * an order page's print call prints the order on the chosen Bluetooth printer.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDishTest {

    /**
     * The print permission as it was before the test, restored in `tearDown`.
     */
    private boolean printing;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The token set here is what the orders page URL must end with.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        printing = PrintSettings.hasPrintPermission();
    }

    @After
    public void tearDown() {
        PrintSettings.setPrintPermission(DPApplication.instance(), printing);
        BluetoothUtils.setSelectedDevice(null);
        DPApplication.instance().accountService().logout();
    }

    /**
     * Reads the private socket of the app's printer by reflection. Since the field was made
     * accessible, `IllegalAccessException` is not expected and is turned into a test failure.
     */
    private static BluetoothSocket socket(Field field) {
        try {
            return (BluetoothSocket) field.get(PrintManager.getPrinter());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theTabsShowTheAccountsPagesAndAnOrderPrints() throws Exception {
        OrderDishActivity screen = Robolectric.buildActivity(OrderDishActivity.class).setup().get();
        assertEquals(2, screen.getTabAdapter().getCount());
        // Page 0 of the pager is the orders tab; its `url` argument is the shop page for this
        // account.
        OrderDishTabFragment orders = (OrderDishTabFragment) screen.getViewPagerAdapter().instantiateItem(screen.getViewPager(), 0);
        assertEquals("https://e.merchant.example/mhobbit/page/queryorders?edper=edper-of-shop01", orders.getArguments().getString("url"));

        DPApplication app = DPApplication.instance();
        BluetoothDevice printer = PairedPrinter.pair("00:11:22:33:44:55");
        BluetoothUtils.setSelectedDevice(printer);
        PrintSettings.setPrintPermission(app, true);

        // the app's one printer holds the socket of its last job until that job ends: this order's is the one opened after the call
        Field socketField = BluetoothPrinter.class.getDeclaredField("socket");
        socketField.setAccessible(true);
        // Taken before the broadcast so the new job's socket can be told apart from any earlier
        // one.
        BluetoothSocket earlier = socket(socketField);
        Bundle order = new Bundle();
        order.putString("content", "{\"ShopName\":\"示例餐厅\",\"BarCode\":\"A17\",\"TableId\":\"8\",\"OrderEntries\":"
                + "[{\"SkuName\":\"宫保鸡丁\",\"SkuQuantity\":2,\"SkusPrice\":56}],\"TotalCount\":2,\"ActTotalCost\":56}");
        // The order travels as a JSON string under "content"; `ActTotalCost` of 56 is what the
        // amount-due line shows.
        BroadcastUtils.sendBroadcast(screen, OrderDishActivity.PRINT_ACTION, order);

        // The supplier returns null while the socket is still the earlier one, so reading starts
        // only on the socket opened for this order. The amount-due line for 56 is passed with it.
        String receipt = PairedPrinter.printed(() -> socket(socketField) == earlier ? null : socket(socketField), "实际应付：￥56");
        assertTrue(receipt, receipt.contains("示例餐厅") && receipt.contains("宫保鸡丁"));
    }
}
