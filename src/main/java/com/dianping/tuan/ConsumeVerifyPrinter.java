/*
 * Prints two kinds of coupon receipt through PrintManager. One reprints a single past verification
 * from strings the caller supplies. The other prints a just-finished verification from a deal
 * object and the codes that passed. Each builds an anonymous PrintTask whose execute chains the
 * same layout on the given Printer: logo bitmap, large centered title, deal and shop lines, dashed
 * rule, then count, total and serial block, then a feed and a cut. printVerifyResultTimes only
 * repeats printVerifyResult to queue several copies.
 */
package com.dianping.tuan;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintManager;
import com.dianping.printer.PrintResultListener;
import com.dianping.printer.PrintTask;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.Printer;
import com.dianping.utils.BitmapUtils;
import com.dianping.utils.PrintSettings;
import com.dianping.utils.ToastUtils;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds receipt print jobs for verified coupons. Nothing is queued unless
 * PrintSettings.hasPrintPermission() is true, and both jobs use the same push action string.
 */
public class ConsumeVerifyPrinter {
    static {
        // Runs once when the class loads, so the registration is done before any method here calls
        // PaladinResources.resolve.
        PaladinResources.register("96aa4f673acbd3a58e54f9e846dd4483");
    }

    /**
     * Every printed value comes from the parameters. The count line is fixed at one coupon, and
     * the same price string fills both the sale-price and total lines. The caller's listener is
     * handed back unchanged through getCallback.
     */
    public static void printConsumeHistory(
            final Context context, final String shopName, final String consumeTime,
            final String serialNumber, final String price, final String dealName, final PrintResultListener listener) {
        if (PrintSettings.hasPrintPermission()) {
            PrintManager.print(new PrintTask() {
                @Override
                public Printer execute(Printer printer) {
                    // The logo drawable is turned into a bitmap inside execute, so it happens
                    // whenever the task runs, using the captured context.
                    printer.printBitmap(BitmapUtils.drawableToBitmap(context.getResources().getDrawable(PaladinResources.resolve(R.drawable.logo_print_dp))), PrintAlignment.MIDDLE)
                            .printCentered("验券历史记录\n", PrintTextSize.LARGE)
                            .printTextSized("套餐名：" + dealName + "\n" + "售价: " + price + "元\n消费门店: " + shopName + "\n消费时间: " + consumeTime + "\n", PrintTextSize.NORMAL)
                            .printText("\n--------------------------------\n")
                            .printTextSized("验证张数：1张" + "\n" + "总额: " + price + "元\n" + "序列号:   " + serialNumber + "\n", PrintTextSize.NORMAL);
                    // Feeding five lines and cutting come after all text, so the cut falls below
                    // the serial number line.
                    printer.feed(5)
                            .cutPaper();
                    return printer;
                }
                @Override
                public PrintResultListener getCallback() {
                    // PrintManager receives exactly the listener the caller passed, including
                    // null.
                    return listener;
                }
            }, "com.dianping.dpmerchant.action.push.CONSUMEPRINT");
        }
    }

    /**
     * Nothing happens unless dealInfo is non-null and at least one code exists.
     * successCodes.length is read before the permission check, so the array itself must be
     * non-null. Sale price and deal name come from dealInfo and the shop name from the app's shop
     * config. The price argument is printed only as the total.
     */
    public static void printVerifyResult(final DPObject dealInfo,
            final String price, final Context context, final String[] successCodes) {
        if (dealInfo != null && successCodes.length > 0 && PrintSettings.hasPrintPermission()) {
            // Computed once and captured, so the view event logged here and the one logged on
            // print success share the same page key.
            final String pageInfoKey = AppUtil.generatePageInfoKey(context);
            Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_cbg_6p2ea6jz_mv", null, "c_cbg_c0151pik");

            // The timestamp is taken when the job is queued, not when the printer runs it. The
            // pattern gives 19 characters, date then 24-hour time.
            final String consumeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            PrintManager.print(new PrintTask() {
                @Override
                public Printer execute(Printer printer) {
                    printer.printBitmap(BitmapUtils.drawableToBitmap(context.getResources().getDrawable(PaladinResources.resolve(R.drawable.logo_print_dp))), PrintAlignment.MIDDLE)
                            .printCentered("验证消费成功\n", PrintTextSize.LARGE)
                            .printTextSized("套餐名：" + dealInfo.getString("DealName") + "\n" + "售价: " + dealInfo.getString("DealPrice") + "元\n消费门店: " + MerBaseApplication.instance().shopConfig().shopFullName() + "\n消费时间: " + consumeTime + "\n", PrintTextSize.NORMAL)
                            .printText("\n--------------------------------\n")
                            .printTextSized("验证张数：" + successCodes.length + "张" + "\n" + "总额: " + price + "元\n" + "序列号:   " + successCodes[0] + "\n", PrintTextSize.NORMAL);
                    // successCodes[0] already went on the serial line, so the loop starts at 1.
                    // With three codes the count line reads three, and codes 1 and 2 each get
                    // their own line below the first.
                    for (int i = 1; i < successCodes.length; i++) {
                        printer.printTextSized(successCodes[i] + "\n", PrintTextSize.NORMAL);
                    }
                    printer.feed(5)
                            .cutPaper();
                    return printer;
                }
                @Override
                public PrintResultListener getCallback() {
                    // A fresh listener per job. Failure only shows a toast. Success logs a second
                    // model-view event with the shared page key, shows a toast and sends a tap
                    // event named verify_auto_print.
                    return new PrintResultListener() {
                        @Override
                        public void onFailure(String msg) {
                            ToastUtils.showToastWithDuration(context, "打印失败", 0);
                        }
                        @Override
                        public void onSuccess(String msg) {
                            Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_cbg_f6vkev4d_mv", null, "c_cbg_c0151pik");
                            ToastUtils.showToastWithDuration(context, "打印成功", 0);
                            GAHelper.instance().contextStatisticsEvent(context, "verify_auto_print", null, "tap");
                        }
                    };
                }
            }, "com.dianping.dpmerchant.action.push.CONSUMEPRINT");
        }
    }

    /**
     * Queues count independent jobs. Each one re-checks the conditions, logs its own view event
     * and takes its own timestamp. A count of zero or less queues nothing.
     */
    public static void printVerifyResultTimes(DPObject dealInfo, String price, Context context, String[] successCodes, int count) {
        for (int k = 0; k < count; k++) {
        	printVerifyResult(dealInfo, price, context, successCodes);
		}
    }
}
