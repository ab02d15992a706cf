/*
 * Static helpers that write a string to Logan and hand today's date to Logan.s. The two tags are
 * prefixes for the create and destroy log lines.
 */
package com.dianping.live.im.mrn.utils;

import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveIMLogan {
    public static final String LOGAN_IM_CREATE_TAG = "LiveIMModule_create:requestId=";
    public static final String LOGAN_IM_DESTROY_TAG = "LiveIMModule_destroy:requestId=";

    private static final SimpleDateFormat mDataFormat;

    static {
        b.a("06ca53ba37f80d28093477b47a4cf2ce");
        mDataFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public static void loganWrite(String extraLoganStr) {
        String logInfo = extraLoganStr;
        Logan.w(logInfo, 3);
    }

    public static void loganSend() {
        // The date is formatted as yyyy-MM-dd using the device's default time zone and locale.
        String[] logDate = {mDataFormat.format(new Date(System.currentTimeMillis()))};
        Logan.s(logDate, "");
    }

}
