/*
 * Writes each message to the network log with a fixed numeric argument.
 */
package com.soldedor.ad.util;

import com.dianping.networklog.NetworkLog;

public class AdLogger {
    public static void log(String s) {
        NetworkLog.write(s, 27);
    }
}
