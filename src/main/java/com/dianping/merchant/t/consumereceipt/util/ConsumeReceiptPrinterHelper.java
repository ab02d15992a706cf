/*
 * Formats and prints consumption receipts on the POS printer: history entries, verification
 * receipts for one or several serial numbers, a 尊享券 receipt and a test page. Every print path
 * except printTest first checks PrinterUtils.ifPrintEnvReady and does nothing when it is false. It
 * then submits a DPPosPrinterTask to DPPosPrinterTaskPool under the same action string. Each
 * task's createPrinterTask chains a logo, titles, detail lines and a separator onto the supplied
 * printer service, feeds and cuts the paper, and returns the service; createCallBack supplies the
 * handler for the result. The overloads that take a count submit that many separate tasks.
 */
package com.dianping.merchant.t.consumereceipt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintTextSize;
import com.dianping.utils.ImageUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.PrinterUtils;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeReceiptPrinterHelper {

    static {
        b.a("a6da69c53f36dd50d27bedcaa7f2e520");
    }

    /**
     * Rewrites a date that uses 年/月/日 markers into dot form, so X年Y月Z日 becomes X.Y.Z. A null or
     * empty string comes back unchanged, and a string without those markers passes through as it
     * is.
     */
    private static String dataFormatTrans(String date) {
        if (date == null || "".equals(date)) return date;
        date = date.replace("年", ".").replace("月", ".").replace("日", "");
        return date;
    }

    /**
     * Prints one history entry from values the caller supplies, including the shop name, instead
     * of reading the app's shop config. The count line is fixed at one coupon and the total
     * repeats the price. Print results go to the caller's callback, so this method shows no toast
     * of its own.
     */
    public static void printConsumeHistory(final Context context, final String shopName, String date, final String serialNumber, final String price, final String dealTitle, final DPPosPrintCallback dpPosPrintCallback) {
        if (PrinterUtils.ifPrintEnvReady()) {
            // The anonymous task captures the context and the string arguments; its
            // createPrinterTask builds the whole job on the service it is given and hands that
            // same service back.
            DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                @Override
                public DPPosPrinterService createPrinterTask(DPPosPrinterService dpPosPrinterService) {
                    // The logo is loaded and converted to a bitmap inside the task, each time a
                    // task is built, through the captured context.
                    Bitmap logoBitmap = ImageUtils.drawableToBitmap(context.getResources().getDrawable(b.a(R.drawable.logo_print_dp)));
                    StringBuilder sb = new StringBuilder();
                    sb.append("套餐名：").append(dealTitle).append("\n");
                    sb.append("售价: ").append(price).append("元").append("\n");
                    sb.append("消费门店: ").append(shopName).append("\n");
                    sb.append("消费时间: ").append(date).append("\n");
                    // The chain order is the printed order: centered logo, title, the four detail
                    // lines, a separator, and then count, total and serial number.
                    dpPosPrinterService.printImage(logoBitmap, PrintAlignment.MIDDLE)
                            .printTitle("验券历史记录" + "\n")
                            .printText(sb.toString(), PrintTextSize.NORMAL)
                            .printSeperateLine()
                            .printText("验证张数：" + "1" + "张" + "\n总额: " + price + "元" + "\n序列号:   " + serialNumber + "\n", PrintTextSize.NORMAL);
                    // Feed and cut come after all the content, so the cut falls below the last
                    // printed line.
                    dpPosPrinterService.feedPaper(5).cutPaper();
                    return dpPosPrinterService;
                }

                @Override
                public DPPosPrintCallback createCallBack() {
                    return dpPosPrintCallback;
                }
            },"com.dianping.dpmerchant.action.push.CONSUMEPRINT");
        }
    }

    /**
     * Prints one history entry read from a JSON record. dealInfo supplies the price and dealTitle,
     * serialNumber is read from the record itself, and the shop name comes from the app's shop
     * config. When the printer environment is not ready, nothing is submitted and no toast is
     * shown.
     */
    public static void printConsumeHistory(final Context context, JSONObject record) {

        if (PrinterUtils.ifPrintEnvReady()) {
            try {

                JSONObject dealInfo = record.getJSONObject("dealInfo");
                // The printed time joins the reformatted displayDate and receiptTime with a space:
                // for example, X年Y月Z日 and T give X.Y.Z T. An empty displayDate stays empty, which
                // leaves a leading space.
                String date = dataFormatTrans(record.getString("displayDate"));
                date = date + " " + record.getString("receiptTime");
                final String serialNumber = record.getString("serialNumber");
                final String price = dealInfo.getString("price");
                final String dealTitle = dealInfo.getString("dealTitle");
                // A final copy is needed because date was reassigned, and the anonymous class may
                // capture only effectively final locals.
                final String finalDate = date;
                DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                    @Override
                    public DPPosPrinterService createPrinterTask(DPPosPrinterService dpPosPrinterService) {
                        Bitmap logoBitmap = ImageUtils.drawableToBitmap(context.getResources().getDrawable(b.a(R.drawable.logo_print_dp)));
                        StringBuilder sb = new StringBuilder();
                        sb.append("套餐名：").append(dealTitle).append("\n");
                        sb.append("售价: ").append(price).append("元").append("\n");
                        sb.append("消费门店: ").append(MerBaseApplication.instance().shopConfig().shopFullName()).append("\n");
                        sb.append("消费时间: ").append(finalDate).append("\n");
                        dpPosPrinterService.printImage(logoBitmap, PrintAlignment.MIDDLE)
                                .printTitle("验券历史记录" + "\n")
                                .printText(sb.toString(), PrintTextSize.NORMAL)
                                .printSeperateLine()
                                .printText("验证张数：" + "1" + "张" + "\n总额: " + price + "元" + "\n序列号:   " + serialNumber + "\n", PrintTextSize.NORMAL);
                        dpPosPrinterService.feedPaper(5).cutPaper();
                        return dpPosPrinterService;
                    }

                    @Override
                    public DPPosPrintCallback createCallBack() {
                        // Success and failure each show a short toast and do nothing else.
                        return new DPPosPrintCallback() {
                            @Override
                            public void onPrintSuccess(String s) {
                                JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onPrintFailed(String s) {
                                JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                            }
                        };
                    }
                },"com.dianping.dpmerchant.action.push.CONSUMEPRINT");
            } catch (JSONException e) {
                // Reached when any key read above is missing or has the wrong type. All the reads
                // happen before submitting, so reaching this point means no task was submitted.
                JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Prints one receipt covering several serial numbers verified together. The count line shows
     * the array length, the total is the caller's totalPrice string, and the name and price come
     * from dealInfo's DealName and DealPrice. Returns at once, without printing, when dealInfo is
     * null or the array is empty.
     */
    public static void printConsumeReceipt(DPObject dealInfo, final String totalPrice, final Context context, final String[] serialNumbers) {
        if (dealInfo == null || serialNumbers.length <= 0) {
            return;
        }

        if (PrinterUtils.ifPrintEnvReady()) {
            // The time is formatted when this method runs, before submission, so the receipt
            // carries the time of the call rather than the moment the task is built.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final String date = sdf.format(new Date());
            final DPObject finalDealInfo = dealInfo;
            DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                @Override
                public DPPosPrinterService createPrinterTask(final DPPosPrinterService dpPosPrinterService) {
                    Bitmap logoBitmap = ImageUtils.drawableToBitmap(context.getResources().getDrawable(b.a(R.drawable.logo_print_dp)));
                    StringBuilder sb = new StringBuilder();
                    sb.append("套餐名：").append(finalDealInfo.getString("DealName")).append("\n");
                    sb.append("售价: ").append(finalDealInfo.getString("DealPrice")).append("元").append("\n");
                    sb.append("消费门店: ").append(MerBaseApplication.instance().shopConfig().shopFullName()).append("\n");
                    sb.append("消费时间: ").append(date).append("\n");
                    // serialNumbers[0] goes on the 序列号 line and the rest follow below it. For
                    // example, three numbers print 验证张数：3张, with one number on this line and two
                    // more after it.
                    dpPosPrinterService.printImage(logoBitmap, PrintAlignment.MIDDLE)
                            .printTitle("验证消费成功" + "\n")
                            .printText(sb.toString(), PrintTextSize.NORMAL)
                            .printSeperateLine()
                            .printText("验证张数：" + serialNumbers.length + "张" + "\n总额: " + totalPrice + "元" + "\n序列号:   " + serialNumbers[0] + "\n", PrintTextSize.NORMAL);
                    // The loop starts at 1 because the first number is already printed; each
                    // further number goes on its own centered line.
                    for (int i = 1; i < serialNumbers.length; i++) {
                        dpPosPrinterService.printMiddleText(serialNumbers[i] + "\n", PrintTextSize.NORMAL);
                    }
                    dpPosPrinterService.feedPaper(5).cutPaper();
                    return dpPosPrinterService;
                }

                @Override
                public DPPosPrintCallback createCallBack() {
                    return new DPPosPrintCallback() {
                        @Override
                        public void onPrintSuccess(String s) {
                            JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                            // A successful print also records a verify_auto_print tap event
                            // through GAHelper.
                            GAHelper.instance().contextStatisticsEvent(context, "verify_auto_print", null, "tap");
                        }

                        @Override
                        public void onPrintFailed(String s) {
                            JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                        }
                    };
                }
            },"com.dianping.dpmerchant.action.push.CONSUMEPRINT");
        }
    }

    /**
     * Prints count copies by calling the single-copy method count times. Each call re-checks its
     * inputs and printer readiness and submits its own task, and a count of zero or less prints
     * nothing.
     */
    public static void printConsumeReceipt(DPObject dealInfo, final String totalPrice, final Context context, final String[] serialNumbers, int count) {
        for (int i = 0; i < count; i++) {
            printConsumeReceipt(dealInfo, totalPrice, context, serialNumbers);
        }
    }

    /**
     * Single-number receipt: the count line is fixed at 1张 and the total is dealInfo's DealPrice,
     * so no total is passed in. Returns without printing when dealInfo is null.
     */
    public static void printConsumeReceipt(DPObject dealInfo, final Context context, final String serialNumber) {
        if (dealInfo == null) {
            return;
        }
        if (PrinterUtils.ifPrintEnvReady()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final String date = sdf.format(new Date());
            final DPObject finalDealInfo = dealInfo;
            DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                @Override
                public DPPosPrinterService createPrinterTask(final DPPosPrinterService dpPosPrinterService) {
                    Bitmap logoBitmap = ImageUtils.drawableToBitmap(context.getResources().getDrawable(b.a(R.drawable.logo_print_dp)));
                    StringBuilder sb = new StringBuilder();
                    sb.append("套餐名：").append(finalDealInfo.getString("DealName")).append("\n");
                    sb.append("售价: ").append(finalDealInfo.getString("DealPrice")).append("元").append("\n");
                    sb.append("消费门店: ").append(MerBaseApplication.instance().shopConfig().shopFullName()).append("\n");
                    sb.append("消费时间: ").append(date).append("\n");
                    dpPosPrinterService.printImage(logoBitmap, PrintAlignment.MIDDLE)
                            .printTitle("验证消费成功" + "\n")
                            .printText(sb.toString(), PrintTextSize.NORMAL)
                            .printSeperateLine()
                            .printText("验证张数：1张\n总额: " + finalDealInfo.getString("DealPrice") + "元" + "\n序列号:   " + serialNumber + "\n", PrintTextSize.NORMAL)
                            .feedPaper(5).cutPaper();
                    return dpPosPrinterService;
                }

                @Override
                public DPPosPrintCallback createCallBack() {
                    return new DPPosPrintCallback() {
                        @Override
                        public void onPrintSuccess(String s) {
                            JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onPrintFailed(String s) {
                            JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                        }
                    };
                }
            },"com.dianping.dpmerchant.action.push.CONSUMEPRINT");
        }
    }

    /**
     * Submits count independent single-number jobs; a count of zero or less prints nothing.
     */
    public static void printConsumeReceipt(DPObject dealInfo, Context context, String serialNumber, int count) {
        for (int i = 0; i < count; i++) {
            printConsumeReceipt(dealInfo, context, serialNumber);
        }
    }

    /**
     * Prints a 尊享券 receipt with no deal name, price or total. It prints two titles separated by a
     * line, then the shop name from the app's shop config, the time formatted at the call, and the
     * one serial number.
     */
    public static void printVipConsumeReceipt(final Context context, final String serialNumber) {
        if (PrinterUtils.ifPrintEnvReady()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final String date = sdf.format(new Date());
            DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                @Override
                public DPPosPrinterService createPrinterTask(DPPosPrinterService dpPosPrinterService) {
                    Bitmap logoBitmap = ImageUtils.drawableToBitmap(context.getResources().getDrawable(b.a(R.drawable.logo_print_dp)));
                    StringBuilder sb = new StringBuilder();
                    sb.append("消费门店: ").append(MerBaseApplication.instance().shopConfig().shopFullName()).append("\n");
                    sb.append("消费时间: ").append(date).append("\n");
                    dpPosPrinterService.printImage(logoBitmap, PrintAlignment.MIDDLE)
                            .printTitle("尊享券" + "\n")
                            .printSeperateLine()
                            .printTitle("验证消费成功" + "\n")
                            .printText(sb.toString(), PrintTextSize.NORMAL)
                            .printSeperateLine()
                            .printText("验证张数：1张\n序列号:   " + serialNumber + "\n", PrintTextSize.NORMAL)
                            .feedPaper(5).cutPaper();
                    return dpPosPrinterService;
                }

                @Override
                public DPPosPrintCallback createCallBack() {
                    return new DPPosPrintCallback() {
                        @Override
                        public void onPrintSuccess(String s) {
                            JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onPrintFailed(String s) {
                            JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                        }
                    };
                }
            },"com.dianping.dpmerchant.action.push.CONSUMEPRINT");
        }
    }

    /**
     * Submits count separate 尊享券 jobs, and each one re-checks printer readiness.
     */
    public static void printVipConsumeReceipt(final Context context, final String serialNumber, int count) {
        for (int i = 0; i < count; i++) {
            printVipConsumeReceipt(context, serialNumber);
        }
    }

    /**
     * Prints a sample page that has the labels but empty values, filling in only the shop name and
     * the current time. Unlike the other methods, it submits without first calling
     * PrinterUtils.ifPrintEnvReady.
     */
    public static void printTest(final Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String date = sdf.format(new Date());
        DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
            @Override
            public DPPosPrinterService createPrinterTask(DPPosPrinterService dpPosPrinterService) {
                Bitmap logoBitmap = ImageUtils.drawableToBitmap(context.getResources().getDrawable(b.a(R.drawable.logo_print_dp)));
                StringBuilder sb = new StringBuilder();
                sb.append("\n").append("套餐名：").append("\n");
                sb.append("售价: ").append("\n");
                sb.append("消费门店: ").append(MerBaseApplication.instance().shopConfig().shopFullName()).append("\n");
                sb.append("消费时间: ").append(date).append("\n");
                dpPosPrinterService.printImage(logoBitmap, PrintAlignment.MIDDLE)
                        .printTitle("验证消费成功")
                        .printText(sb.toString(), PrintTextSize.NORMAL).printSeperateLine()
                        .printText("验证张数：" + "\n总额: " + "\n序列号: ", PrintTextSize.NORMAL)
                        .feedPaper(5).cutPaper();
                return dpPosPrinterService;
            }

            @Override
            public DPPosPrintCallback createCallBack() {
                return new DPPosPrintCallback() {
                    @Override
                    public void onPrintSuccess(String s) {
                        JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onPrintFailed(String s) {
                        JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                    }
                };
            }
        },"com.dianping.dpmerchant.action.push.CONSUMEPRINT");
    }

    /**
     * Submits count test pages; zero or less prints nothing.
     */
    public static void printTest(final Context context, int count) {
        for (int i = 0; i < count; i++) {
            printTest(context);
        }
    }
}
