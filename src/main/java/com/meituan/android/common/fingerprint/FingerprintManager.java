package com.meituan.android.common.fingerprint;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * The device fingerprint the app sends with its requests: what the app's provider knows (ids,
 * channel, location, motion) and what the device says of itself (model, system, screen, locale),
 * as JSON, gzipped and Base64-encoded behind the provider's magic number.
 */
public class FingerprintManager {

    /** Motion readings sent at most, the latest ones. */
    static final int MAX_ACCELEROMETER = 10;

    /** Access points sent at most, the strongest ones. */
    static final int MAX_WIFI = 5;

    private final Context context;
    private final FingerprintInfoProvider provider;

    public FingerprintManager(Context context, FingerprintInfoProvider provider) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.provider = provider;
    }

    /** The fingerprint as it is now; each call reads everything again. */
    public String fingerprint() {
        JSONObject json = collect();
        String magic = provider == null || provider.getMagicNumber() == null ? "" : provider.getMagicNumber();
        return magic + encode(json.toString());
    }

    JSONObject collect() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, InfoGetter> field : setFingerprintInfo().entrySet()) {
            try {
                json.put(field.getKey(), field.getValue().get());
            } catch (Exception e) {
                // a value that can't be read or put is left out
            }
        }
        return json;
    }

    /** Each field of the fingerprint with what reads it; nothing is read until collect() asks. */
    Map<String, InfoGetter> setFingerprintInfo() {
        Map<String, InfoGetter> info = new LinkedHashMap<>();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (provider != null) {
            info.put("key", FingerprintManager$$Lambda$15.lambdaFactory$(provider.key()));
            info.put("uuid", FingerprintManager$$Lambda$5.lambdaFactory$(provider));
            info.put("dpid", FingerprintManager$$Lambda$8.lambdaFactory$(provider));
            info.put("channel", FingerprintManager$$Lambda$39.lambdaFactory$(provider));
            info.put("source", FingerprintManager$$Lambda$53.lambdaFactory$(provider));
            info.put("business", FingerprintManager$$Lambda$54.lambdaFactory$(provider));
            info.put("pushToken", FingerprintManager$$Lambda$55.lambdaFactory$(provider));
            info.put("serverTime", FingerprintManager$$Lambda$56.lambdaFactory$(provider));
            info.put("location", FingerprintManager$$Lambda$59.lambdaFactory$(provider));
            info.put("accelerometer", FingerprintManager$$Lambda$60.lambdaFactory$(provider));
        }
        info.put("localTime", FingerprintManager$$Lambda$52.lambdaFactory$());
        info.put("brand", FingerprintManager$$Lambda$4.lambdaFactory$());
        info.put("model", FingerprintManager$$Lambda$7.lambdaFactory$());
        info.put("manufacturer", FingerprintManager$$Lambda$11.lambdaFactory$());
        info.put("device", FingerprintManager$$Lambda$13.lambdaFactory$());
        info.put("product", FingerprintManager$$Lambda$21.lambdaFactory$());
        info.put("board", FingerprintManager$$Lambda$23.lambdaFactory$());
        info.put("hardware", FingerprintManager$$Lambda$25.lambdaFactory$());
        info.put("osVersion", FingerprintManager$$Lambda$31.lambdaFactory$());
        info.put("sdkInt", FingerprintManager$$Lambda$32.lambdaFactory$());
        info.put("buildFingerprint", FingerprintManager$$Lambda$35.lambdaFactory$());
        info.put("cpuAbi", FingerprintManager$$Lambda$58.lambdaFactory$());
        info.put("kernel", FingerprintManager$$Lambda$6.lambdaFactory$());
        info.put("brandVersion", FingerprintManager$$Lambda$26.lambdaFactory$());
        info.put("root", FingerprintManager$$Lambda$9.lambdaFactory$());
        info.put("storage", FingerprintManager$$Lambda$50.lambdaFactory$());
        info.put("procTime", FingerprintManager$$Lambda$46.lambdaFactory$());
        info.put("androidId", FingerprintManager$$Lambda$1.lambdaFactory$(this));
        info.put("screen", FingerprintManager$$Lambda$2.lambdaFactory$(this));
        info.put("locale", FingerprintManager$$Lambda$36.lambdaFactory$());
        info.put("timeZone", FingerprintManager$$Lambda$41.lambdaFactory$());
        info.put("packageName", FingerprintManager$$Lambda$3.lambdaFactory$(this));
        info.put("appVersion", FingerprintManager$$Lambda$17.lambdaFactory$(this));
        info.put("appName", FingerprintManager$$Lambda$49.lambdaFactory$(this));
        info.put("firstInstallTime", FingerprintManager$$Lambda$19.lambdaFactory$(this));
        info.put("lastUpdateTime", FingerprintManager$$Lambda$20.lambdaFactory$(this));
        info.put("debuggable", FingerprintManager$$Lambda$45.lambdaFactory$(this));
        info.put("installedApps", FingerprintManager$$Lambda$44.lambdaFactory$(this));
        info.put("battery", FingerprintManager$$Lambda$22.lambdaFactory$(this));
        info.put("charging", FingerprintManager$$Lambda$24.lambdaFactory$(this));
        info.put("adbEnabled", FingerprintManager$$Lambda$28.lambdaFactory$(this));
        info.put("airplaneMode", FingerprintManager$$Lambda$29.lambdaFactory$(this));
        info.put("accessibility", FingerprintManager$$Lambda$57.lambdaFactory$(this));
        info.put("inputMethod", FingerprintManager$$Lambda$42.lambdaFactory$(this));
        info.put("brightness", FingerprintManager$$Lambda$30.lambdaFactory$(this));
        info.put("totalMemory", FingerprintManager$$Lambda$33.lambdaFactory$(this));
        info.put("availMemory", FingerprintManager$$Lambda$34.lambdaFactory$(this));
        info.put("sensors", FingerprintManager$$Lambda$38.lambdaFactory$(this));
        info.put("ringerMode", FingerprintManager$$Lambda$40.lambdaFactory$(this));
        info.put("locationProviders", FingerprintManager$$Lambda$43.lambdaFactory$(this));
        info.put("simOperator", FingerprintManager$$Lambda$10.lambdaFactory$(this, telephony));
        info.put("networkOperatorName", FingerprintManager$$Lambda$16.lambdaFactory$(this, telephony));
        info.put("networkType", FingerprintManager$$Lambda$27.lambdaFactory$(this, telephony));
        info.put("dataState", FingerprintManager$$Lambda$37.lambdaFactory$(this, telephony));
        info.put("simState", FingerprintManager$$Lambda$18.lambdaFactory$(telephony));
        info.put("phoneType", FingerprintManager$$Lambda$47.lambdaFactory$(telephony));
        info.put("simCountry", FingerprintManager$$Lambda$48.lambdaFactory$(telephony));
        info.put("wifiMac", FingerprintManager$$Lambda$12.lambdaFactory$(this, wifi));
        info.put("wifiList", FingerprintManager$$Lambda$51.lambdaFactory$(this, wifi));
        info.put("network", FingerprintManager$$Lambda$14.lambdaFactory$(this, connectivity));
        return info;
    }

    private boolean granted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private Intent batteryStatus() {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private ActivityManager.MemoryInfo memory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    Object _lambda$setFingerprintInfo$1() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    Object _lambda$setFingerprintInfo$2() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi;
    }

    Object _lambda$setFingerprintInfo$3() {
        return context.getPackageName();
    }

    static Object _lambda$setFingerprintInfo$4() {
        return Build.BRAND;
    }

    static Object _lambda$setFingerprintInfo$5(FingerprintInfoProvider provider) {
        return provider.getUUID();
    }

    static Object _lambda$setFingerprintInfo$6() {
        return Build.MODEL;
    }

    static Object _lambda$setFingerprintInfo$7(FingerprintInfoProvider provider) {
        return provider.dpid();
    }

    Object _lambda$setFingerprintInfo$8(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getSimOperator();
    }

    static Object _lambda$setFingerprintInfo$9() {
        return Build.MANUFACTURER;
    }

    Object _lambda$setFingerprintInfo$10(WifiManager wifi) {
        if (wifi == null || !granted(Manifest.permission.ACCESS_WIFI_STATE)) {
            return null;
        }
        WifiInfo connection = wifi.getConnectionInfo();
        return connection == null ? null : connection.getBSSID();
    }

    static Object _lambda$setFingerprintInfo$11() {
        return Build.DEVICE;
    }

    Object _lambda$setFingerprintInfo$12(ConnectivityManager connectivity) {
        if (connectivity == null || !granted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        return active == null ? "none" : active.getTypeName();
    }

    static Object _lambda$setFingerprintInfo$13(String key) {
        return key == null ? "" : key;
    }

    Object _lambda$setFingerprintInfo$14(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }

    Object _lambda$setFingerprintInfo$15() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    static Object _lambda$setFingerprintInfo$16(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getSimState();
    }

    Object _lambda$setFingerprintInfo$17() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.firstInstallTime;
    }

    Object _lambda$setFingerprintInfo$18() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.lastUpdateTime;
    }

    static Object _lambda$setFingerprintInfo$19() {
        return Build.PRODUCT;
    }

    Object _lambda$setFingerprintInfo$20() {
        Intent battery = batteryStatus();
        if (battery == null) {
            return null;
        }
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale <= 0 ? null : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale;
    }

    static Object _lambda$setFingerprintInfo$21() {
        return Build.BOARD;
    }

    Object _lambda$setFingerprintInfo$22() {
        Intent battery = batteryStatus();
        return battery == null ? null : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    static Object _lambda$setFingerprintInfo$23() {
        return Build.HARDWARE;
    }

    Object _lambda$setFingerprintInfo$24(TelephonyManager telephony) {
        if (telephony == null || !granted(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        return telephony.getNetworkType();
    }

    Object _lambda$setFingerprintInfo$25() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    Object _lambda$setFingerprintInfo$26() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    Object _lambda$setFingerprintInfo$27() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    static Object _lambda$setFingerprintInfo$28() {
        return Build.VERSION.RELEASE;
    }

    static Object _lambda$setFingerprintInfo$29() {
        return Build.VERSION.SDK_INT;
    }

    Object _lambda$setFingerprintInfo$30() {
        return memory().totalMem;
    }

    Object _lambda$setFingerprintInfo$31() {
        return memory().availMem;
    }

    static Object _lambda$setFingerprintInfo$32() {
        return Build.FINGERPRINT;
    }

    static Object _lambda$setFingerprintInfo$33() {
        return Locale.getDefault().toString();
    }

    Object _lambda$setFingerprintInfo$34(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getDataState();
    }

    Object _lambda$setFingerprintInfo$35() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        JSONArray names = new JSONArray();
        if (sensors != null) {
            for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
                names.put(sensor.getName());
            }
        }
        return names;
    }

    static Object _lambda$setFingerprintInfo$36(FingerprintInfoProvider provider) {
        return provider.getChannel();
    }

    Object _lambda$setFingerprintInfo$37() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null ? null : audio.getRingerMode();
    }

    static Object _lambda$setFingerprintInfo$38() {
        return TimeZone.getDefault().getID();
    }

    Object _lambda$setFingerprintInfo$39() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    Object _lambda$setFingerprintInfo$40() {
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return location == null ? null : new JSONArray(location.getProviders(true));
    }

    Object _lambda$setFingerprintInfo$41() {
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    Object _lambda$setFingerprintInfo$42() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static Object _lambda$setFingerprintInfo$43(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getPhoneType();
    }

    static Object _lambda$setFingerprintInfo$44(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getSimCountryIso();
    }

    Object _lambda$setFingerprintInfo$45() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    Object _lambda$setFingerprintInfo$46(WifiManager wifi) {
        if (wifi == null || !granted(Manifest.permission.ACCESS_WIFI_STATE)) {
            return null;
        }
        return scanResultToWifiMacInfo(wifi.getScanResults());
    }

    static Object _lambda$setFingerprintInfo$47() {
        return System.currentTimeMillis();
    }

    static Object _lambda$setFingerprintInfo$48(FingerprintInfoProvider provider) {
        return provider.source();
    }

    static Object _lambda$setFingerprintInfo$49(FingerprintInfoProvider provider) {
        return provider.business();
    }

    static Object _lambda$setFingerprintInfo$50(FingerprintInfoProvider provider) {
        return provider.getPushToken();
    }

    static Object _lambda$setFingerprintInfo$51(FingerprintInfoProvider provider) {
        return provider.serverCurrentTimeMillions();
    }

    Object _lambda$setFingerprintInfo$52() {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

    static Object _lambda$setFingerprintInfo$53() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    static Object _lambda$setFingerprintInfo$54(FingerprintInfoProvider provider) {
        LocationInfo location = provider.getCachedLocation();
        try {
            return location == null ? null : new JSONObject().put("lat", location.latitude).put("lng", location.longitude);
        } catch (Exception e) {
            return null;
        }
    }

    static Object _lambda$setFingerprintInfo$55(FingerprintInfoProvider provider) {
        try {
            return accelerometer(provider.getAccelerometerInfoList());
        } catch (Exception e) {
            // the readings changed while being copied; they are left out this time
            return null;
        }
    }

    /** The strongest access points first, at most MAX_WIFI of them, as "bssid,level". */
    static JSONArray scanResultToWifiMacInfo(List<ScanResult> results) {
        JSONArray array = new JSONArray();
        if (results == null) {
            return array;
        }
        List<ScanResult> sorted = new ArrayList<>(results);
        Collections.sort(sorted, FingerprintManager$$Lambda$61.lambdaFactory$());
        for (int i = 0; i < sorted.size() && i < MAX_WIFI; i++) {
            array.put(sorted.get(i).BSSID + "," + sorted.get(i).level);
        }
        return array;
    }

    static int _lambda$scanResultToWifiMacInfo$56(ScanResult first, ScanResult second) {
        return second.level - first.level;
    }

    /** Whether an su binary is on the device. */
    static Object root() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** The data partition's size and free bytes, "total,free". */
    static Object storage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes() + "," + stat.getAvailableBytes();
    }

    /** When /proc last changed (the time the system came up). */
    static Object procLastModifiedTime() {
        return new File("/proc").lastModified();
    }

    private static JSONArray accelerometer(List<AccelerometerInfo> readings) throws Exception {
        JSONArray array = new JSONArray();
        if (readings == null) {
            return array;
        }
        List<AccelerometerInfo> copy;
        synchronized (readings) {
            copy = new ArrayList<>(readings);
        }
        for (int i = Math.max(0, copy.size() - MAX_ACCELEROMETER); i < copy.size(); i++) {
            AccelerometerInfo a = copy.get(i);
            array.put(new JSONArray().put(a.x).put(a.y).put(a.z));
        }
        return array;
    }

    private static String encode(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
