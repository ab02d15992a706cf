/*
 * Turns device and app state into one encoded string. setFingerprintInfo() builds an ordered map
 * from field name to an InfoGetter wrapper, and most wrappers call back into one of this class's
 * readers. collect() runs each wrapper into a JSONObject and drops any field whose reader throws.
 * fingerprint() then gzips and Base64-encodes the JSON text and puts the magic prefix in front.
 * Readers that lack a system service or a permission return null, and JSONObject.put with a null
 * value removes the key, so such fields are left out of the JSON rather than sent as null.
 */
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
        // getApplicationContext() can return null, for example on a context that is not yet
        // attached, so the given context is kept in that case.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.provider = provider;
    }

    /** The fingerprint as it is now; each call reads everything again. */
    public String fingerprint() {
        JSONObject json = collect();
        // With no provider, or a provider whose getMagicNumber() returns null, the prefix is
        // empty. getMagicNumber() is called twice, so a provider returning different values
        // between calls decides the prefix on the second call.
        String magic = provider == null || provider.getMagicNumber() == null ? "" : provider.getMagicNumber();
        // encode() returns an empty string on failure, so the result can then be the magic prefix
        // alone.
        return magic + encode(json.toString());
    }

    JSONObject collect() {
        JSONObject json = new JSONObject();
        // A new map of wrappers is built on every call, so system services are looked up again
        // each time and the getters run in the map's insertion order.
        for (Map.Entry<String, InfoGetter> field : setFingerprintInfo().entrySet()) {
            try {
                // This covers both a getter that throws, such as a SecurityException from a system
                // call, and a JSONException from put, for example a NaN double. Either way the
                // loop goes on to the next field.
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
        // Each service is fetched once here and shared by every getter that takes it. The result
        // may be null, and each reader that takes a TelephonyManager, WifiManager or
        // ConnectivityManager checks for null before using it.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Provider-backed fields are registered only when a provider exists, because each of their
        // readers calls the provider without a null check.
        if (provider != null) {
            // Unlike the other fields, provider.key() is read now, while the map is built, not
            // later inside collect(). An exception here escapes setFingerprintInfo() instead of
            // dropping one field.
            info.put("key", KeyGetter.create(provider.key()));
            info.put("uuid", UuidGetter.create(provider));
            info.put("dpid", DpidGetter.create(provider));
            info.put("channel", ChannelGetter.create(provider));
            info.put("source", SourceGetter.create(provider));
            info.put("business", BusinessGetter.create(provider));
            info.put("pushToken", PushTokenGetter.create(provider));
            info.put("serverTime", ServerTimeGetter.create(provider));
            info.put("location", LocationGetter.create(provider));
            info.put("accelerometer", AccelerometerGetter.create(provider));
        }
        // Device and app fields are registered whether or not there is a provider.
        info.put("localTime", LocalTimeGetter.create());
        info.put("brand", BrandGetter.create());
        info.put("model", ModelGetter.create());
        info.put("manufacturer", ManufacturerGetter.create());
        info.put("device", DeviceGetter.create());
        info.put("product", ProductGetter.create());
        info.put("board", BoardGetter.create());
        info.put("hardware", HardwareGetter.create());
        info.put("osVersion", OsVersionGetter.create());
        info.put("sdkInt", SdkIntGetter.create());
        info.put("buildFingerprint", BuildFingerprintGetter.create());
        info.put("cpuAbi", CpuAbiGetter.create());
        info.put("kernel", KernelGetter.create());
        info.put("brandVersion", BrandVersionGetter.create());
        info.put("root", RootGetter.create());
        info.put("storage", StorageGetter.create());
        info.put("procTime", ProcTimeGetter.create());
        info.put("androidId", AndroidIdGetter.create(this));
        info.put("screen", ScreenGetter.create(this));
        info.put("locale", LocaleGetter.create());
        info.put("timeZone", TimeZoneGetter.create());
        info.put("packageName", PackageNameGetter.create(this));
        info.put("appVersion", AppVersionGetter.create(this));
        info.put("appName", AppNameGetter.create(this));
        info.put("firstInstallTime", FirstInstallTimeGetter.create(this));
        info.put("lastUpdateTime", LastUpdateTimeGetter.create(this));
        info.put("debuggable", DebuggableGetter.create(this));
        info.put("installedApps", InstalledAppsGetter.create(this));
        info.put("battery", BatteryGetter.create(this));
        info.put("charging", ChargingGetter.create(this));
        info.put("adbEnabled", AdbEnabledGetter.create(this));
        info.put("airplaneMode", AirplaneModeGetter.create(this));
        info.put("accessibility", AccessibilityGetter.create(this));
        info.put("inputMethod", InputMethodGetter.create(this));
        info.put("brightness", BrightnessGetter.create(this));
        info.put("totalMemory", TotalMemoryGetter.create(this));
        info.put("availMemory", AvailMemoryGetter.create(this));
        info.put("sensors", SensorsGetter.create(this));
        info.put("ringerMode", RingerModeGetter.create(this));
        info.put("locationProviders", LocationProvidersGetter.create(this));
        info.put("simOperator", SimOperatorGetter.create(this, telephony));
        info.put("networkOperatorName", NetworkOperatorNameGetter.create(this, telephony));
        info.put("networkType", NetworkTypeGetter.create(this, telephony));
        info.put("dataState", DataStateGetter.create(this, telephony));
        info.put("simState", SimStateGetter.create(telephony));
        info.put("phoneType", PhoneTypeGetter.create(telephony));
        info.put("simCountry", SimCountryGetter.create(telephony));
        info.put("wifiMac", WifiMacGetter.create(this, wifi));
        info.put("wifiList", WifiListGetter.create(this, wifi));
        info.put("network", NetworkGetter.create(this, connectivity));
        return info;
    }

    private boolean granted(String permission) {
        // checkCallingOrSelfPermission also grants when the caller is this app itself, so readers
        // see the app's own permissions.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private PackageInfo packageInfo() {
        try {
            // Flags 0 asks for the base PackageInfo only. Each of the three version and time
            // readers calls this separately.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers turn a null PackageInfo into a null field, which is then omitted.
            return null;
        }
    }

    private Intent batteryStatus() {
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without keeping a registration. It yields null when no such broadcast has been sent yet.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private ActivityManager.MemoryInfo memory() {
        // A fresh MemoryInfo is filled on each call, so totalMemory() and availMemory() take two
        // separate snapshots.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    Object androidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    Object screen() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080-wide, 2340-high screen at 440 dpi gives "1080x2340@440".
        return metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi;
    }

    Object packageName() {
        return context.getPackageName();
    }

    static Object brand() {
        return Build.BRAND;
    }

    static Object uuid(FingerprintInfoProvider provider) {
        return provider.getUUID();
    }

    static Object model() {
        return Build.MODEL;
    }

    static Object dpid(FingerprintInfoProvider provider) {
        return provider.dpid();
    }

    Object simOperator(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getSimOperator();
    }

    static Object manufacturer() {
        return Build.MANUFACTURER;
    }

    Object wifiMac(WifiManager wifi) {
        // Returns null without ACCESS_WIFI_STATE, so the field is dropped instead of the call
        // failing.
        if (wifi == null || !granted(Manifest.permission.ACCESS_WIFI_STATE)) {
            return null;
        }
        WifiInfo connection = wifi.getConnectionInfo();
        // Gives the BSSID of the access point currently connected, or null when there is no
        // connection info.
        return connection == null ? null : connection.getBSSID();
    }

    static Object device() {
        return Build.DEVICE;
    }

    Object network(ConnectivityManager connectivity) {
        if (connectivity == null || !granted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        // "none" marks that there is no active network. A missing service or permission gives
        // null, which drops the field.
        return active == null ? "none" : active.getTypeName();
    }

    static Object key(String key) {
        // A null key becomes "", so the "key" field stays in the JSON.
        return key == null ? "" : key;
    }

    Object networkOperatorName(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }

    Object appVersion() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    static Object simState(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getSimState();
    }

    Object firstInstallTime() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.firstInstallTime;
    }

    Object lastUpdateTime() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.lastUpdateTime;
    }

    static Object product() {
        return Build.PRODUCT;
    }

    Object battery() {
        Intent battery = batteryStatus();
        if (battery == null) {
            return null;
        }
        // The scale defaults to 100 when the extra is absent, and the <= 0 check guards the
        // division below.
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: a level of 150 at scale 200 gives 75, and 37 at scale 100
        // gives 37. A missing level is read as -1, so at scale 100 the result is -1.
        return scale <= 0 ? null : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale;
    }

    static Object board() {
        return Build.BOARD;
    }

    Object charging() {
        Intent battery = batteryStatus();
        // EXTRA_PLUGGED is 0 when unplugged and non-zero for any power source, so this is true on
        // AC, USB or wireless.
        return battery == null ? null : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    static Object hardware() {
        return Build.HARDWARE;
    }

    Object networkType(TelephonyManager telephony) {
        // getNetworkType is only called when READ_PHONE_STATE is held. Otherwise the field is null
        // and omitted.
        if (telephony == null || !granted(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        return telephony.getNetworkType();
    }

    Object adbEnabled() {
        // A setting that is unset reads as the default 0, which gives false.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    Object airplaneMode() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    Object brightness() {
        // When the setting is missing it reads as -1, which cannot be mistaken for a real
        // brightness level.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    static Object osVersion() {
        return Build.VERSION.RELEASE;
    }

    static Object sdkInt() {
        return Build.VERSION.SDK_INT;
    }

    Object totalMemory() {
        return memory().totalMem;
    }

    Object availMemory() {
        return memory().availMem;
    }

    static Object buildFingerprint() {
        return Build.FINGERPRINT;
    }

    static Object locale() {
        return Locale.getDefault().toString();
    }

    Object dataState(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getDataState();
    }

    Object sensors() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        JSONArray names = new JSONArray();
        if (sensors != null) {
            // Only the sensor names are kept, in the order the SensorManager lists them. With no
            // service the result is an empty array.
            for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
                names.put(sensor.getName());
            }
        }
        return names;
    }

    static Object channel(FingerprintInfoProvider provider) {
        return provider.getChannel();
    }

    Object ringerMode() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null ? null : audio.getRingerMode();
    }

    static Object timeZone() {
        return TimeZone.getDefault().getID();
    }

    Object inputMethod() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    Object locationProviders() {
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only the providers that are enabled right now.
        return location == null ? null : new JSONArray(location.getProviders(true));
    }

    Object installedApps() {
        // Sends the count of visible packages only, not their names.
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    Object debuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the running app's own ApplicationInfo.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static Object phoneType(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getPhoneType();
    }

    static Object simCountry(TelephonyManager telephony) {
        return telephony == null ? null : telephony.getSimCountryIso();
    }

    Object appName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    Object wifiList(WifiManager wifi) {
        if (wifi == null || !granted(Manifest.permission.ACCESS_WIFI_STATE)) {
            return null;
        }
        return scanResultToWifiMacInfo(wifi.getScanResults());
    }

    static Object localTime() {
        return System.currentTimeMillis();
    }

    static Object source(FingerprintInfoProvider provider) {
        return provider.source();
    }

    static Object business(FingerprintInfoProvider provider) {
        return provider.business();
    }

    static Object pushToken(FingerprintInfoProvider provider) {
        return provider.getPushToken();
    }

    static Object serverTime(FingerprintInfoProvider provider) {
        return provider.serverCurrentTimeMillions();
    }

    Object accessibility() {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

    static Object cpuAbi() {
        // Takes the first supported ABI, which is the preferred one, and falls back to CPU_ABI
        // only when the array is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    static Object location(FingerprintInfoProvider provider) {
        LocationInfo location = provider.getCachedLocation();
        try {
            // put(double) throws for NaN or infinite coordinates. That lands here and drops the
            // location instead of failing collect().
            return location == null ? null : new JSONObject().put("lat", location.latitude).put("lng", location.longitude);
        } catch (Exception e) {
            return null;
        }
    }

    static Object accelerometerReadings(FingerprintInfoProvider provider) {
        try {
            // Any exception from reading or copying the provider's list makes the field null, so
            // it is left out.
            return accelerometer(provider.getAccelerometerInfoList());
        } catch (Exception e) {
            // the readings changed while being copied; they are left out this time
            return null;
        }
    }

    /** The strongest access points first, at most MAX_WIFI of them, as "bssid,level". */
    static JSONArray scanResultToWifiMacInfo(List<ScanResult> results) {
        JSONArray array = new JSONArray();
        // A null scan list gives [] rather than null, so the field still appears, just empty.
        if (results == null) {
            return array;
        }
        // The sort runs on a copy, so the list handed in keeps its order.
        List<ScanResult> sorted = new ArrayList<>(results);
        Collections.sort(sorted, LevelDescendingComparator.create());
        // With 8 results, only the 5 strongest are kept. A level of -40 comes before -70.
        for (int i = 0; i < sorted.size() && i < MAX_WIFI; i++) {
            // Each entry is a "bssid,level" string, for example "aa:bb:cc:dd:ee:ff,-40".
            array.put(sorted.get(i).BSSID + "," + sorted.get(i).level);
        }
        return array;
    }

    static int byLevelDescending(ScanResult first, ScanResult second) {
        // For first -40 and second -70 this returns -30, which is negative, so first sorts ahead.
        // Signal levels are small dBm values, so the subtraction cannot overflow.
        return second.level - first.level;
    }

    /** Whether an su binary is on the device. */
    static Object root() {
        // Six fixed directories are checked in turn, and the first one holding an su file returns
        // true.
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
        // Gives two byte counts joined by a comma, for example "64000000000,12000000000".
        return stat.getTotalBytes() + "," + stat.getAvailableBytes();
    }

    /** When /proc last changed (the time the system came up). */
    static Object procLastModifiedTime() {
        // File.lastModified returns 0 when /proc cannot be read.
        return new File("/proc").lastModified();
    }

    private static JSONArray accelerometer(List<AccelerometerInfo> readings) throws Exception {
        JSONArray array = new JSONArray();
        if (readings == null) {
            return array;
        }
        List<AccelerometerInfo> copy;
        // The copy is made while holding the list's own monitor, and all later work uses the copy
        // outside the lock.
        synchronized (readings) {
            copy = new ArrayList<>(readings);
        }
        // Keeps the newest readings at the end of the list. With 14 readings the loop starts at
        // index 4 and covers 4 to 13. With 3 readings it starts at 0.
        for (int i = Math.max(0, copy.size() - MAX_ACCELEROMETER); i < copy.size(); i++) {
            AccelerometerInfo a = copy.get(i);
            // Each reading becomes a nested [x, y, z] array.
            array.put(new JSONArray().put(a.x).put(a.y).put(a.z));
        }
        return array;
    }

    private static String encode(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the GZIPOutputStream at the end of the try block writes the gzip trailer, so
            // toByteArray() must run only after this block ends, or the data would be cut short.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            // NO_WRAP keeps the Base64 text on one line.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // On any failure the encoded part is empty, so fingerprint() returns just the magic
            // prefix.
            return "";
        }
    }
}
