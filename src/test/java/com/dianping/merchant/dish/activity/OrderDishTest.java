package com.dianping.merchant.dish.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;

import com.dianping.base.app.DPApplication;
import com.dianping.merchant.dish.OrderDishTabFragment;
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
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dish ordering: the orders and menu tabs are the shop's web pages for the signed-in account, and
 * an order page's print call prints the order on the chosen Bluetooth printer.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDishTest {

    private boolean printing;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        printing = PrintSettings.hasPrintPermission();
    }

    @After
    public void tearDown() {
        PrintSettings.setPrintPermission(DPApplication.instance(), printing);
        BluetoothUtils.setSelectedDevice(null);
        DPApplication.instance().accountService().logout();
    }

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
        OrderDishTabFragment orders = (OrderDishTabFragment) screen.getViewPagerAdapter().instantiateItem(screen.getViewPager(), 0);
        assertEquals("https://e.merchant.example/mhobbit/page/queryorders?edper=edper-of-shop01", orders.getArguments().getString("url"));

        DPApplication app = DPApplication.instance();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothUtils.setSelectedDevice(printer);
        PrintSettings.setPrintPermission(app, true);

        Bundle order = new Bundle();
        order.putString("content", "{\"ShopName\":\"示例餐厅\",\"BarCode\":\"A17\",\"TableId\":\"8\",\"OrderEntries\":"
                + "[{\"SkuName\":\"宫保鸡丁\",\"SkuQuantity\":2,\"SkusPrice\":56}],\"TotalCount\":2,\"ActTotalCost\":56}");
        BroadcastUtils.sendBroadcast(screen, OrderDishActivity.PRINT_ACTION, order);

        Field socketField = BluetoothPrinter.class.getDeclaredField("socket");
        socketField.setAccessible(true);
        AppStart.idleUntil(() -> socket(socketField) != null);
        InputStream sink = shadowOf(socket(socketField)).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AppStart.idleUntil(() -> {
            try {
                while (sink.available() > 0) {
                    bytes.write(sink.read());
                }
                return new String(bytes.toByteArray(), "GB2312").contains("实际应付：￥56");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        String receipt = new String(bytes.toByteArray(), "GB2312");
        assertTrue(receipt, receipt.contains("示例餐厅") && receipt.contains("宫保鸡丁"));
    }
}
