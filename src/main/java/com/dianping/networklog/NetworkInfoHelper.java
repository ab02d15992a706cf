/*
 * Inspects the device's current connection through Android system services and turns it into type
 * names, a generation code and log entries. getNetworkTypeCode reads ConnectivityManager and, on
 * mobile data, defers to getNetworkGeneration, which reads TelephonyManager. getNetworkTypeName
 * and getNetworkGenerationName map those codes to strings. Both managers are fetched lazily from
 * the context and cached in fields. logNetworkInfo writes networkstatus entries carrying the IP
 * plus either operator or Wi-Fi details.
 */
package com.dianping.networklog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class NetworkInfoHelper {
    private Context context;
    private ConnectivityManager cm;
    private TelephonyManager mTelephonyManager;

    static {
        com.meituan.android.paladin.b.a("d081be5dc2800da3ba714ad6a2cf804c");
    }

    public NetworkInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the int as bytes from lowest to highest, so 0x0100A8C0 yields 192.168.0.1.
     */
    public static String intToIp(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + ((i >> 24) & 255);
    }

    /**
     * Returns 0 for no connection, an unhandled type or any exception, and 1 for Wi-Fi (type 1).
     * For mobile (type 0) it returns whatever getNetworkGeneration gives.
     */
    private int getNetworkTypeCode() {
        try {
            NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return 0;
            }
            int type = activeNetworkInfo.getType();
            if (type == 1) {
                return 1;
            }
            if (type == 0) {
                return getNetworkGeneration();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Cached after the first successful lookup. If getSystemService throws, this returns null and
     * tries again on the next call.
     */
    protected ConnectivityManager getConnectivityManager() {
        if (this.cm == null) {
            try {
                this.cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
            }
        }
        return this.cm;
    }

    /**
     * Only 0 and 1 do anything here: 0 walks every network interface, 1 reads Wi-Fi info, and any
     * other value logs nothing.
     */
    public void logNetworkInfo(int networkType) {
        if (networkType == 0) {
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        // Logs one entry per non-loopback IPv4 address, each tagged with the
                        // operator name and the uppercased generation name, such as 4G.
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            String hostAddress = inetAddress.getHostAddress();
                            String operatorName = getOperatorName();
                            String networkGenerationName = getNetworkGenerationName().toUpperCase();
                            Map<String, String> hashMap = new HashMap<>();
                            hashMap.put("ip", hostAddress);
                            hashMap.put("mno", operatorName);
                            NetworkLog.log("networkstatus", "启动网络监控 , 当前网络 ： " + networkGenerationName, hashMap);
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        } else if (networkType == 1) {
            // The Wi-Fi entry carries the BSSID, the SSID and the address converted by intToIp.
            WifiInfo connectionInfo = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (connectionInfo != null) {
                String macAddress = connectionInfo.getBSSID();
                String intToIp = intToIp(connectionInfo.getIpAddress());
                String ssid = connectionInfo.getSSID();
                StringBuilder message = new StringBuilder("启动网络监控 , 当前网络 ： ").append("WIFI");
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("bssid", macAddress);
                hashMap.put("wifi", ssid);
                hashMap.put("ip", intToIp);
                NetworkLog.log("networkstatus", message.toString(), hashMap);
            }
        }
    }

    protected TelephonyManager getTelephonyManager() {
        if (this.mTelephonyManager == null) {
            try {
                this.mTelephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
            }
        }
        return this.mTelephonyManager;
    }

    /**
     * For example, Wi-Fi gives wifi, an LTE link gives 4g and no connection gives unknown.
     */
    public String getNetworkTypeName() {
        switch (getNetworkTypeCode()) {
            case 0:
                return "unknown";
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            default:
                return "";
        }
    }

    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    public String getOperatorName() {
        return getTelephonyManager().getNetworkOperatorName();
    }

    /**
     * Groups TelephonyManager network-type codes into generations 2, 3 or 4, with 13 (LTE) as 4.
     * Any code not listed, including 0, yields 0.
     */
    public int getNetworkGeneration() {
        switch (getTelephonyManager().getNetworkType()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return 2;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 3;
            case 13:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Any generation other than 2, 3 or 4 becomes unknown; logNetworkInfo uppercases this result.
     */
    public String getNetworkGenerationName() {
        switch (getNetworkGeneration()) {
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            default:
                return "unknown";
        }
    }
}
