/*
 * Static helpers that format errors and send tunnel metrics through MonitorProxy2's ten-argument
 * pv4. report always forwards, while reportIfEnabled first checks a global switch that is off by
 * default and changed only by setEnabled.
 */
package com.dianping.nvtunnelkit.ext;

import com.dianping.nvtunnelkit.logger.TunnelLogger;

import java.net.URLEncoder;

/**
 * 隧道监控上报
 */
public final class TunnelReporter {
    public static String sendErrorKey = "TUNNEL_KIT_SEND_ERROR";
    public static String innerStatusKey = "TUNNEL_KIT_INNER_STATUS";

    private static boolean enabled = false;

    static {
        com.meituan.android.paladin.b.a("b965b35ea17ebef328cafc94937b8dc5");
    }

    public static String describeException(Throwable err) {
        if (err == null) {
            return "";

        }
        try {
            String errorMsg = TunnelLogger.getErrorMessage(err);

            // Output looks like exception:class java.io.IOException,errorMessage: followed by the
            // URL-encoded message. A null message leaves that part empty, and any failure while
            // building the text makes the whole result empty.
            return "exception:" + err.getClass() + ",errorMessage:" + (errorMsg == null ? "" : URLEncoder.encode(errorMsg));
        } catch (Throwable ignore) {

        }
        return "";
    }

    public static void report(long count, String type, int code, int role, int tm11, int tm12, int level, int ip, String msg, String param) {
        MonitorProxy2.getInstance().pv4(count, type, code, role, tm11, tm12, level, ip, msg, param);
    }

    public static void reportIfEnabled(long count, String type, int code, int role, int tm11, int tm12, int level, int ip, String msg, String param) {
        if (!enabled) {
            return;
        }
        report(count, type, code, role, tm11, tm12, level, ip, msg, param);
    }

    public static void setEnabled(boolean enabled) {
        TunnelReporter.enabled = enabled;
    }
}
