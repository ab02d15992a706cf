/*
 * Lays out one daily sales report on a receipt printer and reports print failures to the user.
 * createPrinterTask reads the report JSON given to the constructor and queues image, text, feed
 * and cut commands on the supplied printer service in a fixed top-to-bottom order. createCallBack
 * hands back a single cached callback whose failure path shows a toast through the shared toast
 * field.
 */
package com.dianping.merchant.hui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintTextSize;
import com.dianping.utils.ImageUtils;
import com.meituan.android.paladin.b;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class HuiDailyReportPrinterTask implements DPPosPrinterTask {
    /**
     * Amounts always print with two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private JSONObject reportJSONObject;
    private DPPosPrintCallback printCallback;
    /**
     * Reused across failures so a second message replaces the text of the first toast instead of
     * stacking another one.
     */
    private Toast toast;
    private Context context;

    static {
        b.a("972e4d4a2dbb5680df1bf51c03832030");
    }

    public HuiDailyReportPrinterTask(JSONObject reportJSONObject, Context context) {
        this.reportJSONObject = reportJSONObject;
        this.context = context;
    }

    @Override
    public DPPosPrinterService createPrinterTask(DPPosPrinterService printerService) {
        String title = reportJSONObject.optString("title");
        String shopName = reportJSONObject.optString("shopName");
        String date = reportJSONObject.optString("date");
        // Missing numeric keys fall back to 0, so the receipt still prints with zero counts and
        // "0.00" amounts.
        int totalOrdersCount = reportJSONObject.optInt("receiptCount",0);
        double originAmount = reportJSONObject.optDouble("dailyOriginAmount",0);
        double saleAmount = reportJSONObject.optDouble("dailySaleAmount", 0);
        String desc = reportJSONObject.optString("comment");
        //create logo print task
        Drawable draw = context.getResources().getDrawable(b.a(R.drawable.logo_print_dp));
        // The logo and its trailing blank line are emitted only when the drawable resolves.
        if (draw != null) {
            Bitmap bitmap = ImageUtils.drawableToBitmap(draw);
            printerService.printImage(bitmap, PrintAlignment.MIDDLE);
            printerService.printText("\n", PrintTextSize.NORMAL);
        }
        //create title print task
        if (!TextUtils.isEmpty(title)) {
            printerService.printMiddleText(title, PrintTextSize.NORMAL);
        }
        printerService.feedPaper(1);
        String printShopName = "店名：" + shopName + "\n";
        printerService.printText(printShopName, PrintTextSize.NORMAL);
        String printDateName = "日期：" + date + "\n";
        printerService.printText(printDateName, PrintTextSize.NORMAL);
        String printTotalOrdersName = "总单数：" + totalOrdersCount + "\n";
        printerService.printText(printTotalOrdersName, PrintTextSize.NORMAL);
        String printOriginAmountName = "总交易额：" + decimalFormat.format(originAmount) + "\n";
        printerService.printText(printOriginAmountName, PrintTextSize.NORMAL);
        String printSaleAmoutName = "总实收：" + decimalFormat.format(saleAmount) + "\n";
        printerService.printText(printSaleAmoutName, PrintTextSize.NORMAL);
        // The comment line is always emitted; with no comment it still prints a bare newline.
        String printDesc = desc + "\n";
        printerService.printText(printDesc, PrintTextSize.NORMAL);
        // Five blank lines push the last text past the cutter before the cut command.
        printerService.feedPaper(5);
        //create cut paper task
        printerService.cutPaper();
        // Returns the same service instance after queuing the commands on it, so the caller runs
        // the layout built here.
        return printerService;
    }

    @Override
    public DPPosPrintCallback createCallBack() {
        // Built lazily once and cached, so repeated calls return the same callback object.
        if (printCallback == null) {
            printCallback = new DPPosPrintCallback() {
                @Override
                public void onPrintSuccess(String printBizId) {
                }

                @Override
                public void onPrintFailed(String printBiz) {
                    showToast("打印失败");

                }
            };
        }
        return printCallback;
    }

    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
