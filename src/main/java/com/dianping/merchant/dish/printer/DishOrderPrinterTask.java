/*
 * Lays out one order receipt on a POS printer: shop title, order code and table, order time, a
 * three-column item table, totals, an optional discount and the amount due, then cuts the paper.
 * createPrinterTask reads every value by key from the DishOrderFormatObject given to the
 * constructor and drives the DPPosPrinterService in print order. createCallBack hands back the
 * callback supplied with it. Three-column rows go through printComplexText, which sizes the
 * columns from the printer's characters per line, wraps each column by printed width and
 * bottom-aligns shorter columns.
 */
package com.dianping.merchant.dish.printer;

import android.text.TextUtils;

import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.PrintTextSize;
import com.meituan.android.paladin.b;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

final class DishOrderPrinterTask implements DPPosPrinterTask {

    /**
     * Prices always print with two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private DishOrderFormatObject dishOrderObject;
    private DPPosPrintCallback printCallback;

    static {
        b.a("594102a2d8305bddaddab6f42d48d8f5");
    }

    public DishOrderPrinterTask(DishOrderFormatObject dishOrderObject, DPPosPrintCallback printCallback) {
        this.dishOrderObject = dishOrderObject;
        this.printCallback = printCallback;
    }

    @Override
    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {

        printer.printTitle(dishOrderObject.getString("ShopName"));

        printer.feedPaper(2);
        // The centre text is null, so it splits into no lines and only the order code on the left
        // and the table number on the right are printed.
        printComplexText(printer, "点单码：" + dishOrderObject.getString("BarCode"),
                null,
                "桌位号：" + dishOrderObject.getString("TableId"),
                PrintTextSize.NORMAL);
        printer.feedPaper(2);

        printer.printText("下单时间：" + dishOrderObject.getString("OrderTime") + "\n", PrintTextSize.NORMAL);

        printer.printSeperateLine();

        printComplexText(printer, "菜品名", "数量", "价格", PrintTextSize.NORMAL);

        printer.printSeperateLine();
        printer.feedPaper(1);

        DishOrderFormatObject[] entries = dishOrderObject.getArray("OrderEntries");
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                DishOrderFormatObject entry = entries[i];
                String gitfTag = entry.getString("GiftTag");

                // A non-empty GiftTag is put directly in front of the dish name with no separator;
                // an empty or null tag adds nothing.
                String name = new StringBuilder()
                        .append(TextUtils.isEmpty(gitfTag) ? "" : gitfTag)
                        .append(entry.getString("SkuName")).toString();
                int num = entry.getInt("SkuQuantity");
                double skuPrice = entry.getDouble("SkusPrice");
                printComplexText(printer, name, "x" + num, "￥" + decimalFormat.format(skuPrice), PrintTextSize.NORMAL);
                // Two feeds follow each item except the last, which gets one, so the closing
                // separator sits close to the table.
                printer.feedPaper(i != (entries.length - 1) ? 2 : 1);
            }
        }

        printer.printSeperateLine();

        int totalCount = dishOrderObject.getInt("TotalCount");
        double orgTotalCost = dishOrderObject.getDouble("OrgTotalCost");

        printComplexText(printer, "合计", totalCount + "", "￥" + decimalFormat.format(orgTotalCost), PrintTextSize.NORMAL);

        printer.feedPaper(2);

        double huiTotalCost = dishOrderObject.getDouble("HuiTotalCost");
        // The discount line is printed only for a positive HuiTotalCost; zero or negative values
        // leave it out.
        if (huiTotalCost > 0) {
            printer.printRightText("点评支付优惠：￥" + decimalFormat.format(huiTotalCost), PrintTextSize.NORMAL);
        }

        double actTotalCost = dishOrderObject.getDouble("ActTotalCost");
        printer.printRightText("实际应付：￥" + decimalFormat.format(actTotalCost), PrintTextSize.NORMAL);
        printer.feedPaper(5);

        printer.cutPaper();
        return printer;
    }

    @Override
    public DPPosPrintCallback createCallBack() {
        return printCallback;
    }

    /**
     * Splits one line into left, centre and right columns. With 32 characters per line and centre
     * "x2": the centre width is clamped between 2 and 6, here 2; centerSeperate = (32-2)/2 = 15;
     * the left column wraps at 14; centerEnd = 15+2-1+2 = 18, leaving a two-space gap after the
     * centre; the right column wraps at 32-1-18+1 = 14.
     */
    private void printComplexText(DPPosPrinterService printer, String leftString, String centerString, String rightString, PrintTextSize fontSize) {
        int charCountOneLine = printer.getCharCountOneLine(fontSize);

        int centerMaxLength = Math.min(printer.getTextLength(centerString), 6);
        centerMaxLength = Math.max(2, centerMaxLength);
        int centerSeperate = (charCountOneLine - centerMaxLength) / 2;

        List<String> leftStringList = splitStringWithMaxLength(printer, leftString, centerSeperate - 1);

        List<String> centerStringList = splitStringWithMaxLength(printer, centerString, centerMaxLength);

        int centerEnd = centerSeperate + centerMaxLength - 1 + 2; // 2格间隔
        int rightStringLength = charCountOneLine - 1 - centerEnd + 1;
        List<String> rightStringList = splitStringWithMaxLength(printer, rightString, rightStringLength);

        int realLineNum = Math.max(leftStringList.size(), Math.max(centerStringList.size(), rightStringList.size()));
        int rightSeperate = centerEnd;

        // Right text that fits on one line is right-aligned: "￥12.50", with a width of 6, starts
        // at 32-6 = 26. Right text that wraps starts at centerEnd instead.
        if (rightStringList.size() == 1) {
            int rightTextLength = printer.getTextLength(rightStringList.get(0));
            rightSeperate = charCountOneLine - rightTextLength;
        }

        // If every column is empty, realLineNum is 0 and nothing is printed. Otherwise rows print
        // top to bottom with a single feed between them and none after the last, so the caller
        // controls the spacing that follows.
        for (int i = 0; i < realLineNum; i++) {
            printer.printComplexText(subStringAtIndexInArray(i, leftStringList, realLineNum),
                    subStringAtIndexInArray(i, centerStringList, realLineNum),
                    centerSeperate,
                    subStringAtIndexInArray(i, rightStringList, realLineNum), rightSeperate,
                    fontSize);

            if (i != realLineNum - 1) {
                printer.feedPaper(1);
            }
        }
    }

    /**
     * Cuts the string into consecutive pieces whose printed width is at most maxlength. A null or
     * empty string, or a maxlength below 1, gives an empty list, so that column prints nothing.
     */
    private List<String> splitStringWithMaxLength(DPPosPrinterService printer, String string, int maxlength) {
        List<String> stringList = new ArrayList<>(3);
        if (maxlength < 1) {
            return stringList;
        }

        String remainingString = string;
        while (!TextUtils.isEmpty(remainingString)) {
            // When the rest of the string fits within maxlength, all of it is taken; otherwise the
            // longest prefix that fits is taken.
            String oneLineString = subStringOfPrintLength(printer, remainingString, 0, Math.min(printer.getTextLength(remainingString), maxlength));
            stringList.add(oneLineString);
            // Advances by the number of characters consumed, not by printed width.
            remainingString = remainingString.substring(oneLineString.length());
        }

        return stringList;
    }

    /**
     * Grows the prefix one character at a time, measuring it with printer.getTextLength. At the
     * first character that pushes the width past maxlength, it returns the text before that
     * character. If no character overflows, everything from begin to the end is returned.
     */
    private String subStringOfPrintLength(DPPosPrinterService printer, String string, int begin, int maxlength) {
        if (TextUtils.isEmpty(string) || maxlength == 0 || begin >= string.length()) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        for (int i = begin; i < string.length(); i++) {
            buffer.append(string.charAt(i));
            int textLength = printer.getTextLength(buffer.toString());
            if (textLength > maxlength) {
                buffer.setLength(0);
                buffer.append(string.substring(begin, i));
                break;
            }
        }

        return buffer.toString();
    }


    /**
     * Bottom-aligns a column. With realLineNum 3 and a one-entry list, indexes 0 and 1 give "" and
     * index 2 gives the list's only entry. A null list gives "" for every index.
     */
    private String subStringAtIndexInArray(int index, List<String> stringList, int realLineNum) {
        String string = "";
        if (stringList != null) {
            int placeholderHeadSize = realLineNum - stringList.size(); // placeholders are only at the begin of array
            if (index >= placeholderHeadSize) {
                string = stringList.get(index - placeholderHeadSize);
            }
        }

        return string;
    }
}
