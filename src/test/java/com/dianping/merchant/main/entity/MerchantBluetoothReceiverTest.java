package com.dianping.merchant.main.entity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dianping.base.app.DPApplication;
import com.dianping.printer.PairedPrinter;
import com.dianping.utils.BluetoothUtils;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chosen printer is kept up to date: when the system reports a bond change of the device with
 * the chosen printer's address, that device becomes the chosen one; other devices leave it as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantBluetoothReceiverTest {

    @After
    public void tearDown() {
        BluetoothUtils.setBluetoothDevice(null);
    }

    private static void bondChanged(BluetoothDevice device) {
        Intent changed = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        DPApplication.instance().sendBroadcast(changed);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aBondChangeOfTheChosenPrinterReplacesIt() throws Exception {
        AppStart.settle();
        BluetoothDevice chosen = PairedPrinter.pair("00:11:22:33:44:77");
        BluetoothUtils.setBluetoothDevice(chosen);

        bondChanged(ShadowBluetoothDevice.newInstance("00:11:22:33:44:88"));
        assertSame(chosen, BluetoothUtils.getBluetoothDevice(DPApplication.instance()));

        BluetoothDevice rebonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        bondChanged(rebonded);
        assertSame(rebonded, BluetoothUtils.getBluetoothDevice(DPApplication.instance()));
    }
}
