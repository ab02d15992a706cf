/*
 * Builds one line from the API name, parameters and error text, with a fixed failure label in
 * front, and hands it to NetworkLog.log.
 */
package com.dianping.merchant.verify.consumereceipt.util;

import com.dianping.networklog.NetworkLog;

public class ReceiptErrorLogger {
    static {
        com.meituan.android.paladin.b.a("0a0507e040fbf484ea7c88ca474270c3");
    }

    public static void logError(String api, String parameters, String errorInfo) {
        String errorMessage = "验券失败:"
                + "API_Name:" + api + " "
                + "Parameters:" + parameters + " "
                + "ErrorInfo:" + errorInfo;
        NetworkLog.log(errorMessage, 3);
    }
}
