/*
 * Gates diagnostic output behind two static switches. logEnabled controls Logcat debug lines.
 * verboseEnabled controls TLS key summaries, which go to NetworkLog and also to Logcat when
 * logEnabled is on. Error lines reach NetworkLog whatever the switches say.
 */
package dianping.com.nvtls;

import android.util.Log;

import com.dianping.networklog.NetworkLog;

import java.util.Arrays;

public class NvtlsLog {
    public static boolean logEnabled;
    public static boolean verboseEnabled;

    private static String TAG = "nvtlslog";

    public static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }


    /**
     * The msg argument is also used as the Logcat tag. The AK is replaced by "***", while the
     * server key and shortMd5 bytes are printed in full.
     */
    static void logTls(String msg, TlsSession.KeyTicket ticket, String traceId) {
        if (!NvtlsLog.verboseEnabled) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("tls tag : ")
                .append(traceId)
                .append("， tls type : ")
                .append(msg)
                .append(", ")
                .append("using pub_key_svr")
                .append(Arrays.toString(ticket.serverPubKey))
                .append(", ")
                .append("using AK ")
                .append("***")
                .append(", ")
                .append("shortMD5 ")
                .append(Arrays.toString(ticket.shortMd5));
        log(msg, sb.toString());
        NetworkLog.write(sb.toString(), 28);
    }

    /**
     * Unlike the other methods, this one ignores both switches.
     */
    static void logError(String traceId, Throwable throwable) {
        NetworkLog.write(traceId + " tls error : " + throwable.getMessage(), 28);
    }

}
