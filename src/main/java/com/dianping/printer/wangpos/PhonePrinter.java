/*
 * Drives a Weipos lattice printer through its SDK behind the same printer interface. initPrint
 * starts SDK initialization asynchronously, and the printer handle is set only in the onInitOk
 * callback, so every print call made before then is skipped. Text calls pad strings with spaces
 * for alignment and columns, then send them with the Song font in bold, and submitPrint submits
 * the job. The status flag bSuccess is written by the init callbacks and by the event listener
 * attached in submitPrint, and endPrint just returns it.
 */
package com.dianping.printer.wangpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.weipass.pos.sdk.IPrint;
import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.Weipos;
import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintTextSize;
import com.dianping.utils.DSLog;
import com.dianping.utils.ImageUtils;

/**
 * 实现打印机接口实现
 */
public class PhonePrinter implements DPPosPrinterService {

    private DPPosPrintCallback currentCallback;
    private static DPPosPrinterService wangPosPrinter;
    /**
     * Columns per line returned by getCharCountOneLine: 32 for the medium font and 24 for the
     * large font.
     */
    private static final int mediumSize = 32;
    private static final int largeSize = 24;
    private static final int rowSize = 384;
    /**
     * Null until onInitOk runs; every print method tests it before writing.
     */
    private LatticePrinter latticePrinter;
    private IPrint.OnEventListener onEventListener;
    private Context context;
    /**
     * Job status, overwritten by whichever init callback or printer event arrives last.
     */
    private boolean bSuccess;

    @Override
    public boolean canPrint() {
        // Always true, so the guard in initPrint depends only on latticePrinter being null.
        return true;
    }

    @Override
    public DPPosPrinterService initPrint(final Context context) {
        // Setup runs only while no printer handle exists; a call after onInitOk has run returns at
        // once.
        if (latticePrinter == null && canPrint()) {
            this.context = context;
            // Created here but registered on the printer only in submitPrint.
            onEventListener = new IPrint.OnEventListener() {
                @Override
                public void onEvent(int i, String s) {
                    // 状态码 3 表示打印机正常
                    if (i != 3) {
                        bSuccess = false;
                    } else {
                        bSuccess = true;
                    }
                }
            };
            WeiposImpl.as().init(context, new Weipos.OnInitListener() {
                @Override
                public void onInitOk() {
                    try {
                        // The handle is set inside the SDK callback, not before initPrint returns.
                        latticePrinter = WeiposImpl.as().openLatticePrinter();
                        bSuccess = true;
                    } catch (Exception e) {
                        DSLog.e(e.getMessage());
                        bSuccess = false;
                    }
                }

                @Override
                public void onError(String s) {
                    // An init error leaves latticePrinter null, so later print calls do nothing
                    // and endPrint reports false.
                    bSuccess = false;
                }
            });
        }
        return this;
    }

    @Override
    public DPPosPrinterService startPrint() {
        // Setup happens in initPrint; nothing is done per job here.
        return this;
    }

    @Override
    public DPPosPrinterService printImage(Bitmap bmp, PrintAlignment alignment) {
        if (latticePrinter != null) {
            // Images are sent with CENTER gravity whatever alignment is passed.
            latticePrinter.printImage(ImageUtils.bmpToByteArray(bmp, true), IPrint.Gravity.CENTER);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize) {
        if (latticePrinter != null) {
            LatticePrinter.FontSize fontSize = getActualPrintTextSize(textSize);
            // Plain text gets no padding, so this path prints at the start of the line.
            latticePrinter.printText(text, LatticePrinter.FontFamily.SONG, fontSize, LatticePrinter.FontStyle.BOLD);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, PrintAlignment alignment) {
        if (latticePrinter != null) {
            // LEFT and any other alignment fall through to the unpadded printText.
            switch (alignment) {
                case RIGHT:
                    printRightText(text, textSize);
                    break;
                case MIDDLE:
                    printMiddleText(text, textSize);
                    break;
                default:
                    printText(text, textSize);
                    break;
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, int position) {
        if (latticePrinter != null) {
            // Adds position trailing spaces; a value of zero or less adds none.
            printText(text + getPlaceHolderBySize(position, ' '), textSize);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printMiddleText(String text, PrintTextSize textSize) {
        if (latticePrinter != null) {
            LatticePrinter.FontSize fontSize = getActualPrintTextSize(textSize);
            // Pads by half the free columns, rounded down: 32 columns and a 9-column text give (32
            // - 9) / 2 = 11.5, cast to 11 spaces. Text wider than the line gives a negative count
            // and no padding.
            int spaceCount = getCharCountOneLine(textSize) - getTextLength(text);
            spaceCount = (int) (spaceCount / (double) 2);
            latticePrinter.printText(getPlaceHolderBySize(spaceCount, ' ') + text, LatticePrinter.FontFamily.SONG, fontSize, LatticePrinter.FontStyle.BOLD);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printRightText(String text, PrintTextSize textSize) {
        if (latticePrinter != null) {
            LatticePrinter.FontSize fontSize = getActualPrintTextSize(textSize);
            // Pads by all the free columns so the text ends at the line edge: a 9-column text at
            // medium size gets 32 - 9 = 23 spaces.
            int spaceCount = getCharCountOneLine(textSize) - getTextLength(text);
            latticePrinter.printText(getPlaceHolderBySize(spaceCount, ' ') + text, LatticePrinter.FontFamily.SONG, fontSize, LatticePrinter.FontStyle.BOLD);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printTitle(String title) {
        if (latticePrinter != null) {
            printMiddleText(title, PrintTextSize.LARGE);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printSeperateLine() {
        if (latticePrinter != null) {
            // A medium-size row of 32 dashes, framed by newlines.
            latticePrinter.printText("\n" + getPlaceHolderBySize(getCharCountOneLine(PrintTextSize.NORMAL), '-') + "\n",
                    LatticePrinter.FontFamily.SONG, LatticePrinter.FontSize.MEDIUM, LatticePrinter.FontStyle.BOLD);
        }
        return this;
    }

    @Override
    public int getCharCountOneLine(PrintTextSize printTextSize) {
        // The size is first mapped to the SDK font, so NORMAL counts as MEDIUM with 32 columns and
        // LARGE has 24.
        switch (getActualPrintTextSize(printTextSize)) {
            case MEDIUM:
                return mediumSize;
            case LARGE:
                return largeSize;
            default:
                return rowSize;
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
        if (latticePrinter != null) {
            latticePrinter.feed(lines);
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
        if (latticePrinter != null) {
            latticePrinter.cutting();
        }
        return this;
    }

    @Override
    public DPPosPrinterService submitPrint() {
        if (latticePrinter != null) {
            // The listener is registered after the submit call; each event it receives overwrites
            // bSuccess.
            latticePrinter.submitPrint();
            latticePrinter.setOnEventListener(onEventListener);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printComplexText(String leftText, String middleText, int middlePosIndex, String rightText, int rightPosIndex, PrintTextSize printTextSize) {
        if (latticePrinter != null) {
            leftText = checkPrintText(leftText);
            middleText = checkPrintText(middleText);
            rightText = checkPrintText(rightText);
            // These are the same column rules as the Bluetooth printer: the left text ends before
            // middlePosIndex, and the middle text placed at middlePosIndex ends before rightPosIndex.
            if (getTextLength(leftText) >= middlePosIndex || middlePosIndex + getTextLength(middleText) >= rightPosIndex) {
                throw new IllegalArgumentException("Illegal text and index.");
            }
            StringBuilder builder = new StringBuilder(leftText);
            // For left "Name" (4 columns), middle "x2" at 16 and right "5.0" at 26: 12 spaces are
            // added, the builder is then 18 wide, so 8 more spaces put the right text at column
            // 26.
            builder.append(getPlaceHolderBySize(middlePosIndex - getTextLength(builder.toString()), ' '));
            builder.append(middleText);
            builder.append(getPlaceHolderBySize(rightPosIndex - getTextLength(builder.toString()), ' '));
            builder.append(rightText);
            // Printed directly with the mapped font size; the line's layout comes only from the
            // spaces in the builder.
            latticePrinter.printText(builder.toString(), LatticePrinter.FontFamily.SONG, getActualPrintTextSize(printTextSize), LatticePrinter.FontStyle.BOLD);
        }
        return this;
    }

    /**
     * 根据打印机状态码获取提示信息
     *
     * @param what
     * @return
     */
    public static String getPrintErrorInfo(int what) {
        // Maps the printer event codes that onEventListener receives to display messages; code 3
        // is the normal state, and unlisted codes get the unknown-error message.
        String message = "";
        switch (what) {
            case 1:

                message = "打印机缺纸";
                break;

            case 2:

                message = "打印机卡纸";
                break;

            case 3:

                message = "打印机正常";

                break;
            case 4:

                message = "打印机高温";

                break;

            case 5:

                break;

            case 6:

                message = "连接打印机失败";

                break;

            case 7:
                message = "";

                break;

            default:

                message = "打印机未知错误";
                break;
        }
        return message;
    }

    public String checkPrintText(String text) {
        // Null and empty both become an empty string, so the width checks never see null.
        return !TextUtils.isEmpty(text) ? text : "";
    }

    @Override
    public DPPosPrinterService setPrintCallBack(DPPosPrintCallback callback) {
        this.currentCallback = callback;
        return this;
    }

    @Override
    public DPPosPrintCallback getPrintCallBack() {
        return this.currentCallback;
    }

    @Override
    public DPPosPrinterService releasePrinter() {
        // Nothing is closed here or in endPrint; the printer handle is kept for later jobs.
        return this;
    }

    @Override
    public boolean endPrint() {
        // Returns the last status written, without waiting for pending events.
        return bSuccess;
    }

    private LatticePrinter.FontSize getActualPrintTextSize(PrintTextSize printTextSize) {
        // Only LARGE maps to the large font; every other size uses MEDIUM.
        switch (printTextSize) {
            case LARGE:
                return LatticePrinter.FontSize.LARGE;
            default:
                return LatticePrinter.FontSize.MEDIUM;
        }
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
        // Each char adds one column, plus one more when isLetter is false: "ab中" measures 1 + 1 +
        // 2 = 4.
        for (int i = 0; i < c.length; i++) {
            txtLength++;
            if (!isLetter(c[i])) {
                txtLength++;
            }
        }
        return txtLength;
    }

    public boolean isLetter(char c) {
        // Integer division by 0x80 (128) is zero only for chars 0 to 127, so each ASCII char
        // counts as a letter and any other char, such as a Chinese one, does not.
        int k = 0x80;
        return c / k == 0;
    }

    public String getPlaceHolderBySize(int size, char placeHolder) {
        StringBuilder strBuilder = new StringBuilder();
        // A size of zero or less skips the loop and returns an empty string.
        for (int i = 0; i < size; i++) {
            strBuilder.append(placeHolder);
        }
        return strBuilder.toString();
    }
}
