/*
 * Builds the pipe-separated fingerprint strings for one device snapshot: build properties,
 * hardware features, CPU and sensors, phone and storage identifiers, battery state, environment
 * checks, app platform data and network location. Each public-to-package getter starts a fresh
 * StringBuilder and returns a fixed run of fields, each followed by "|", so the string always ends
 * with the separator. Missing, empty or "unknown" values become "-" so field positions stay
 * stable. Getters share only the context and a battery helper set in the constructor and can be
 * called in any order.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.collection.siua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.meituan.android.common.dfingerprint.collection.utils.BatteryHelper;
import com.meituan.android.common.dfingerprint.collection.utils.BatteryStatus;
import com.meituan.android.common.dfingerprint.collection.workers.AppInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.DeviceInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.EnvInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.TelephonyWorker;
import com.meituan.android.common.dfingerprint.utils.Permissions;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.mtguard.utils.MTGUtils;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds an application context for service lookups and a battery helper; instances are created
 * only through the constructor, which rejects a null context.
 */
class SIUACollector {
    /**
     * Literal text returned by a getter when no context is present, distinct from the "-" used for
     * a single missing field.
     */
    private final String NULL = "null";
    private final String SPLITER = "|";
    private final String DASH = "-";
    private Context mContext = null;

    private BatteryHelper batteryHelper;

    /**
     * Throws rather than storing null, so every later getter can read the context; the battery
     * helper is fetched once here from the same context.
     */
    SIUACollector(Context context) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        this.mContext = context;
        batteryHelper = BatteryHelper.getInstance(mContext);
    }

    /**
     * Normalizes one field: null, empty or any case of "unknown" (for example "UNKNOWN") becomes
     * "-", everything else passes through unchanged.
     */
    private String checkBuildAttribute(String item) {
        return TextUtils.isEmpty(item) || item.equalsIgnoreCase("unknown") ? DASH : item;
    }

    /**
     * Emits 22 fields in a fixed order: five build values, locale language and country, nine more
     * build values, then six system properties read by key.
     */
    String getHWProperty() {
        if (mContext == null) {
            return NULL;
        }
        StringBuilder Data = new StringBuilder();
        Data.append(checkBuildAttribute(Build.BOARD));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.BRAND));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.PRODUCT));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.DEVICE));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.ID));
        Data.append(SPLITER);
        // Reading the locale can fail or yield null; both paths write two dashes so the language
        // and country slots are never skipped.
        try {
            Locale locale = mContext.getResources().getConfiguration().locale;
            if (locale == null) {
                Data.append(DASH + SPLITER);
                Data.append(DASH + SPLITER);
            } else {
                Data.append(checkBuildAttribute(locale.getLanguage()));
                Data.append(SPLITER);
                Data.append(checkBuildAttribute(locale.getCountry()));
                Data.append(SPLITER);
            }
        } catch (Exception e) {
            Data.append(DASH + SPLITER);
            Data.append(DASH + SPLITER);
        }
        Data.append(checkBuildAttribute(Build.MANUFACTURER));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.MODEL));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.VERSION.RELEASE));
        Data.append(SPLITER);
        // SDK_INT is a number, so after conversion it is never empty and always passes through as
        // written.
        Data.append(checkBuildAttribute(Integer.toString(Build.VERSION.SDK_INT)));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.TAGS));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.FINGERPRINT));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.HARDWARE));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.HOST));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(Build.TYPE));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("ro.build.product")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("ro.product.cpu.abi")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("ro.product.cpu.abi2")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("ro.build.description")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("ro.secure")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("ro.debuggable")));
        Data.append(SPLITER);
        return Data.toString();
    }

    /**
     * Emits 20 fields: eight system properties, two 1/0 flags for battery sysfs files existing,
     * then ten 1/0 flags from package-manager feature queries.
     */
    String getHWStatus() {
        if (mContext == null) {
            return NULL;
        }
        StringBuilder Data = new StringBuilder();
        PackageManager pm = mContext.getPackageManager();

        Data.append(checkBuildAttribute(MTGUtils.getSysProp("persist.sys.usb.config")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("sys.usb.config")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("sys.usb.state")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("gsm.version.baseband")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("gsm.version.ril-impl")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("wifi.interface")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("gsm.sim.state")));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(MTGUtils.getSysProp("gsm.sim.state.2")));
        Data.append(SPLITER);
        // Only tests that the file exists; its contents are not read.
        Data.append(new File("/sys/class/power_supply/battery/voltage_now").exists() ? 1 : 0);
        Data.append(SPLITER);
        Data.append(new File("/sys/class/power_supply/battery/temp").exists() ? 1 : 0);
        Data.append(SPLITER);
        Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_WIFI)));
        Data.append(SPLITER);
        Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)));
        Data.append(SPLITER);
        // The Bluetooth LE feature constant exists from API level 18, so older devices get a fixed
        // 0 in that slot instead of a query.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Data.append(0);
            Data.append(SPLITER);
        } else {
            Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)));
            Data.append(SPLITER);
        }
        Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)));
        Data.append(SPLITER);
        Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY)));
        Data.append(SPLITER);
        Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)));
        Data.append(SPLITER);
        Data.append(boolean2Integer(pm.hasSystemFeature("android.hardware.nfc")));
        Data.append(SPLITER);
        Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)));
        Data.append(SPLITER);
        Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)));
        Data.append(SPLITER);
        Data.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)));
        Data.append(SPLITER);
        return Data.toString();
    }

    private int boolean2Integer(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Produces CPU model, a second CPU detail and core count from /proc/cpuinfo, then name and
     * vendor of the default accelerometer and gravity sensors, seven fields in all. Any Throwable
     * is logged and whatever was appended so far is returned, so a failure while reading the file
     * yields an empty string.
     */
    String getHWEquipmentInfo() {
        if (mContext == null) {
            return NULL;
        }
        StringBuilder Data = new StringBuilder();
        BufferedReader cpuReader = null;

        try {
            // Reads /proc/cpuinfo once first to classify it as "arm", "x86" or empty; the loop
            // below opens the file a second time.
            String cpuInfoType = getCpuInfoType();
            cpuReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
            int processorCount = 0;// 核数
            String line;
            String item1 = DASH;
            String item2 = DASH;
            // The count matches lowercase "processor" lines only, case-sensitively, so an ARM
            // "Processor" summary line is not counted as a core.
            while ((line = cpuReader.readLine()) != null) {
                if (line.startsWith("processor")) {
                    processorCount++;
                } else {
                    if (cpuInfoType.compareToIgnoreCase("arm") == 0) {
                        if (line.startsWith("Processor")) {
                            // Value is everything after the last colon plus one character,
                            // skipping the ": " separator; for "Hardware\t: XYZ" this yields
                            // "XYZ". Later matches overwrite earlier ones.
                            item1 = line.substring(line.lastIndexOf(':') + 2);
                        }
                        if (line.startsWith("Hardware")) {
                            item2 = line.substring(line.lastIndexOf(':') + 2);
                        }
                    } else if (cpuInfoType.compareToIgnoreCase("x86") == 0) {
                        if (line.startsWith("model name")) {
                            item1 = line.substring(line.lastIndexOf(':') + 2);
                        }
                        // The processorCount == 1 check keeps the clock speed from the first
                        // processor block only, since later blocks repeat the field.
                        if (line.startsWith("cpu MHz") && processorCount == 1) {
                            item2 = line.substring(line.lastIndexOf(':') + 2);
                        }
                    } else {
                        // When classification found neither marker, only item2 is filled, from a
                        // Hardware line or the first block's cpu MHz line; item1 stays "-".
                        if (TextUtils.isEmpty(cpuInfoType)) {
                            if (line.startsWith("Hardware") || (line.startsWith("cpu MHz") && processorCount == 1)) {
                                item2 = line.substring(line.lastIndexOf(':') + 2);
                            }
                        }
                    }
                }
            }
            Data.append(item1);
            Data.append(SPLITER);
            Data.append(item2);
            Data.append(SPLITER);
            Data.append(processorCount);
            Data.append(SPLITER);
            // Closing here frees the file before the sensor queries; the finally block still
            // closes it on failure paths.
            cpuReader.close();

            SensorManager sm = (SensorManager) mContext.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            // Each sensor contributes two fields, so a missing sensor or a missing SensorManager
            // writes matching dashes to keep seven fields.
            if (sm != null) {
                Sensor temp = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                Sensor bar = null;
                if (temp != null) {
                    Data.append(checkBuildAttribute(temp.getName()));
                    Data.append(SPLITER);
                    Data.append(checkBuildAttribute(temp.getVendor()));
                    Data.append(SPLITER);
                } else {
                    Data.append(DASH + SPLITER);
                    Data.append(DASH + SPLITER);
                }
                bar = sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
                if (bar != null) {
                    Data.append(checkBuildAttribute(bar.getName()));
                    Data.append(SPLITER);
                    Data.append(checkBuildAttribute(bar.getVendor()));
                    Data.append(SPLITER);
                } else {
                    Data.append(DASH + SPLITER);
                    Data.append(DASH + SPLITER);
                }

            } else {
                Data.append(DASH + SPLITER);
                Data.append(DASH + SPLITER);
                Data.append(DASH + SPLITER);
                Data.append(DASH + SPLITER);
            }

        } catch (Throwable e) {
            DFPLog.error(e);
        } finally {
            MTGUtils.safeClose(cpuReader);
        }

        return Data.toString();
    }

    @SuppressLint("MissingPermission")
    String getExternalEquipmentInfo() {
        if (mContext == null) {
            return NULL;
        }
        StringBuilder Data = new StringBuilder();
        TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE, mContext) && tm != null) {
            String deviceId = DASH;
            String subscriberId = DASH;
            // If getDeviceId throws, both IDs stay "-"; if only getSubscriberId throws, the device
            // ID already read is kept.
            try {
                deviceId = tm.getDeviceId();
                subscriberId = tm.getSubscriberId();
            } catch (Exception e) {

            }
            Data.append(checkBuildAttribute(deviceId));
            Data.append(SPLITER);
            Data.append(checkBuildAttribute(subscriberId));
            Data.append(SPLITER);
        } else {
            Data.append(DASH + SPLITER);
            Data.append(DASH + SPLITER);
        }
        Data.append(DASH);
        Data.append(SPLITER);
        if (wm != null) {
            Display disp = wm.getDefaultDisplay();
            // Height is written before width, for example "2340*1080" on a portrait display.
            Data.append(disp.getHeight());
            Data.append('*');
            Data.append(disp.getWidth());
            Data.append(SPLITER);
        } else {
            Data.append(DASH + SPLITER);
        }
        // The external total is "" when storage is not mounted, which this normalization turns
        // into "-".
        Data.append(checkBuildAttribute(getTotalInternalMemorySize()));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(getTotalExternalMemorySize()));
        Data.append(SPLITER);
        if (Permissions.isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE, mContext) && wifiManager != null) {
            String macAddr = DASH;
            try {
                // From Android 10 the MAC is not queried; a fixed literal is written instead. Any
                // exception, including a null connection info, leaves macAddr at "-".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    macAddr = "AQmac";
                } else {
                    macAddr = wifiManager.getConnectionInfo().getMacAddress();
                }
                if (TextUtils.isEmpty(macAddr)) {
                    macAddr = DASH;
                }
            } catch (Exception e) {

            }
            Data.append(macAddr);
            Data.append(SPLITER);
        } else {
            Data.append(DASH + SPLITER);
        }
        Data.append(checkBuildAttribute(tm != null ? tm.getSimOperator() : DASH));
        Data.append(SPLITER);
        Data.append(checkBuildAttribute(getAccessSubType()));
        Data.append(SPLITER);
        return Data.toString();
    }

    /**
     * 查询文件系统的总内存空间
     */
    private String getTotalInternalMemorySize() {
        // getBlockSize and getBlockCount return int, but both are stored as long first, so the
        // product is computed in 64 bits and large partitions do not overflow.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return fileSize(totalBlocks * blockSize);
    }

    /**
     * 查询SD卡上的总内存空间
     */
    private String getTotalExternalMemorySize() {
        // Returns an empty string, not "-", when external storage is not mounted; callers
        // normalize it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return fileSize(totalBlocks * blockSize);
        } else {
            return "";
        }
    }

    /**
     * Scans lines until the first one starting with "Processor" (giving "arm") or "model name"
     * (giving "x86"); whichever appears first wins. Returns "" if neither occurs or reading fails.
     */
    private String getCpuInfoType() {
        BufferedReader buffer = null;
        String architecture = "";
        try {
            buffer = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
            String line = null;
            while ((line = buffer.readLine()) != null) {
                if (line.startsWith("Processor")) {
                    architecture = "arm";
                    break;
                } else if (line.startsWith("model name")) {
                    architecture = "x86";
                    break;
                }
            }
            buffer.close();
        } catch (Exception e) {
            DFPLog.error(e);
        } finally {
            MTGUtils.safeClose(buffer);
        }
        return architecture;
    }

    /**
     * Divides by 1024 up to three times with integer truncation and keeps the last unit reached.
     * Example: 64,000,000,000 bytes becomes 62,500,000 KB, then 61,035 MB, then 59, giving "59GB".
     * Values under 1024, including 0, get no unit, for example "512".
     */
    private String fileSize(long size) {
        StringBuilder result = new StringBuilder();
        String unit = "";
        if (size >= 1024) {
            unit = "KB";
            size = size / 1024;
        }
        if (size >= 1024) {
            unit = "MB";
            size = size / 1024;
        }
        if (size >= 1024) { // 使用GB作为单位
            unit = "GB";
            size = size / 1024;
        }
        result.append(size).append(unit);
        return result.toString();
    }

    @SuppressLint("MissingPermission")
    private String getAccessSubType() {
        if (mContext == null) {
            return NULL;
        }
        if (!Permissions.isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE, mContext)) {
            return DASH;
        }
        String type = "";
        NetworkInfo activeNetInfo = null;
        ConnectivityManager connectivityMgr = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMgr != null) {
            activeNetInfo = connectivityMgr.getActiveNetworkInfo();
        }
        if (activeNetInfo == null) {
            type = NULL;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "wifi";
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    type = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    type = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "4G";
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    /*
     * 用户行为
     */
    String getUserAction() {
        if (mContext == null || batteryHelper == null) {
            return NULL;
        }
        StringBuilder Data = new StringBuilder();
        SIUABatteryInfo batteryInfo = getBatteryInfo();
        if (batteryInfo != null) {
            Data.append(DASH + SPLITER);
            Data
                    .append((batteryInfo.level * 100) / batteryInfo.scale)
                    .append(SPLITER);
            int isCharging = 1;

            Data.append(isCharging).append(SPLITER);
            Data.append(batteryInfo.status).append(SPLITER);
            Data.append(batteryInfo.plugged ? "1" : "0").append(SPLITER);
        } else {
            Data.append(DASH + SPLITER);
            Data.append(DASH + SPLITER);
            Data.append(1 + SPLITER);
            Data.append(DASH + SPLITER);
            Data.append("0" + SPLITER);
        }
        Data.append(DASH + SPLITER);
        // A fresh random UUID is generated on every call, so this field differs between calls on
        // the same device.
        UUID deviceID = UUID.randomUUID();
        Data.append(checkBuildAttribute(deviceID.toString())).append(SPLITER);
        Data.append(checkBuildAttribute(TelephonyWorker.getDataActivity(mContext)));
        Data.append(SPLITER);
        return Data.toString();
    }

    /**
     * Emits ten fields from static environment checks: root, malware, emulator, a literal "-",
     * proxy, VPN, brightness, volume, accessibility and a UI automator click count. Booleans from
     * the guard class are written as 1 or 0.
     */
    String getEnvironmentInfo() {
        if (mContext == null) {
            return NULL;
        }
        StringBuilder Data = new StringBuilder();
        // root
        Data.append(MTGuard.isRoot() ? 1 : 0).append(SPLITER);
        // malware
        Data.append(MTGuard.hasMalware() ? 1 : 0).append(SPLITER);
        // 检测模拟器
        Data.append(MTGuard.isEmu() ? 1 : 0).append(SPLITER);
        Data.append('-').append(SPLITER);
        // 代理
        Data.append(MTGuard.isProxy() ? 1 : 0).append(SPLITER);
        // VPN
        Data.append(EnvInfoWorker.isVPN()).append(SPLITER);
        // 屏幕亮度
        Data.append(DeviceInfoWorker.brightness(mContext)).append(SPLITER);
        // 音量大小
        Data.append(DeviceInfoWorker.systemVolume(mContext)).append(SPLITER);
        // accessibility
        Data.append(MTGuard.isAccessibilityEnable() ? 1 : 0).append(SPLITER);
        // UI automator clicks
        Data.append(MTGuard.uiAutomatorClickCount()).append(SPLITER);
        return Data.toString();
    }

    /**
     * Emits 13 fields: "Android", package name, version name, SDK level string, "-", current local
     * timestamp with milliseconds, app count, app cache, available system space, total memory,
     * first launch time, then two dashes.
     */
    String getPlatformInfo() {
        if (mContext == null) {
            return NULL;
        }
        StringBuilder Data = new StringBuilder();
        PackageManager pm = mContext.getPackageManager();
        String OS = "Android";
        // Uses the default locale and time zone, so the timestamp text depends on device settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        try {
            Data.append(OS);
            Data.append(SPLITER);
            Data.append(checkBuildAttribute(mContext.getPackageName()));
            Data.append(SPLITER);
            // If the package lookup throws, the exception is logged and the string ends after the
            // package name field.
            Data.append(checkBuildAttribute(pm.getPackageInfo(mContext.getPackageName(), 0).versionName));
            Data.append(SPLITER);
            Data.append(checkBuildAttribute(Build.VERSION.SDK));
            Data.append(SPLITER);
            Data.append(DASH);
            Data.append(SPLITER);
            Data.append(checkBuildAttribute(formatter.format(new Date())));
            Data.append(SPLITER);
            Data.append(AppInfoWorker.androidAppCnt(mContext));
            Data.append(SPLITER);
            Data.append(checkBuildAttribute(AppInfoWorker.appCache(mContext)));
            Data.append(SPLITER);
            Data.append(checkBuildAttribute(DeviceInfoWorker.availableSystem()));
            Data.append(SPLITER);
            Data.append(checkBuildAttribute(DeviceInfoWorker.totalMemory()));
            Data.append(SPLITER);
            Data.append(checkBuildAttribute(AppInfoWorker.getFirstLaunchTime(mContext)));
            Data.append(SPLITER);
            Data.append(DASH);
            Data.append(SPLITER);
            Data.append(DASH);
            Data.append(SPLITER);

        } catch (Exception e) {
            DFPLog.error(e);
        }
        return Data.toString();
    }

    @SuppressLint("MissingPermission")
    String getLocationInfo() {
        if (mContext == null) {
            return NULL;
        }
        StringBuilder Data = new StringBuilder();
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        Data.append(DASH);
        Data.append(SPLITER);
        Data.append(DASH);
        Data.append(SPLITER);
        if (Permissions.isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE, mContext) && wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // SSID details are written only when the active network is Wi-Fi and the SSID is
            // present and not the platform's "<unknown ssid>" value; otherwise four fields of "-",
            // "-", "0", "-" keep the layout.
            if (getAccessSubType().equalsIgnoreCase("wifi") && (!TextUtils.isEmpty(ssid)
                    && !ssid.equals("<unknown ssid>"))) {
                // Drops the first and last characters, which are the surrounding double quotes the
                // platform adds to a UTF-8 SSID.
                Data.append(ssid, 1, (ssid.length() - 1)).append(SPLITER);
                Data.append(checkBuildAttribute(wifiInfo.getBSSID()));
                Data.append(SPLITER);
                Data.append("1").append(SPLITER);
                Data.append(wifiInfo.getRssi()).append(SPLITER);

            } else {
                Data.append(DASH).append(SPLITER);
                Data.append(DASH).append(SPLITER);
                Data.append("0").append(SPLITER);
                Data.append(DASH).append(SPLITER);

            }

        } else {
            Data.append(DASH).append(SPLITER);
            Data.append(DASH).append(SPLITER);
            Data.append("0").append(SPLITER);
            Data.append(DASH).append(SPLITER);

        }

        if (tm != null) {
            // The operator string is the country code's three digits followed by the network code,
            // for example "310260" splits into "310" and "260".
            String networkOperator = tm.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                Data.append(networkOperator, 0, 3).append(SPLITER);
                Data.append(networkOperator.substring(3)).append(SPLITER);
            } else {
                Data.append(DASH).append(SPLITER);
                Data.append(DASH).append(SPLITER);
            }
        } else {
            Data.append(DASH).append(SPLITER);
            Data.append(DASH).append(SPLITER);
        }
        Data.append(DASH).append(SPLITER);

        return Data.toString();
    }

    /**
     * Copies level and scale from the helper's current status. Status is 1 only when charging and
     * plugged into USB; plugged is true only for USB, so AC or wireless power gives false for
     * both. Returns null only when there is no context.
     */
    private SIUABatteryInfo getBatteryInfo() {
        if (mContext == null) {
            return null;
        }
        BatteryHelper helper = BatteryHelper.getInstance(mContext);
        BatteryStatus status = helper.getBatteryStatus();
        SIUABatteryInfo batteryInfo = new SIUABatteryInfo();

        batteryInfo.level = status.batteryLevel;
        batteryInfo.scale = status.batteryScale;

        int batteryStatus = status.batteryStatus;
        int batteryPlugged = status.batteryPlugged;
        if ((batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING)
                && (batteryPlugged == BatteryManager.BATTERY_PLUGGED_USB)) {
            batteryInfo.status = 1;
        } else {
            batteryInfo.status = 0;
        }

        if (batteryPlugged == BatteryManager.BATTERY_PLUGGED_USB) {
            batteryInfo.plugged = true;
        } else {
            batteryInfo.plugged = false;
        }
        return batteryInfo;
    }

    /**
     * Plain holder for the four battery values passed from getBatteryInfo to getUserAction; scale
     * defaults to 100.
     */
    private class SIUABatteryInfo {
        public int level = 0;
        public int scale = 100;
        public int status = 0;
        public boolean plugged = false;

        public SIUABatteryInfo() {
        }
    }

}
