/*
 * Reports the device's active network using Android's ConnectivityManager and TelephonyManager,
 * each fetched from the Context on first use and then kept in a field. getNetworkName builds a
 * readable label. getNetworkGeneration maps the connection to 0 for unknown, 1 for wifi, or 2, 3
 * and 4 for mobile generations. getNetworkTypeName uses that number to choose "unknown", "wifi" or
 * the telephony network type as text. Errors are caught and come back as "unknown" or 0 instead of
 * being thrown.
 */
package com.dianping.dataservice.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dianping.util.Logger;
import com.meituan.android.paladin.PaladinResources;

/**
 * 网络类型信息助手
 */
public class NetworkTypeHelper {

    /** 上下文 */
    private Context context;
    /** connectivity服务器（邦定服务） */
    private ConnectivityManager connectivityManager;
    /** 帮助获取电话信息 */
    private TelephonyManager telephonyManager;

    static {
        PaladinResources.register("9a94e9cfbad3d27d00faf52c3e524435");
    }

    /**
     * Android上下文构造
     * @param context Android上下文
     */
    public NetworkTypeHelper(Context context) {
        this.context = context;
    }

    /**
     * 获得connectivity服务器（邦定服务）
     * @return connectivity服务器
     */
    protected ConnectivityManager getConnectivityManager() {
        // The manager is cached once obtained; if the lookup fails the field stays null, so the
        // next call tries again.
        if (connectivityManager == null) {
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                Logger.warn("network", "cannot get connectivity manager, maybe the permission is missing in AndroidManifest.xml?", e);
            }
        }
        return connectivityManager;
    }

    /**
     * 获取电话信息助手
     * @return 电话信息助手
     */
    protected TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                Logger.warn("network", "cannot get telephony manager, maybe the permission is missing in AndroidManifest.xml?", e);
            }
        }
        return telephonyManager;
    }

    /**
     * 获取网络名称
     * @return 网络名称
     */
    public String getNetworkName() {
        try {
            ConnectivityManager cm = getConnectivityManager();
            if (cm == null) {
                return "unknown";
            }

            // There is no active network when the device is offline, which is reported as
            // "unknown".
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null) {
                return "unknown";
            }

            switch (network.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    StringBuilder sb = new StringBuilder();
                    sb.append("mobile(");
                    // StringBuilder writes a null subtype or extra info as the text "null", so a
                    // result can look like "mobile(LTE,null)".
                    sb.append(network.getSubtypeName());
                    sb.append(",");
                    sb.append(network.getExtraInfo());
                    sb.append(")");
                    return sb.toString();
            }
            // Network types other than wifi and mobile fall back to the platform's own type name.
            return network.getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    /**
     * 获取网络名称，这里有调用获取网络类型，看需求而定
     * @return 返回手机网络名称
     */
    public String getNetworkTypeName() {
        // Each call to getNetworkGeneration queries the active network again, so the two checks
        // are separate lookups.
        if (getNetworkGeneration() == 0) {
            return "unknown";
        }
        if (getNetworkGeneration() == 1) {
            return "wifi";
        }
        TelephonyManager tm = getTelephonyManager();
        try {
            // If the telephony manager could not be obtained, tm is null; the resulting exception
            // is caught and "unknown" is returned.
            return String.valueOf(tm.getNetworkType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    /**
     * 获取当前网络类型：0未知、1 wifi、2/3/4 分别为2g/3g/4g
     * @return 返回网络类型
     */
    public int getNetworkGeneration() {
        //1、获取当前手机的网络连接管理器的服务句柄(支持网络，wifi)
        ConnectivityManager cm = getConnectivityManager();
        // This null check sits outside the try block, so it returns 0 directly without going
        // through the catch.
        if (cm == null) {
            return 0;
        }

        try {
            //2、根据连接服务器句柄获取网络信息
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null) {
                return 0;
            }

            //3、根据网络类型返回对应的wifi和移动网络2/3/4g
            switch (network.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE:
                    // A null telephony manager makes the next call throw, and the catch below
                    // turns that into 0.
                    TelephonyManager tm = getTelephonyManager();
                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return 2;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 3;
                        // Mobile network types not listed in this switch, and connection types
                        // other than wifi and mobile, fall through to the final return 0.
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return 4;
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
