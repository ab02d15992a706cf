/*
 * Supplies event names and numeric codes for send-error and inner-status reports, and turns a
 * throwable into a report string. It passes pv4 reports to the Monitor singleton, either directly
 * or through a static switch that starts off.
 */
package com.dianping.nvtunnelkit.ext;

import com.dianping.nvtunnelkit.logger.Logger;
import com.meituan.android.paladin.b;

import java.net.URLEncoder;

public final class TunnelKitMonitor {

    static {
        b.a("b965b35ea17ebef328cafc94937b8dc5");
    }

    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V1 = 1;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V2 = 2;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V3 = 3;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V4 = 4;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V5 = 5;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V6 = 6;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V7 = 7;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V8 = 8;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V9 = 9;

    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V10 = 10;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V11 = 11;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V12 = 12;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V13 = 13;
    public static final int TUNNEL_KIT_SEND_ERROR_CODE_V14 = 14;


    public static String TUNNEL_KIT_SEND_ERROR = "TUNNEL_KIT_SEND_ERROR";
    public static String TUNNEL_KIT_INNER_STATUS = "TUNNEL_KIT_INNER_STATUS";


    public static final int TUNNEL_KIT_INNER_STATUS_V1 = 1;
    public static final int TUNNEL_KIT_INNER_STATUS_V2 = 2;
    public static final int TUNNEL_KIT_INNER_STATUS_V3 = 3;
    public static final int TUNNEL_KIT_INNER_STATUS_V4 = 4;
    public static final int TUNNEL_KIT_INNER_STATUS_V5 = 5;


    /**
     * Returns the exception class plus its URL-encoded stack trace. For null input, or if
     * formatting throws, it returns an empty string, so callers never receive null or an
     * exception.
     */
    public static String getExtraFromThrowable(Throwable e) {
        try {
            if (e == null) {
                return "";
            }
            // A null trace string is encoded as empty.
            String str = Logger.getStackTraceString(e);
            // URLEncoder.encode without a charset uses the platform default encoding, and it turns
            // spaces and line breaks in the trace into escapes.
            return "exception:" + e.getClass() + ",errorMessage:" +
                    URLEncoder.encode(str == null ? "" : str);
        } catch (Throwable throwable) {
        }
        return "";
    }


    public static void pv4(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, String s2) {
        Monitor.getInstance().pv4(l, s, i, i1, i2, i3, i4, i5, s1, s2);
    }

    /**
     * Starts false, so pv4WithCondition drops every report until setUploadCatOn(true) is called.
     * The plain pv4 method ignores this flag.
     */
    private static boolean sUploadCatOn = false;

    public static void pv4WithCondition(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, String s2) {
        if (!sUploadCatOn) {
            return;
        }
        pv4(l, s, i, i1, i2, i3, i4, i5, s1, s2);
    }

    public static void setUploadCatOn(boolean uploadCatOn) {
        sUploadCatOn = uploadCatOn;
    }
}
