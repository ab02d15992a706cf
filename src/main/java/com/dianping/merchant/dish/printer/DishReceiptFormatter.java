/*
 * Lays out one order receipt on a Printer from a PrintDataNode. The receipt runs: shop name, order
 * code and table, order time, a three-column header, one row per entry, totals, an optional
 * discount line, the amount due, then a feed and a paper cut. Three-column rows go through
 * printColumns, which wraps each column with wrapLines and fitText and bottom-aligns shorter
 * columns with lineAt. getCallback returns the listener given at construction.
 */
package com.dianping.merchant.dish.printer;

import android.text.TextUtils;

import com.dianping.printer.PrintResultListener;
import com.dianping.printer.PrintTask;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.Printer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

final class DishReceiptFormatter implements PrintTask {

    static {
        com.meituan.android.paladin.b.a("594102a2d8305bddaddab6f42d48d8f5");
    }

    private PrintDataNode data;
    private PrintResultListener printListener;

    /**
     * Two fixed decimals, so 12.5 prints as 12.50 and 3 as 3.00.
     */
    private final DecimalFormat priceFormat = new DecimalFormat("0.00");

    public DishReceiptFormatter(PrintDataNode data, PrintResultListener printListener) {
        this.data = data;
        this.printListener = printListener;
    }

    @Override
    public Printer execute(Printer printer) {
        printer.printText(data.getString("ShopName"));
        printer.feed(2);
        printColumns(printer, "点单码：" + data.getString("BarCode"), null, "桌位号：" + data.getString("TableId"), PrintTextSize.NORMAL);
        printer.feed(2);
        printer.printTextSized("下单时间：" + data.getString("OrderTime") + "\n", PrintTextSize.NORMAL);
        printer.newLine();

        // Header row for the dish name, quantity and price columns.
        printColumns(printer, "菜品名", "数量", "价格", PrintTextSize.NORMAL);
        printer.newLine();
        printer.feed(1);
        PrintDataNode[] orderEntries = data.getObjects("OrderEntries");
        if (orderEntries != null) {
            for (int i = 0; i < orderEntries.length; ++i) {
                PrintDataNode entry = orderEntries[i];
                String giftTag = entry.getString("GiftTag");
                // A non-empty gift tag is prefixed directly to the dish name.
                String name = new StringBuilder().append(TextUtils.isEmpty(giftTag) ? "" : giftTag).append(entry.getString("SkuName")).toString();
                int count = entry.getInt("SkuQuantity");
                double priceInt = entry.getDouble("SkusPrice");
                printColumns(printer, name, "x" + count, "￥" + priceFormat.format(priceInt), PrintTextSize.NORMAL);
                // Two feeds between entries, one after the last.
                printer.feed(i != orderEntries.length - 1 ? 2 : 1);
            }
        }
        printer.newLine();

        int totalCount = data.getInt("TotalCount");
        double orgTotalCostInt = data.getDouble("OrgTotalCost");
        printColumns(printer, "合计", "" + totalCount, "￥" + priceFormat.format(orgTotalCostInt), PrintTextSize.NORMAL);
        printer.feed(2);

        double huiTotalCostInt = data.getDouble("HuiTotalCost");
        // The discount line prints only when the discount is positive.
        if(huiTotalCostInt > 0) {
            printer.printCentered("示例支付优惠：￥" + priceFormat.format(huiTotalCostInt), PrintTextSize.NORMAL);
        }
        double actTotalCostInt = data.getDouble("ActTotalCost");
        printer.printCentered("实际应付：￥" + priceFormat.format(actTotalCostInt), PrintTextSize.NORMAL);
        printer.feed(5);
        printer.cutPaper();

        return printer;
    }

    @Override
    public PrintResultListener getCallback() {
        return printListener;
    }

    /**
     * The middle column width is the measured width of center clamped to 2..6. Example with WIDTH
     * 32 and a center measuring 2: center starts at 15, left wraps at 14, and right starts at 18
     * with width 14. If right fits on one line measuring 7, it moves to 25 so it ends at the edge.
     */
    private void printColumns(Printer printer, String left, String center, String right, PrintTextSize size) {
        final int WIDTH = printer.measureTextSize(size);
        final int CENTER_WIDTH = Math.max(2, Math.min(printer.measureText(center), 6));
        final int CENTER_START_OFFSET = (WIDTH - CENTER_WIDTH) / 2;
        final List<String> leftLines = wrapLines(printer, left, CENTER_START_OFFSET - 1); // left
        final List<String> centerLines = wrapLines(printer, center, CENTER_WIDTH); // center
        final int RIGHT_START_OFFSET_1 = CENTER_START_OFFSET + CENTER_WIDTH - 1 + 2;
        final List<String> rightLines = wrapLines(printer, right, WIDTH - 1 - RIGHT_START_OFFSET_1 + 1); // right
        final int lineCount = Math.max(leftLines.size(), Math.max(centerLines.size(), rightLines.size()));
        // right aligned single line
        final int RIGHT_START_OFFSET = rightLines.size() == 1 ? WIDTH - printer.measureText(rightLines.get(0)) : RIGHT_START_OFFSET_1;

        for (int row = 0; row < lineCount; ++row) {
            printer.printRow(lineAt(row, leftLines, lineCount), lineAt(row, centerLines, lineCount), CENTER_START_OFFSET, lineAt(row, rightLines, lineCount), RIGHT_START_OFFSET, size);
            // A feed separates rows, but none follows the last; the caller chooses the spacing
            // after the row.
            if (row != lineCount - 1)
                printer.feed(1);
        }
    }

    /**
     * Repeatedly takes the longest prefix that fits and removes it. If each character measures 1,
     * a 30-character string at width 14 gives lines of 14, 14 and 2. Null or empty input, or a
     * width below 1, gives an empty list.
     */
    private List<String> wrapLines(Printer printer, String string, int maxLineWidth) {
        List<String> lines = new ArrayList<>(3);
        if (maxLineWidth < 1) {
            return lines;
        }
        String str = string;
        while (!TextUtils.isEmpty(str)) {
            String line = fitText(printer, str, 0, Math.min(printer.measureText(str), maxLineWidth));
            lines.add(line);
            str = str.substring(line.length());
        }
        return lines;
    }

    /**
     * Adds characters one at a time, measuring the whole prefix each time, and stops just before
     * the first character that pushes it past width. If everything fits, the rest of the string is
     * returned.
     */
    private String fitText(Printer printer, String string, int begin, int width) {
        if (TextUtils.isEmpty(string) || width == 0 || begin >= string.length()) {
            return "";
        }
        StringBuilder fitString = new StringBuilder();
        int i = begin;
        while (i < string.length()) {
            char c = string.charAt(i);
            fitString.append(c);
            int fitWidth = printer.measureText(fitString.toString());
            if (fitWidth > width) {
                fitString.setLength(0);
                fitString.append(string.substring(begin, i));
                break;
            }
            ++i;
        }
        return fitString.toString();
    }

    private String lineAt(int num, List<String> lines, int lineCount) {
        return lines == null ? "" : (num >= lineCount - lines.size() ? lines.get(num - (lineCount - lines.size())) : "");
    }
}
