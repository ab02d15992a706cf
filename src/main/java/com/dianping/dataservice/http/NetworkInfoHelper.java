/*
 * Answers questions about the active network by asking ConnectivityManager again on every call, so
 * nothing is cached between calls. A failure to get the service or the network info becomes null,
 * and each method maps null to its own no-network value: "unknown", false, -1 or 0.
 */
package com.dianping.dataservice.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the current network from the ConnectivityManager. Network types: 1 wifi, 2 2G, 3 3G, 4 4G,
 * 0 none or unknown.
 */
public class NetworkInfoHelper {

    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_3G = 3;
    public static final int NETWORK_TYPE_4G = 4;

    private final Context context;

    public NetworkInfoHelper(Context context) {
        // Keeps the application context when there is one, so the helper doesn't hold an Activity.
        // A null context stays null, and activeNetwork then catches the NullPointerException and
        // reports no network.
        this.context = context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * The current network as the statistics and crash reports name it: "wifi", "mobile(LTE)"
     * (with the mobile subtype), or "unknown" without a network.
     */
    public String getNetworkInfo() {
        NetworkInfo info = activeNetwork();
        if (info == null) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String subtype = info.getSubtypeName();
        // For example, type name "MOBILE" with subtype "LTE" gives "mobile(LTE)"; a null or empty
        // subtype leaves off the parentheses.
        return info.getTypeName().toLowerCase() + (subtype == null || subtype.isEmpty() ? "" : "(" + subtype + ")");
    }

    private NetworkInfo activeNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    /** The ConnectivityManager type of the active network, or -1 without one. */
    public int getType() {
        NetworkInfo info = activeNetwork();
        return info == null ? -1 : info.getType();
    }

    /** The TelephonyManager subtype of a mobile network, or 0. */
    public int getDetailNetworkType() {
        NetworkInfo info = activeNetwork();
        return info == null ? 0 : info.getSubtype();
    }

    public int getNetworkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but isn't connected counts as unknown here, while getType still
        // reports its type.
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_TYPE_WIFI;
        }
        // Only the five listed subtypes are 2G and only LTE is 4G; every other subtype falls to
        // 3G. Example: NETWORK_TYPE_UMTS gives 3, and a non-mobile network with subtype 0
        // (TelephonyManager's unknown) gives 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_TYPE_UNKNOWN;
            default:
                return NETWORK_TYPE_3G;
        }
    }
}
