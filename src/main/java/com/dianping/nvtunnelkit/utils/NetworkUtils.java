/*
 * Answers questions about the device's current connection by asking Android system services on
 * every call, with nothing cached: whether a network is usable, Wi-Fi versus mobile and which
 * cellular generation, a readable description, the connected Wi-Fi name, and an HTTP proxy for
 * WAP-style mobile access points. init must run first, because every method reads the context it
 * stores in a static field. Before that the context is null, and each lookup fails inside its own
 * try block and reports unknown, false, null or an empty string instead of throwing.
 */
package com.dianping.nvtunnelkit.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dianping.nvtunnelkit.logger.Logger;
import com.meituan.android.paladin.b;

import java.net.InetSocketAddress;

/**
 * 网络相关工具类，用于判断网络可用性，判断当前网络类型，并没有缓存数据
 */
public class NetworkUtils {

    private static final String TAG = "NvTunnelKit/NetworkUtils";

    /**
     * Codes returned by getNetworkType; 0 is also the result for no connection, other transports,
     * unlisted cellular subtypes and any failure.
     */
    public static final int NETWORK_TYPE_UNKNOWN    = 0;
    public static final int NETWORK_TYPE_WIFI       = 1;
    public static final int NETWORK_TYPE_2G         = 2;
    public static final int NETWORK_TYPE_3G         = 3;
    public static final int NETWORK_TYPE_4G         = 4;

    /**
     * Holds the application context rather than the caller's, so the static field does not keep an
     * activity alive.
     */
    private static Context context;

    static {
        b.a("979e40bc60ae3e0968260733e311b7b3");
    }

    /**
     * The argument must not be null, or this call throws; calling it again simply replaces the
     * stored context.
     */
    public static void init(Context context) {
        NetworkUtils.context = context.getApplicationContext();
    }

    /**
     * Tests if the network can be used.
     * @return true - available, false - unavailable
     */
    public static boolean isNetworkConnected() {
        try {
            // If the manager lookup failed it returns null, and the resulting NullPointerException
            // is caught below, so the answer falls through to false.
            NetworkInfo info = connectivityManager(context).getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        } catch (Exception e) {
            Logger.shark(TAG, e);
        }
        return false;
    }

    /**
     * Returns null instead of throwing, so callers either test for null or rely on their own catch
     * block.
     */
    private static ConnectivityManager connectivityManager(Context context) {
        try {
            return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            Logger.shark(TAG, e);
            return null;
        }
    }

    /**
     * Catches Throwable, so even errors become null; getNetworkType does not test this null and
     * relies on its catch block to answer unknown.
     */
    private static TelephonyManager telephonyManager(Context context) {
        try {
            return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Throwable t) {
            Logger.shark("network", "cannot get telephony manager, maybe the permission is missing in AndroidManifest.xml?", t);
            return null;
        }
    }


    /**
     * Derives the proxy from the active mobile network's access point name: no manager, no active
     * network, Wi-Fi, any other non-mobile type, no extra info, an unmatched name or any exception
     * all mean null, which is a direct connection.
     */
    public static InetSocketAddress getProxy()
    {
        ConnectivityManager cm = connectivityManager(context);
        if (cm == null) {
            return null;
        }
        try
        {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null)
                return null;

            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return null;

            if (info.getType() != ConnectivityManager.TYPE_MOBILE)
                return null;

            String extra = info.getExtraInfo();
            if (extra == null)
                return null;

            // Lower-casing makes the matches case-insensitive, and the first matching branch wins;
            // "CMWAP" becomes "cmwap", misses "cmnet" and returns a port 80 proxy, while a name
            // containing both a net and a wap token gets null because the net checks come first.
            extra = extra.toLowerCase();

            if (extra.contains("cmnet"))	{//移动
                return null;
            } else if (extra.contains("cmwap")) {
                return new InetSocketAddress("10.0.0.172", 80);
            } else if (extra.contains("3gnet")) { //联通
                return null;
            } else if (extra.contains("3gwap")) {
                return new InetSocketAddress("10.0.0.172", 80);
            } else if (extra.contains("uninet")) { //联通2g
                return null;
            } else if (extra.contains("uniwap")) {
                return new InetSocketAddress("10.0.0.172", 80);
            } else if (extra.contains("ctnet")) //电信
                return null;
            else if (extra.contains("ctwap"))
                return new InetSocketAddress("10.0.0.200", 80);

            else if (extra.contains("#777")) { //从首选APN读取代理
                // For this access point the proxy comes from the preferred APN's proxy and port
                // columns; a null cursor throws inside the try, the finally skips the close and
                // the outer catch returns null.
                Cursor c = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), new String[]{"proxy", "port"}, null, null, null);

                try {
                if (c.moveToFirst()) {
                    String host = c.getString(0);
                    // Hosts of three characters or fewer mean no proxy; a null host throws and
                    // ends in null through the outer catch.
                    if (host.length() > 3) { //需要使用代理
                        // A port that fails to parse, including a null column, leaves 0 and
                        // becomes 80: "" gives 80, "8080" gives 8080, "-1" gives 80.
                        int port = 0;
                        try
                        {
                            port = Integer.parseInt(c.getString(1));
                        }catch(NumberFormatException e){}

                        if (port <= 0)
                            port = 80;
                        return new InetSocketAddress(host, port);
                    }
                }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            return null;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a readable label for logs: "wifi", "mobile(subtype,extra)" where a missing extra
     * prints as "null", or the platform's type name for other transports.
     */
    public static String getNetworkInfo() {
        ConnectivityManager cm = connectivityManager(context);
        if (cm == null) {
            return "unknown";
        }
        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.shark(TAG, e);
        }

        if (info == null)
            return "unknown";

        switch (info.getType())  {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile(" + info.getSubtypeName() + "," + info.getExtraInfo() + ")";
            default:
                return info.getTypeName();
        }
    }

    /**
     * Calls getNetworkType up to twice, each time querying the services afresh; only recognised
     * 2G, 3G or 4G subtypes reach the telephony branch, which returns the raw subtype code as a
     * decimal string, so a mobile link with an unlisted subtype reports "unknown".
     */
    public static String getDetailNetworkType() {
        String result = "unknown";
        if (getNetworkType() == NETWORK_TYPE_UNKNOWN) {
            return "unknown";
        } else if (getNetworkType() == NETWORK_TYPE_WIFI) {
            return "wifi";
        } else {
            TelephonyManager tm = telephonyManager(context);
            if(tm != null){
                result = String.valueOf(tm.getNetworkType());
            }
        }
        return result;
    }

    public static int getNetworkType() {
        ConnectivityManager cm = connectivityManager(context);
        if (cm == null) {
            return NETWORK_TYPE_UNKNOWN;
        }
        try
        {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null)
                return NETWORK_TYPE_UNKNOWN;

            // Transports other than Wi-Fi and mobile match no case and fall through to the unknown
            // return at the end.
            switch (info.getType())
            {
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_TYPE_WIFI;

                case ConnectivityManager.TYPE_MOBILE:

                    // Sorts the cellular subtype into a generation, mixing named constants with
                    // raw numeric codes; any subtype not listed gives unknown.
                    switch (telephonyManager(context).getNetworkType())
                    {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case 7:
                            return NETWORK_TYPE_2G;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case 5:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case 14:
                        case 12:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case 15:
                            return NETWORK_TYPE_3G;
                        case 13:
                            return NETWORK_TYPE_4G;
                        default:
                            return NETWORK_TYPE_UNKNOWN;
                    }

            }
        } catch (Exception e) {
            Logger.shark(TAG, e);
        }
        return NETWORK_TYPE_UNKNOWN;
    }


    /**
     * wifi名称
     */
    public static String getWifiName() {
        try {

            // Returns an empty string when Wi-Fi is off, no connection info exists, the link is in
            // neither accepted state, or any exception occurs, which is swallowed without logging.
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wm == null || !wm.isWifiEnabled()) {
                return "";
            }
            WifiInfo info = wm.getConnectionInfo();
            if (info == null) {
                return "";
            }

            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());

            // The address-obtaining state also counts, so a name is returned while the link is
            // still getting its address.
            if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                return info.getSSID();
            }

        } catch (Exception e) {
        }

        return "";
    }
}
