/*
 * Collects network and locale attributes of the device as strings: the connected Wi-Fi access
 * point and the strongest nearby scan results as JSON, a non-loopback IPv4 address, proxy and VPN
 * flags, time zone, language, region, location and cell data through LocationUtils, and the Wi-Fi
 * MAC address. Most collectors check the Android permissions or system services they need and
 * return the inherited UNKNOWN marker, or "0" for the two flags, when something is missing or a
 * call throws. The MAC reading is split across shared state: wifiMacAddress() stores the address
 * in one of two fields depending on API level, and randomMacAddress() only returns what that
 * earlier call stored.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.common.dfingerprint.collection.models.ConnectWifiInfo;
import com.meituan.android.common.dfingerprint.collection.models.WifiMacInfo;
import com.meituan.android.common.dfingerprint.collection.utils.LocationUtils;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.interfaces.IDFPManager;
import com.meituan.android.common.dfingerprint.utils.Permissions;
import com.meituan.android.paladin.b;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EnvInfoWorker extends BaseWorker {

    /**
     * Written only by handleWifiMacInfo; holds the address read below Android 10 and is set to
     * UNKNOWN on Android 10 and above.
     */
    private String wifiMacAddress = UNKNOWN;
    /**
     * Counterpart of wifiMacAddress: holds the address read on Android 10 and above, and is set to
     * UNKNOWN below that.
     */
    private String randomMacAddress = UNKNOWN;

    static {
        b.a("39ff8f27decc522b18305044827c0b1d");
    }

    public EnvInfoWorker(IDFPManager manager) {
        super(manager);
    }

    /**
     * 获取当前连接的AP
     */
    @SuppressLint("MissingPermission")
    public String currentWifi() {

        // Both the network-state and Wi-Fi-state permissions are required; without either the
        // method falls through to UNKNOWN instead of querying any service.
        try {
            if (mContext == null) {
                return UNKNOWN;
            }
            if(Permissions.isPermissionGranted("android.permission.ACCESS_NETWORK_STATE", mContext)
                    && Permissions.isPermissionGranted("android.permission.ACCESS_WIFI_STATE", mContext)){
                ConnectivityManager connectivity = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity == null) {
                    return UNKNOWN;
                }
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Only an active, connected network of Wi-Fi type yields a result; mobile data or
                // no connection returns UNKNOWN.
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiMan = (WifiManager) mContext.getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                        if (wifiMan == null) {
                            return UNKNOWN;
                        }
                        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                        if (wifiInfo == null) {
                            return UNKNOWN;
                        }
                        ConnectWifiInfo connectWifiInfo = new ConnectWifiInfo(wifiInfo.getSSID(), wifiInfo.getBSSID(), wifiInfo.getRssi());
                        // HTML escaping is disabled so characters such as = or < in an SSID are
                        // written literally, and null SSID or BSSID values are kept as JSON null
                        // instead of being dropped from the object.
                        Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
                        // Wrapped in a one-element list so the output is a JSON array, the same
                        // shape getWifiList produces.
                        List<ConnectWifiInfo> list = Collections.singletonList(connectWifiInfo);
                        return gson.toJson(list);
                    }
                }
            }
        } catch (Throwable e) {

        }
        return UNKNOWN;
    }

    /**
     * 获得蜂窝网络IP
     */
    public synchronized String cellularIP() {
        // Returns the first non-loopback IPv4 address found while walking every interface and its
        // addresses in the order the platform enumerates them; IPv6 addresses are skipped and '='
        // and '&' are stripped from the text. A SocketException yields UNKNOWN silently, any other
        // failure is reported first.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress()
                                    .replace("=", "")
                                    .replace("&", "");
                        }
                    }
                }
            }
        } catch (SocketException e) {
        } catch (Throwable e) {
            report(e);
        }
        return UNKNOWN;
    }

    /**
     * 获取坐标
     */
    public String coordinates() {
        // Each location collector maps an empty LocationUtils result to UNKNOWN and otherwise
        // passes it through StringUtils.change.
        String result = LocationUtils.coordinate(mContext);
        if (result.isEmpty()) {
            return UNKNOWN;
        } else {
            return StringUtils.change(result);
        }
    }

    /**
     * 获取基站信息
     */
    public String baseStation() {
        String result = LocationUtils.baseStation(mContext);
        if (!result.equals("")) {
            return StringUtils.change(result);
        }
        return UNKNOWN;
    }

    /**
     * 获取邻近基站
     */
    public String nearbyBaseStation() {
        String result = LocationUtils.nearly(mContext);
        if (result.isEmpty()) {
            return UNKNOWN;
        } else {
            return StringUtils.change(result);
        }
    }

    /**
     * 获取语言
     */
    public String language() {
        // ISO language code of the resource configuration locale, for example "zh" for a Chinese
        // locale.
        return mContext.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 获取区域
     */
    public String region() {
        // Country code of the same locale, for example "CN"; empty when the locale carries no
        // country.
        return mContext.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * 判断代理
     *
     * @return 是否是代理
     */
    public static String isProxy() {
        // Reports "1" only when http.proxyHost is set and http.proxyPort parses to something other
        // than -1. A missing port becomes "-1" and so yields "0"; a non-numeric port such as "abc"
        // makes parseInt throw, which also yields "0".
        String proxyHost;
        try {
            proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            proxyPort = proxyPort == null ? "-1" : proxyPort;
            int port = Integer.parseInt(proxyPort);

            if (proxyHost != null && port != -1) {
                return "1";
            }
        } catch (Throwable e) {
            return "0";
        }
        return "0";
    }
    
    /**
     * 判断是否使用VPN上网
     *
     * @return 使用VPN时，返回"1"；反之，返回"0"
     */
    public static synchronized String isVPN() {

        // Answers "1" when an interface named tun0 is up and has at least one address, or when an
        // interface named ppp0 exists in any state; otherwise, or on any exception, "0".
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces == null) {
                return "0";
            }
            for (NetworkInterface iface : Collections.list(ifaces)) {

                if ((iface.isUp() && iface.getInterfaceAddresses().size() != 0 && "tun0".equals(iface.getName()))
                        || "ppp0".equals(iface.getName())) {
                    return "1";
                }
            }
        } catch (Throwable e) {
            return "0";
        }
        return "0";
    }

    /**
     * 判断时区
     */
    public String timeZone() {
        try {
            // Produces "[<short standard-time name>,<zone ID>]"; on failure the error is reported
            // and an empty string, not UNKNOWN, is returned.
            TimeZone timeZone = TimeZone.getDefault();
            String result = "[" + timeZone.getDisplayName(false, TimeZone.SHORT) + "," + timeZone.getID()
                    + "]".replace("=", "").replace("&", "");
            return result;
        } catch (Throwable e) {
            report(e);
        }
        return "";
    }

    /**
     * 获取WIFI Mac地址
     */
    @SuppressLint("MissingPermission")
    public String wifiMacAddress() {
        // Without Wi-Fi-state permission no path is tried. The path depends on API level: exactly
        // Android 6 reads the interface file through a shell command, older versions ask
        // WifiManager, newer ones read the wlan0 hardware address. Every path stores through
        // handleWifiMacInfo, so on Android 10+ this returns UNKNOWN and the address is then
        // available from randomMacAddress().
        if (!Permissions.isPermissionGranted("android.permission.ACCESS_WIFI_STATE",mContext)){
            return UNKNOWN;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            Process process = null;
            LineNumberReader lnr = null;
            try {
                process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader isr = new InputStreamReader(process.getInputStream(), "utf-8");
                lnr = new LineNumberReader(isr);
                String address = lnr.readLine();
                if (address == null){
                    return UNKNOWN;
                }
                if (!address.contains(":")){
                    return UNKNOWN;
                }
                // A colon-separated MAC has six two-digit groups and five colons, 6*2+5 = 17
                // characters; any other line is treated as unreadable.
                if (address.length() != 17){
                    return UNKNOWN;
                }
                // Closed and destroyed before storing the value; the finally block repeats this so
                // the reader and process are also released on early returns and exceptions.
                lnr.close();
                isr.close();
                process.destroy();
                // '=' and '&' are stripped and the address lowercased, the same normalization as
                // the pre-Android 6 path.
                handleWifiMacInfo(address
                        .replace("=", "")
                        .replace("&", "")
                        .toLowerCase(Locale.getDefault()));
                return getWifiMacAddress();
            } catch (Throwable e) {
                report(e);
            } finally {
                if (lnr != null) {
                    try {
                        lnr.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                if (mContext == null) {
                    return UNKNOWN;
                }
                WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (wifiManager == null){
                    return UNKNOWN;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null){
                    return UNKNOWN;
                }
                String address = wifiInfo.getMacAddress();
                if (address == null) {
                    return UNKNOWN;
                }
                handleWifiMacInfo(address
                        .replace("=", "")
                        .replace("&", "")
                        .toLowerCase(Locale.getDefault()));
                return getWifiMacAddress();
            } catch (Throwable e) {
                report(e);
            }
        } else {
            try {
                List<NetworkInterface> ifaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : ifaceList) {
                    // Only an interface named wlan0 in any letter case is used; if none exists the
                    // loop ends and UNKNOWN is returned.
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] hardwareAddr = networkInterface.getHardwareAddress();
                        if (hardwareAddr == null){
                            return UNKNOWN;
                        }
                        StringBuilder buf = new StringBuilder();
                        for (byte b : hardwareAddr) {
                            // Each byte becomes two uppercase hex digits plus a colon, and a
                            // negative byte prints as its unsigned value, so -1 gives "FF:". For
                            // bytes {0x0A, -1} the builder holds "0A:FF:", the trailing colon is
                            // removed and the result lowercased to "0a:ff".
                            buf.append(String.format("%02X:", b));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        handleWifiMacInfo(buf.toString().toLowerCase(Locale.getDefault()));
                        return getWifiMacAddress();
                    }
                }
            } catch (SocketException e) {
            } catch (Throwable e) {
                report(e);
            }
        }
        return UNKNOWN;
    }


    /**
     * 获取伪造的随机Mac地址, 只适用于Android 10以上版本
     *
     * @return 随机Mac地址
     */
    public String randomMacAddress() {
        // Returns only what the last wifiMacAddress() call stored; before any such call, or below
        // Android 10, this is UNKNOWN.
        return getRandomMacAddress();
    }

    /**
     * 获取信号最强的3个WiFi的SSID与BSSID列表
     */
    public String getWifiList() {
        // Serializes up to three strongest scan results as a JSON array of SSID/BSSID pairs; with
        // missing permissions or no results the output is "[]".
        List<ScanResult> store = loadScanResult(mContext);
        List<WifiMacInfo> list = scanResultToWifiMacInfo(store);
        Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        return gson.toJson(list);
    }

    @SuppressLint("MissingPermission")
    private List<ScanResult> loadScanResult(Context context) {
        List<ScanResult> result = new ArrayList<>();
        // Needs Wi-Fi-state permission plus either coarse or fine location; any failed check
        // returns the empty list. Permissions are checked against mContext, while the WifiManager
        // comes from the context argument.
        if (!Permissions.isPermissionGranted("android.permission.ACCESS_WIFI_STATE",mContext)){
            return result;
        }
        if (!Permissions.isPermissionGranted("android.permission.ACCESS_COARSE_LOCATION",mContext) &&
                !Permissions.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION",mContext)){
            return result;
        }
        if (context == null) {
            return result;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null){
            return result;
        }
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null) {
            return result;
        }
        // The list from getScanResults is returned without copying, so the sort in
        // scanResultToWifiMacInfo reorders that same list object.
        result = scanResults;
        return result;
    }

    private List<WifiMacInfo> scanResultToWifiMacInfo(List<ScanResult> scanResults) {
        List<WifiMacInfo> result = new ArrayList<>();
        if (scanResults != null && scanResults.size() > 0) {
            // Sorts by signal level, strongest first: levels -70, -40, -55 become -40, -55, -70,
            // since a less negative dBm value is larger; then at most the first three entries are
            // kept.
            Collections.sort(scanResults, (aScanResult, t1) -> t1.level - aScanResult.level);
            for (int i = 0; i < 3; i++) {
                if (i < scanResults.size()) {
                    result.add(new WifiMacInfo(scanResults.get(i).SSID, scanResults.get(i).BSSID));
                }
            }
        }
        return result;
    }

    private void handleWifiMacInfo(String address) {
        // Both fields are overwritten on every call, so a value from an earlier call never
        // lingers: on Android 10 and above the address goes to randomMacAddress and wifiMacAddress
        // becomes UNKNOWN, below that the reverse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setRandomMacAddress(address);
            setWifiMacAddress(UNKNOWN);
        } else {
            setRandomMacAddress(UNKNOWN);
            setWifiMacAddress(address);
        }
    }

    private void setRandomMacAddress(String address) {
        randomMacAddress = address;
    }

    private void setWifiMacAddress(String address) {
        wifiMacAddress = address;
    }

    private String getWifiMacAddress() {
        return wifiMacAddress;
    }

    private String getRandomMacAddress() {
        return randomMacAddress;
    }

}
