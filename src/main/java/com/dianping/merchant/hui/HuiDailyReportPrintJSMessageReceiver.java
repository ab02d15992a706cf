/*
 * Turns a broadcast carrying a daily report as a JSON string into a queued print job. The report
 * text comes from the "content" extra and is parsed into a JSONObject. It is wrapped in a
 * HuiDailyReportPrinterTask and submitted to DPPosPrinterTaskPool under HuiConstants.PRINT_BIZ_ID.
 */
package com.dianping.merchant.hui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.utils.PrinterUtils;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiDailyReportPrintJSMessageReceiver extends BroadcastReceiver {
    static {
        b.a("ba86240e65e0b646dfbe8ecdb561cc56");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        // An empty or missing extra is ignored, and nothing is printed unless PrinterUtils reports
        // the print environment ready.
        if (!TextUtils.isEmpty(content)) {
            // 要打印的内容
            if (PrinterUtils.ifPrintEnvReady()) {
                try {
                    printDailyReportInJSONFormat(new JSONObject(content), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void printDailyReportInJSONFormat(JSONObject jsonObject, Context context) {
        DPPosPrinterTaskPool.submitPrintTask(new HuiDailyReportPrinterTask(jsonObject, context),
                com.dianping.merchant.hui.HuiConstants.PRINT_BIZ_ID);
    }
}
