package com.dianping.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.printer.utils.BluetoothUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the receipt printer (dpmer://bluetooth, from the print settings): the phone's bonded
 * Bluetooth devices are listed, and tapping one makes it the printer, remembered for later
 * starts, and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterChoiceTest {

    @After
    public void tearDown() {
        // Clearing the chosen device lets the next test start with no printer picked.
        BluetoothUtils.setSelectedDevice(null);
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void tappedBondedDeviceBecomesThePrinter() {
        DPApplication app = DPApplication.instance();
        // Both runtime permissions are granted on the application before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("58mm Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // The adapter reports exactly this one device as bonded, which is why the list below must
        // hold one row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bluetooth"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(BluetoothActivity.class.getName(), screen.activityInfo.name);
        BluetoothActivity choose = Robolectric.buildActivity(BluetoothActivity.class, intent).setup().get();
        // Idling the main looper runs the work the screen posted during setup before its views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, choose.findViewById(R.id.bondedLayout).getVisibility());
        ListView bonded = (ListView) choose.findViewById(R.id.bondedList);
        assertEquals(1, bonded.getAdapter().getCount());

        // Row 0 is the only row, and the address asserted next is the one given to
        // ShadowBluetoothDevice above.
        shadowOf(bonded).performItemClick(0);

        assertEquals("00:11:22:33:44:55", BluetoothUtils.getSelectedDevice(app).getAddress());
        assertTrue(choose.isFinishing());
    }
}
