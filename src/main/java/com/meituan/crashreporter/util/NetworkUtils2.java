/*
 * Classifies the active connection as none, Wi-Fi, 2G, 3G, 4G or unknown and returns a display
 * label, and also gzip-compresses UTF-8 text. getNetworkType reads ConnectivityManager, and
 * TelephonyManager for mobile connections, to produce a code. toNetworkCategory folds that code
 * into -1, -101, 0, 1, 2 or 3, and getNetworkTypeName maps the result to a label.
 */
package com.meituan.crashreporter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class NetworkUtils2 {
    static {
        com.meituan.android.paladin.b.a("fad8058902c44a2eaa973bc4d830bf67");
    }

    public static String getNetworkTypeName(Context context) {
        // Codes map as follows: -1 gives 无, -101 gives Wi-Fi, 1 gives 2G, 2 gives 3G and 3 gives
        // 4G. Zero and any other code give 未知.
        switch (getNetworkType(context.getApplicationContext())) {
            default:
                return "未知";
            case 3:
                return "4G";
            case 2:
                return "3G";
            case 1:
                return "2G";
            case 0:
                return "未知";
            case -1:
                return "无";
            case -101:
                return "Wi-Fi";
        }
    }

    private static int getNetworkType(Context context) {
        // Stays 0 for connection types other than 1 and 0, and when an exception is thrown, which
        // yields the unknown label.
        int type = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or one that is not available or not connected, counts as
                // none.
                if ((networkInfo == null) || (!networkInfo.isAvailable()) || (!networkInfo.isConnected())) {
                    type = -1;
                } else {
                    int connectionType = networkInfo.getType();
                    if (connectionType == 1) {
                        type = -101;
                    } else if (connectionType == 0) {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            // The raw telephony network type is folded directly, and types outside
                            // the listed groups become 0.
                            return toNetworkCategory(telephonyManager.getNetworkType());
                        }
                        type = -1;
                    }
                }
            } else {
                type = -1;
            }
        } catch (Throwable ignored) {
        }
        // The values -1, -101 and 0 pass through toNetworkCategory unchanged.
        return toNetworkCategory(type);
    }

    public static byte[] gzipCompress(String text) {
        // Null or empty input returns null rather than an empty gzip stream.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = null;
        try {
            gzipStream = new GZIPOutputStream(byteStream);
            gzipStream.write(text.getBytes("UTF-8"));
            gzipStream.flush();
            byteStream.close();
            // Closing the gzip stream writes the remaining compressed data and the trailer, so
            // toByteArray must come after it. Closing the byte stream first has no effect on its
            // buffer.
            gzipStream.close();
            return byteStream.toByteArray();
        } catch (IOException e) {
            // Also covers getBytes failing with an unsupported charset.
            return null;
        } finally {
            try {
                byteStream.close();
                if (gzipStream != null) {
                    gzipStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static int toNetworkCategory(int networkType) {
        // Groups telephony network-type codes: the first group maps to 1, the second to 2 and 13
        // to 3. The values -1 and -101 pass through, and everything else maps to 0.
        switch (networkType) {
            default:
                return 0;
            case -1:
                return -1;
            case -101:
                return -101;
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return 1;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 2;
            case 13:
                return 3;
        }
    }
}
