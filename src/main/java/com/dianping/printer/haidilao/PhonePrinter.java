/*
 * Prints receipts on a Bluetooth printer over an RFCOMM socket, turning each print call into
 * writes on a PrintOutputStream through PhonePrinterUtils. startPrint must run first: it opens and
 * connects the socket with retries, wraps its output stream and initializes the printer. Every
 * print method checks mPrintOutPut and does nothing while it is null. Failures are not thrown but
 * recorded by clearing bSuccess, which endPrint returns after closing the socket and dropping the
 * streams. Column layout counts each character as one column, or two when
 * PhonePrinterUtils.isLetter rejects it, against 32 columns for normal and 16 for large text.
 */
package com.dianping.printer.haidilao;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.PhonePrinterUtils;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintOutputStream;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.utils.BluetoothUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 实现打印机接口实现
 */
public class PhonePrinter implements DPPosPrinterService {

    private DPPosPrintCallback mPrintCallback;
    private BluetoothDevice mDevice;
    private BluetoothSocket mClientSocket;
    /**
     * Raw socket stream; canPrint checks it together with the socket, while print methods write
     * through mPrintOutPut, which wraps it.
     */
    private OutputStream mOutPut;
    private PrintOutputStream mPrintOutPut;
    /**
     * UUID of the service record that startPrint creates the RFCOMM socket for.
     */
    private String RF_UUID = "00001101-0000-1000-8000-00805f9b34fb";
    /**
     * Columns per line returned by getCharCountOneLine: 32 for normal text and 16 for large text.
     */
    private static final int normalSize = 32;
    private static final int largeSize = 16;
    /**
     * Outcome of the current job: set true at the start of startPrint, cleared by
     * sendCallBackFailed on any failure, and returned by endPrint.
     */
    private boolean bSuccess;

    @Override
    public boolean canPrint() {
        // True only between a startPrint that obtained the output stream and the next endPrint,
        // which nulls both fields.
        return mClientSocket != null && mOutPut != null;
    }

    @Override
    public DPPosPrinterService initPrint(Context context) {
        // Nothing is set up here; the connection is made in startPrint.
        return this;
    }

    @Override
    public DPPosPrinterService startPrint() {
        bSuccess = true;
        mDevice = BluetoothUtils.getBluetoothDevice(MerBaseApplication.instance().getBaseContext());
        boolean ifBluetoothOpen = BluetoothUtils.ifHasEnableBluetoothDevice();
        // When Bluetooth is off, this clears bSuccess and returns, so endPrint reports failure.
        if (!ifBluetoothOpen){
            sendCallBackFailed();
            return this;
        }

        // Loop trace: the post-decrement leaves retryCount at 2, 1 and 0 on the three passes, so
        // connect is tried three times. There is a one-second wait after each of the first two
        // failures, and a third failure records failure and returns with the socket unconnected.
        int retryCount = 3;
        try {
            mClientSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString(RF_UUID));
        } catch (IOException e) {
            sendCallBackFailed();
            e.printStackTrace();
            return this;
        }
        //建立连接
        while (retryCount-- > 0) {
            try {
                mClientSocket.connect();
                break;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (retryCount == 0) {
                sendCallBackFailed();
                return this;
            }
            //连接失败，等待后重试
            try {
                // This blocking sleep, together with connect, can make startPrint take several
                // seconds on the calling thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // Reached only after a successful connect. The stream must be wrapped and the printer
            // initialized before any print call, since those calls test mPrintOutPut.
            mOutPut = mClientSocket.getOutputStream();
            mPrintOutPut = new PrintOutputStream(mOutPut);
            PhonePrinterUtils.initPrinter(mPrintOutPut);
        } catch (IOException e) {
            // If getOutputStream fails, both stream fields stay null and later print calls are
            // skipped; if initPrinter fails, the stream stays set.
            sendCallBackFailed();
            e.printStackTrace();
        }

        return this;
    }

    @Override
    public DPPosPrinterService printImage(Bitmap bmp, PrintAlignment alignment) {
        if (mPrintOutPut != null && bmp != null) {
            try {
                // The enum ordinal is the alignment code that PhonePrinterUtils receives.
                PhonePrinterUtils.printBitmap(mPrintOutPut, bmp, alignment.ordinal());
            } catch (IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize) {
        if (mPrintOutPut != null) {
            // LARGE goes to printBigText; any other size, including null, goes to printNormalText.
            if (PrintTextSize.LARGE == textSize) {
                try {
                    // This overload always prints left-aligned.
                    PhonePrinterUtils.printBigText(mPrintOutPut, text, PrintAlignment.LEFT.ordinal());
                } catch (IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            } else {
                try {
                    PhonePrinterUtils.printNormalText(mPrintOutPut, text, PrintAlignment.LEFT.ordinal());
                } catch (IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, PrintAlignment alignment) {
        if (mPrintOutPut != null) {
            if (PrintTextSize.LARGE == textSize) {
                try {
                    PhonePrinterUtils.printBigText(mPrintOutPut, text, alignment.ordinal());
                } catch (IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            } else {
                try {
                    PhonePrinterUtils.printNormalText(mPrintOutPut, text, alignment.ordinal());
                } catch (IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, int position) {
        if (mPrintOutPut != null) {
            // position is appended as that many trailing spaces, not used as a column: for "A" and
            // 3 the printed text is "A   ".
            printText(text + PhonePrinterUtils.getPlaceHolderBySize(position, ' '), textSize);
        }
        return this;
    }

    /**
     * 左中右文字打印
     *
     * @param leftText
     * @param middleText
     * @param rightText
     * @param printTextSize
     * @return
     */
    @Override
    public DPPosPrinterService printComplexText(String leftText, String middleText, int middlePosIndex, String rightText, int rightPosIndex, PrintTextSize printTextSize) {
        if (mPrintOutPut != null) {
            // Each part goes through checkPrintText before its width is measured.
            leftText = PhonePrinterUtils.checkPrintText(leftText);
            middleText = PhonePrinterUtils.checkPrintText(middleText);
            rightText = PhonePrinterUtils.checkPrintText(rightText);
            // Widths are counted in columns (see getTextLength). The left text must end before
            // middlePosIndex, and the middle text placed at middlePosIndex must end before
            // rightPosIndex. Otherwise this throws instead of recording a failure.
            if (getTextLength(leftText) >= middlePosIndex || middlePosIndex + getTextLength(middleText) >= rightPosIndex) {
                throw new IllegalArgumentException("Illegal text and index.");
            }
            StringBuilder builder = new StringBuilder(leftText);
            // Worked example: left "Qty" (3 columns), middle "2" at 10, right "9.9" at 20. The
            // first pad adds 10 - 3 = 7 spaces, which makes the builder 11 columns wide, so the
            // second pad adds 20 - 11 = 9 and the right text starts at column 20.
            builder.append(PhonePrinterUtils.getPlaceHolderBySize(middlePosIndex - getTextLength(builder.toString()), ' '));
            builder.append(middleText);
            builder.append(PhonePrinterUtils.getPlaceHolderBySize(rightPosIndex - getTextLength(builder.toString()), ' '));
            builder.append(rightText);
            // The assembled line is printed left-aligned, so rightPosIndex is the absolute column
            // where rightText starts.
            printText(builder.toString(), printTextSize);
        }
        return this;
    }

    /**
     * 标题打印，居中显示
     *
     * @param text
     * @param textSize
     * @return
     */
    @Override
    public DPPosPrinterService printMiddleText(String text, PrintTextSize textSize) {
        if (mPrintOutPut != null) {
            printText(text, textSize, PrintAlignment.MIDDLE);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printRightText(String text, PrintTextSize textSize) {
        if (mPrintOutPut != null) {
            printText(text, textSize, PrintAlignment.RIGHT);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printTitle(String title) {
        if (mPrintOutPut != null) {
            // Titles are always printed large and centered.
            printMiddleText(title, PrintTextSize.LARGE);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printSeperateLine() {
        if (mPrintOutPut != null) {
            // A full normal-width row of 32 dashes, with a newline before and after it.
            printText("\n" + PhonePrinterUtils.getPlaceHolderBySize(getCharCountOneLine(PrintTextSize.NORMAL), '-') + "\n", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        }
        return this;
    }

    @Override
    public int getCharCountOneLine(PrintTextSize printTextSize) {
        // Any size but LARGE, including NORMAL, gets the normal width.
        switch (printTextSize) {
            case LARGE:
                return largeSize;
            default:
                return normalSize;
        }
    }

    /**
     * 走纸
     *
     * @param lines
     * @return
     */
    @Override
    public DPPosPrinterService feedPaper(int lines) {
        if (mPrintOutPut != null) {
            try {
                PhonePrinterUtils.feedPaper(mPrintOutPut, lines);
            } catch (IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * 切纸
     *
     * @return
     */
    @Override
    public DPPosPrinterService cutPaper() {
        if (mPrintOutPut != null) {
            try {
                PhonePrinterUtils.cutPaper(mPrintOutPut);
            } catch (IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        // This class queues nothing, so there is nothing to submit; the job is closed in endPrint.
        return this;
    }

    /**
     * 获取文本的长度
     *
     * @param text
     * @return
     */
    @Override
    public int getTextLength(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        char[] c = text.toCharArray();
        int txtLength = 0;
        // Each char adds one column, plus one more when PhonePrinterUtils.isLetter is false for
        // it.
        for (int i = 0; i < c.length; i++) {
            txtLength++;
            if (!PhonePrinterUtils.isLetter(c[i])) {
                txtLength++;
            }
        }
        return txtLength;
    }

    @Override
    public DPPosPrinterService setPrintCallBack(DPPosPrintCallback callback) {
        // The callback is only stored and returned; failures are reported through the result of
        // endPrint instead.
        this.mPrintCallback = callback;
        return this;
    }

    @Override
    public DPPosPrintCallback getPrintCallBack() {
        return this.mPrintCallback;
    }

    @Override
    public DPPosPrinterService releasePrinter() {
        // The connection is released in endPrint, not here.
        return this;
    }

    @Override
    public boolean endPrint() {
        if (mClientSocket != null) {

            if (mPrintOutPut != null) {
                // Called before close so that it runs while the socket is still open.
                mPrintOutPut.checkForWait();
            }
            try {
                mClientSocket.close();
                // Pauses two seconds after closing; an exception from close or an interrupted
                // sleep marks the job failed.
                Thread.sleep(2000);
            } catch (Exception e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
            // The fields are cleared even after a failed close, so canPrint turns false and a new
            // startPrint is needed before printing again.
            mClientSocket = null;
            mOutPut = null;
            mPrintOutPut = null;
        }
        // With no socket, for example after Bluetooth was off, this just returns the flag left by
        // startPrint.
        return bSuccess;
    }

    private void sendCallBackFailed() {
        // Only clears the flag; mPrintCallback is not invoked.
        bSuccess = false;
    }
}
