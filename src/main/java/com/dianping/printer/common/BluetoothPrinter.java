/*
 * Drives a Bluetooth receipt printer over an RFCOMM socket, sending each print, feed and init
 * command through EscPosUtils on a PrintOutputStream. reset() has to run first: it takes the
 * device chosen in BluetoothUtils, connects with up to three attempts, wraps the socket stream and
 * initializes the printer. Every print method returns this for chaining and does nothing while
 * printerOutput is null. An IOException never propagates; it only clears the connected flag.
 * isPrintSucceeded() ends the session by closing the socket and dropping the streams, then reports
 * whether anything failed since the last reset().
 */
package com.dianping.printer.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintResultListener;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.Printer;
import com.dianping.printer.EscPosUtils;
import com.dianping.printer.PrintOutputStream;
import com.dianping.printer.utils.BluetoothUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothPrinter implements Printer {

    /**
     * Socket and streams are set only by reset() and nulled by isPrintSucceeded(); a null
     * printerOutput is the guard every print method checks.
     */
    private BluetoothSocket socket;
    private BluetoothDevice device;
    private OutputStream outputStream;
    private PrintOutputStream printerOutput;
    
    /**
     * Set to true at the start of reset() and to false by any failure afterwards, so
     * isPrintSucceeded() reports the whole session rather than the last call.
     */
    private boolean connected;
    private PrintResultListener callback;
    
    /**
     * UUID string passed to createRfcommSocketToServiceRecord when the socket is built.
     */
    private String serviceUuid = "00001101-0000-1000-8000-00805f9b34fb";

    static {
        com.meituan.android.paladin.b.a("");
    }
    
    @Override
    public Printer reset() {
        // Assumed connected up front; each failure path below flips it with markDisconnected().
        connected = true;
        // The selection may be lazily restored from preferences by BluetoothUtils, so it can still
        // be null here; the bonded check below covers that case.
        device = BluetoothUtils.getSelectedDevice(MerBaseApplication.instance().getBaseContext());
        if (BluetoothUtils.isSelectedDeviceBonded()) {
            try {
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString(serviceUuid));
            } catch (IOException e) {
                markDisconnected();
                e.printStackTrace();
                return this;
            }
            
            // With count starting at 3, connect runs with count at 2, 1 and 0 after the decrement.
            // The third failure sees count == 0 and returns without sleeping, giving three
            // attempts with two one-second pauses.
            int count = 3;
            while (count-- > 0) {
                try {
                    socket.connect();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (0 == count) {
                        markDisconnected();
                        return this;
                    }
                    try {
                        // Blocks the calling thread, as socket.connect() does, so reset() can take
                        // several seconds when the printer is unreachable.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // Only reached after a successful connect, since the final failed attempt returns
            // above.
            try {
                outputStream = socket.getOutputStream();
                printerOutput = new PrintOutputStream(outputStream);
                EscPosUtils.initPrinter(printerOutput);
            } catch (IOException e) {
                markDisconnected();
                e.printStackTrace();
            }
        } else {
            markDisconnected();
        }
        return this;
    }

    @Override
    public Printer printBitmap(Bitmap bitmap, PrintAlignment pagePos) {
        if (printerOutput == null || bitmap == null)
            return this;
        try {
            // The enum's ordinal is what reaches EscPosUtils, so reordering PrintAlignment
            // constants changes the alignment the printer receives.
            EscPosUtils.printBitmap(printerOutput, bitmap, pagePos.ordinal());
        } catch (IOException e) {
            markDisconnected();
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public Printer printTextSized(String text, PrintTextSize size) {
        if (printerOutput == null)
            return this;
        // LARGE selects the large-text command; every other size, including null, prints as normal
        // text, always left-aligned in this method.
        if (PrintTextSize.LARGE == size) {
            try {
                EscPosUtils.printLargeText(printerOutput, text, PrintAlignment.LEFT.ordinal());
            } catch (IOException e) {
                markDisconnected();
                e.printStackTrace();
            }
        } else {
            try {
                EscPosUtils.printNormalText(printerOutput, text, PrintAlignment.LEFT.ordinal());
            } catch (IOException e) {
                markDisconnected();
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Same as printTextSized but with the caller's alignment; the shared helpers below route
     * through here.
     */
    public Printer printText(String text, PrintTextSize size, PrintAlignment align) {
        if (printerOutput == null)
            return this;
        if (PrintTextSize.LARGE == size) {
            try {
                EscPosUtils.printLargeText(printerOutput, text, align.ordinal());
            } catch (IOException e) {
                markDisconnected();
                e.printStackTrace();
            }
        } else {
            try {
                EscPosUtils.printNormalText(printerOutput, text, align.ordinal());
            } catch (IOException e) {
                markDisconnected();
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public Printer printRow(final String left, final String center, final int index,
            final String right, int textSize, PrintTextSize printSize) {
        if (printerOutput == null)
            return this;
        // Null parts become empty strings so they measure as 0 columns.
        String leftStr = EscPosUtils.nullToEmpty(left);
        String centerStr = EscPosUtils.nullToEmpty(center);
        String rightStr = EscPosUtils.nullToEmpty(right);
        // box fit
        if (measureText(leftStr) >= index
                || measureText(centerStr + leftStr + "1") >= textSize
                || index + measureText(centerStr) > textSize) {
            throw new IllegalArgumentException("Illegal text and index.");
        }
        // Example: left "Tea", center "x2", right "5.00", index 10, textSize 20. That gives 7
        // spaces to reach column 10, then "x2" ends at 12, then 8 spaces reach 20, then "5.00"
        // follows. The right text is appended with no length check.
        StringBuilder rowText = new StringBuilder(leftStr);
        rowText.append(EscPosUtils.repeatChar(index - measureText(rowText.toString()), ' '));
        rowText.append(centerStr);
        rowText.append(EscPosUtils.repeatChar(textSize - measureText(rowText.toString()), ' '));
        rowText.append(rightStr);
        // Printed through printTextSized, so the row is always left-aligned.
        printTextSized(rowText.toString(), printSize);
        return this;
    }

    @Override
    public Printer printRightAligned(String text, PrintTextSize size) {
        if (printerOutput == null)
            return this;
        printText(text, size, PrintAlignment.RIGHT);
        return this;
    }

    @Override
    public Printer printCentered(String text, PrintTextSize size) {
        if (printerOutput == null)
            return this;
        printText(text, size, PrintAlignment.MIDDLE);
        return this;
    }

    @Override
    public Printer printText(String text) {
        if (printerOutput == null)
            return this;
        // Delegates to right-aligned LARGE text.
        printRightAligned(text, PrintTextSize.LARGE);
        return this;
    }

    @Override
    public Printer newLine() {
        if (printerOutput == null)
            return this;
        // Draws a centered rule of '-' as wide as a NORMAL line (32 columns).
        printText(EscPosUtils.repeatChar(measureTextSize(PrintTextSize.NORMAL), '-') + "", PrintTextSize.NORMAL,
                PrintAlignment.MIDDLE);
        return this;
    }

    @Override
    public Printer feed(int line) {
        if (printerOutput == null)
            return this;
        try {
            EscPosUtils.feedLines(printerOutput, line);
        } catch (IOException e) {
            markDisconnected();
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public Printer cutPaper() {
        if (printerOutput == null)
            return this;
        try {
            // Writes whatever command EscPosUtils.noOp produces.
            EscPosUtils.noOp(printerOutput);
        } catch (IOException e) {
            markDisconnected();
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public int measureText(String text) {
        // TextUtils.isEmpty also returns true for null, so null measures 0.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int result = 0;
        char[] characters = text.toCharArray();
        // ASCII characters take one column and any other char takes two, so "a" plus one CJK
        // character measures 3.
        for (int i = 0; i < characters.length; i++) {
            result += 1;
            if (!EscPosUtils.isAsciiChar(characters[i])) {
                result += 1;
            }
        }
        return result;
    }

    @Override
    public int measureTextSize(PrintTextSize textSize) {
        // LARGE lines are 16 columns wide; any other size is 32.
        switch (textSize) {
            case LARGE:
                return 16;
            default:
                break;
        }
        return 32;
    }

    @Override
    public Printer withContext(Context context) {
        // ignore
        return this;
    }

    @Override
    public Printer commit() {
        // ignore
        return this;
    }

    @Override
    public Printer printCopy() {
        // ignore
        return this;
    }

    @Override
    public boolean isPrintSucceeded() {
        // With no open socket, the flag from the last session is returned unchanged.
        if (socket != null) {
            if (printerOutput != null)
                printerOutput.throttle();
            try {
                socket.close();
                // Waits two seconds after closing; an exception from the close or from an
                // interrupted sleep marks the session failed.
                Thread.sleep(2 * 1000);
            } catch (Exception e) {
                markDisconnected();
                e.printStackTrace();
            }
            // Clearing these makes later print calls no-ops until the next reset().
            socket = null;
            outputStream = null;
            printerOutput = null;
        }
        
        return connected;
    }

    private void markDisconnected() {
        connected = false;
    }
    
    @Override
    public Printer setCallback(PrintResultListener printCallback) {
        // Only stored for getCallback(); nothing in this class invokes it.
        this.callback = printCallback;
        return this;
    }

    @Override
    public PrintResultListener getCallback() {
        return callback;
    }

}
