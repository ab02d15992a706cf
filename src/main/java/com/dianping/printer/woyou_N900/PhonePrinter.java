/*
 * Sends print jobs to a bound printing service through the DPPosPrinterService interface.
 * initPrint starts an asynchronous bind; when the connection arrives, the stub is stored and
 * mCallback is registered on it, and until then the print methods return without output because
 * each one tests the stub first. Alignment is done here by padding with spaces: a character below
 * 0x80 counts as one column and any other as two, on a line of 16 columns for large text or 32 for
 * normal text. Remote failures and error callbacks clear bSuccess, success callbacks set it, and
 * endPrint reports it. releasePrinter unbinds and drops both the context and the stub.
 */
package com.dianping.printer.woyou_N900;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.woyou_N900.aidlservice.IWoyouCallback;
import com.dianping.printer.woyou_N900.aidlservice.IWoyouService;

public class PhonePrinter implements DPPosPrinterService {

    /** 大号字体 */
    private static final int largeSize = 16;
    /** 普通字体 */
    private static final int normalSize = 32;

    private DPPosPrintCallback mPrintCallback;
    /**
     * Written from binder callback threads and read by endPrint on the caller's thread, hence
     * volatile; it is false until a success callback arrives.
     */
    private volatile boolean bSuccess;

    private Context mContext;

    /**
     * Null before onServiceConnected and after a disconnect or releasePrinter; each print method
     * tests it and does nothing while it is null.
     */
    private IWoyouService mWoyouService;
    /**
     * Bitmaps wider than this are scaled down to this width with the same aspect ratio; narrower
     * ones are never scaled up.
     */
    private static final int BITMAP_MAX_WIDTH = 320;

    /**
     * The same instance has to be handed to unbindService in releasePrinter, so it is kept as a
     * field.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("1", "onServiceDisconnected");
            // Clearing the stub makes canPrint false and turns later print calls into no-ops, and
            // the job is marked as failed.
            mWoyouService = null;
            sendCallBackFailed();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("2", "onServiceConnected");
            mWoyouService = IWoyouService.Stub.asInterface(service);

            try {
                // Registering mCallback is the only way bSuccess can become true. If it throws,
                // the stub stays set, so canPrint is still true but the job is marked failed.
                mWoyouService.registerCallback(mCallback);
            } catch (RemoteException e) {
                sendCallBackFailed();
                e.printStackTrace();
                Log.i("1", "registerCallback--exception");
            }
        }
    };

    @Override
    public boolean canPrint() {
        // Binding is asynchronous, so this is still false right after initPrint returns.
        return mWoyouService != null;
    }

    @Override
    public DPPosPrinterService initPrint(Context context) {
        // The intent is named by the fully qualified name of the AIDL interface; the context is
        // kept so releasePrinter can unbind.
        Intent intent = new Intent(IWoyouService.class.getName());
        mContext = context;
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return this;
    }

    @Override
    public DPPosPrinterService startPrint() {
        return this;
    }

    @Override
    public DPPosPrinterService printImage(Bitmap bitmap, PrintAlignment aligment) {
        if (mWoyouService != null) {
            try {
                Bitmap drawBitmap = bitmap;
                if (BITMAP_MAX_WIDTH < bitmap.getWidth()) {
                    Matrix m = new Matrix();
                    // Example: a 640x400 bitmap gives a scale of 0.5 and is printed at 320x200.
                    float scale = ((float) BITMAP_MAX_WIDTH) / bitmap.getWidth();
                    m.setScale(scale, scale);
                    drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
                }
                // The alignment is sent as its enum ordinal, so the order of the PrintAlignment
                // constants is what the service sees.
                mWoyouService.printBitmap(drawBitmap, drawBitmap.getWidth(), aligment.ordinal());
            } catch (RemoteException e) {
                e.printStackTrace();
                sendCallBackFailed();
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize) {
        if (mWoyouService != null) {
            // Only LARGE selects big text; any other size, including null, is printed as normal
            // text.
            if (PrintTextSize.LARGE == textSize) {
                try {
                    mWoyouService.printBigText(text);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    sendCallBackFailed();
                }
            } else {
                try {
                    mWoyouService.printNormalText(text);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    sendCallBackFailed();
                }
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, PrintAlignment aligment) {
        if (mWoyouService != null) {
            // Takes the same branch as the two-argument form: the size alone picks big or normal
            // text.
            if (PrintTextSize.LARGE == textSize) {
                try {
                    mWoyouService.printBigText(text);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    sendCallBackFailed();
                }
            } else {
                try {
                    mWoyouService.printNormalText(text);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    sendCallBackFailed();
                }
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, int align) {
        if (mWoyouService != null) {
            // align is used as a count of trailing spaces: "abc" with align 3 becomes "abc   ".
            // Zero or a negative value adds nothing.
            printText(text + getPlaceHolderBySize(align, ' '), textSize);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printComplexText(String leftText, String middleText, int middleIndex, String rightText, int rightIndex,
            PrintTextSize printTextSize) {
        if (mWoyouService != null) {
            leftText = checkPrintText(leftText);
            middleText = checkPrintText(middleText);
            rightText = checkPrintText(rightText);
            // Widths are printed columns from getTextLength. Left must be narrower than
            // middleIndex, and middleIndex plus middle must be narrower than rightIndex, so each
            // gap has at least one space. Example: "Tea"(3), "x2"(2), middleIndex 10, rightIndex
            // 20 gives 7 spaces, then 8 spaces. The exception is thrown only while the service is
            // connected.
            if ((getTextLength(leftText) < middleIndex) && (middleIndex + getTextLength(middleText) < rightIndex)) {
                StringBuilder stringBuilder = new StringBuilder(leftText);
                stringBuilder.append(getPlaceHolderBySize(middleIndex - getTextLength(stringBuilder.toString()), ' ')); // 左边文本与中间文本间隔
                stringBuilder.append(middleText);
                stringBuilder.append(getPlaceHolderBySize(rightIndex - getTextLength(stringBuilder.toString()), ' ')); // 中间文本与右边文本间隔
                stringBuilder.append(rightText);
                printText(stringBuilder.toString(), printTextSize);
            } else {
                throw new IllegalArgumentException("Illegal text and index.");
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printMiddleText(String text, PrintTextSize textSize) {
        if (mWoyouService != null) {
            // Example: NORMAL gives 32 columns and "Total" takes 5, so (32 - 5) / 2.0 = 13.5,
            // which is cut to 13 spaces. Text wider than the line gives a negative count and no
            // padding.
            int blankCount = (int) ((getCharCountOneLine(textSize) - getTextLength(text)) / 2.0); // 计算居中打印，左边需要打印空格的数量
            printText(getPlaceHolderBySize(blankCount, ' ') + text, textSize);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printRightText(String text, PrintTextSize textSize) {
        if (mWoyouService != null) {
            // Example: "Total" on a 32-column line gets 27 spaces, so it ends in the last column.
            int blankCount = getCharCountOneLine(textSize) - getTextLength(text); // 计算右对齐打印，左边需要打印空格的数量
            printText(getPlaceHolderBySize(blankCount, ' ') + text, textSize);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printTitle(String title) {
        if (mWoyouService != null) {
            // The title is centred on the 16-column large-text line.
            printMiddleText(title, PrintTextSize.LARGE);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printSeperateLine() {
        if (mWoyouService != null) {
            try {
                // 32 dashes fill one normal line, and the newlines on both sides keep the rule on
                // a line of its own.
                mWoyouService.printNormalText("\n" + getPlaceHolderBySize(getCharCountOneLine(PrintTextSize.NORMAL), '-') + "\n");
            } catch (RemoteException e) {
                e.printStackTrace();
                sendCallBackFailed();
            }
        }
        return this;
    }

    @Override
    public int getCharCountOneLine(PrintTextSize fontSize) {
        int count;
        // Switching on a null size throws NullPointerException, so callers must pass a value.
        switch (fontSize) {
        case LARGE:
            count = largeSize;
            break;
        default:
            count = normalSize;
            break;
        }
        return count;
    }

    @Override
    public DPPosPrinterService feedPaper(int feedPixel) {
        // Emits feedPixel * 2 newlines as large text; for example, 3 gives 6 line breaks. It goes
        // through printText, so nothing is fed while unbound, and zero or a negative value feeds
        // nothing.
        printText(getPlaceHolderBySize(feedPixel * 2, '\n'), PrintTextSize.LARGE);
        return this;
    }

    @Override
    public DPPosPrinterService cutPaper() {
        if (mWoyouService != null) {
            try {
                // Cutting is skipped without notice when the service reports that it cannot cut.
                if (mWoyouService.capCutPaper())
                    mWoyouService.cutPaper();
            } catch (RemoteException e) {
                e.printStackTrace();
                sendCallBackFailed();
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService setPrintCallBack(DPPosPrintCallback callBack) {
        this.mPrintCallback = callBack;
        return this;
    }

    @Override
    public DPPosPrintCallback getPrintCallBack() {
        return mPrintCallback;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        return this;
    }

    @Override
    public DPPosPrinterService releasePrinter() {
        // mContext is set only by initPrint, so a release before init, or a second release, does
        // nothing. Clearing the stub here makes canPrint false at once.
        if (mContext != null) {
            mContext.unbindService(connection);
            mContext = null;
            mWoyouService = null;
        }
        return this;
    }

    @Override
    public boolean endPrint() {
        // True only when the last outcome was a success callback, with no error callback or remote
        // failure after it.
        return bSuccess;
    }

    /**
     * Runs on binder threads and is the only code that sets bSuccess to true; onReturnValue only
     * logs.
     */
    private IWoyouCallback mCallback = new IWoyouCallback.Stub() {

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {
            System.out.println("onReturnValue == " + msg);
            bSuccess = false;
        }

        @Override
        public void onReturnValue(String value) throws RemoteException {
            System.out.println("onReturnValue == " + value);
        }

        @Override
        public void onSuccessOperation(String succData) throws RemoteException {
            bSuccess = true;
        }
    };

    /**
     * 检查文本，文本为null则返回空字符串
     */
    public String checkPrintText(String text) {
        // Lets printComplexText measure and concatenate without null checks.
        return text == null ? "" : text;
    }

    /**
     * 获取文本长度,0-127,长度按1计算,其余按2计算
     */
    @Override
    public int getTextLength(String text) {
        // Example: "Tea" counts 3 columns, and "a" followed by one Chinese character counts 3.
        if (TextUtils.isEmpty(text))
            return 0;

        char[] charArray = text.toCharArray();
        int length = 0;
        for (int i = 0; i < charArray.length; i++) {
            length++;
            if (!isLetter(charArray[i])) {
                length++;
            }
        }

        return length;
    }

    public boolean isLetter(char c) {
        int k = 0x80;
        // char is unsigned, so c / 0x80 is 0 exactly when c is below 0x80 (ASCII).
        return c / k == 0 ? true : false;
    }

    /**
     * 获取填充的字符串，用于文本打印对齐时填充空白
     */
    public String getPlaceHolderBySize(int blankLength, char placeholder) {
        StringBuilder strBuilder = new StringBuilder();
        // A zero or negative blankLength returns "", which lets callers pass unchecked
        // differences.
        for (int i = 0; i < blankLength; i++) {
            strBuilder.append(placeholder);
        }

        return strBuilder.toString();
    }

    private void sendCallBackFailed() {
        // This only ever lowers the flag; the success callback is what raises it.
        bSuccess = false;
    }

}
