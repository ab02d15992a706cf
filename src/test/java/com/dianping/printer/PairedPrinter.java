package com.dianping.printer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dianping.base.app.DPApplication;
import com.meituan.android.aurora.AppStart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the print tests: a Bluetooth printer paired with the device, and what the app writes to it.
 */
public final class PairedPrinter {

    private PairedPrinter() {
    }

    /** Turns Bluetooth on and pairs a printer at the address, the one device bonded. */
    public static BluetoothDevice pair(String address) {
        shadowOf(DPApplication.instance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = org.robolectric.shadows.ShadowBluetoothDevice.newInstance(address);
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /**
     * Waits for the app to open its socket to the printer, then for the text (GB2312) to hold the line.
     * The printer is then switched off (its end of the socket closed): what the app still writes to
     * that socket fails at once, as on a device, instead of filling a pipe no one reads and holding
     * the app's one print queue for the tests after this one; and the job is waited out until the app
     * closes the socket, so the next test's print does not queue behind it.
     */
    public static String printed(Supplier<BluetoothSocket> socket, String line) throws Exception {
        AppStart.idleUntil(() -> socket.get() != null);
        BluetoothSocket printer = socket.get();
        InputStream sink = shadowOf(printer).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AppStart.idleUntil(() -> {
            try {
                while (sink.available() > 0) {
                    bytes.write(sink.read());
                }
                return new String(bytes.toByteArray(), "GB2312").contains(line);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        sink.close();
        AppStart.idleUntil(() -> !printer.isConnected());
        return new String(bytes.toByteArray(), "GB2312");
    }
}
