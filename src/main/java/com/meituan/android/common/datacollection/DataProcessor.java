/*
 * Gathers device, hardware, network, battery, environment and platform attributes into one
 * delimited text record, then hands it to a native routine that packs it into bytes. collectData
 * builds a fresh DataProcessor. Its startCollection first registers a battery receiver, so the
 * sticky battery intent fills the battery fields before getUserAction reads them. It then appends
 * eight sections in a fixed order, each followed by "}}", and unregisters the receiver at the end.
 * Inside a section, fields are separated by '|' and absent values are written as "-", mostly
 * through checkBuildAttribute. Exceptions are swallowed or logged, so callers get either packed
 * bytes or null.
 */
package com.meituan.android.common.datacollection;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.meituan.android.common.emulatordetection.EmulatorDetectionProcessor;
import com.meituan.android.common.rootdetection.RootDetectionProcessor;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.common.utils.mtguard.Permissions;
import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The only instance state is the four battery fields. collectData creates a new instance on every
 * call, so battery values from one run never carry into the next.
 */
public class DataProcessor {

    /**
     * Placeholder written for every absent field. It also replaces each occurrence of UNKNOW in
     * the finished record.
     */
    private static final String DASH = "-";

    /**
     * startCollection replaces every occurrence of this text anywhere in the assembled record with
     * DASH. StringBuilder writes a null String as this same text.
     */
    private static final String UNKNOW = "null";

    /**
     * Defaults mean 0 of 100, not charging and not on USB. They stay in effect when no sticky
     * battery intent is delivered, so the percentage field then prints 0.
     */
    private int batteryLevel = 0;
    private int batteryScale = 100;
    private int batteryStatus = 0;
    private int batteryPlugged = 0;

    /**
     * Constant first field of the platform section.
     */
    private static final String os = "Android";

    static {
		b.a("0dd4bafc70d6e160783d6bb5f89683d9");
    }

    /**
     * 采集设备信息并打包
     * 
     * @param context
     * @return 打包后的数据
     */
    public static byte[] collectData(Context context) {
        // Remains null if collection or packing throws, so callers must be prepared for a null
        // result.
        byte[] encrypted_data = null;
        DataProcessor processor = new DataProcessor();
        try {
            // The new instance is passed in explicitly so that the BatteryReceiver writes into the
            // same object whose getters getUserAction later reads.
            String info = processor.startCollection(processor, context);
            // The length argument comes from a second encoding in the same default charset, so it
            // equals the size of the array being packed.
            encrypted_data = DataCollectionJni.packData(context, info.getBytes(), info.getBytes().length);
        } catch (Throwable e) {
            DFPLog.error(e);
        }
        return encrypted_data;
    }

    /**
     * 数据采集
     * @param context
     * @return 返回采集所得信息
     */
    private String startCollection(DataProcessor processor, Context context) {
        // This must happen before any section is built. registerBroadCast replays the sticky
        // battery intent synchronously, so the battery fields are already set when getUserAction
        // runs.
        BatteryReceiver mBatteryReceiver = new BatteryReceiver(processor);
        registerBroadCast(context, mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        StringBuilder buffer = new StringBuilder();
        // Record header is "1.0", a '|' and then "}}" ahead of the first section, so a record
        // starts like "1.0|}}board|brand|...".
        buffer.append("1.0");
        buffer.append('|');
        buffer.append("}}");
        // If a section throws, the remaining sections are skipped but everything already appended
        // is kept. The receiver is still unregistered afterwards because the catch swallows the
        // exception.
        try {
            // 硬件属性基本信息
            buffer.append(getHWProperty(context));
            buffer.append("}}");
            // 硬件能力， 硬件配制是否存在
            buffer.append(getHWStatus(context));
            buffer.append("}}");
            // 硬件设备信息
            buffer.append(getHWEquipmentInfo(context));
            buffer.append("}}");
            // 外网系统信息
            buffer.append(getExternalEquipmentInfo(context));
            buffer.append("}}");
            // 用户行为信息,电量，充电状态，user
            buffer.append(getUserAction(context));
            buffer.append("}}");
            // 环境信息
            buffer.append(getEnvironmentInfo());
            buffer.append("}}");
            // 平台信息
            buffer.append(getPlatformInfo(context));
            buffer.append("}}");
            // 经纬度和WiFi
            buffer.append(getLocationInfo(context));
            buffer.append("}}");
        } catch (Exception e) {
        }

        // Reached on every normal path, because no exception escapes the try block above.
        unregisterBroadCast(context, mBatteryReceiver);

        String s = buffer.toString();
        // replaceAll takes a regular expression, but this pattern has no special characters, so it
        // matches literally. Any "null" text written by StringBuilder.append becomes "-".
        s = s.replaceAll(UNKNOW, DASH);
        return s;
    }

    // 为空或unknown时返回"-"
    private String checkBuildAttribute(String s) {
        // Example: null, "" and "Unknown" all return "-", because the comparison ignores case; any
        // other value is returned unchanged.
        if (TextUtils.isEmpty(s) || s.equalsIgnoreCase("unknown")) {
            return DASH;
        }
        return s;
    }

    /**
     * 获取硬件属性基本信息
     */
    private String getHWProperty(Context context) {
        // Sixteen Build and locale values plus one native value, joined by '|'. Unlike the other
        // sections, this one has no trailing separator.
        StringBuilder buffer = new StringBuilder();
        buffer.append(checkBuildAttribute(Build.BOARD));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.BRAND));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.PRODUCT));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.DEVICE));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.ID));
        buffer.append('|');
        // Language and country come from the resource configuration's locale, not from the JVM
        // default locale.
        buffer.append(checkBuildAttribute(context.getResources().getConfiguration().locale.getLanguage()));
        buffer.append('|');
        buffer.append(checkBuildAttribute(context.getResources().getConfiguration().locale.getCountry()));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.MANUFACTURER));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.MODEL));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.VERSION.RELEASE));
        buffer.append('|');
        // The string form of SDK_INT is never empty, so this value always passes through
        // unchanged.
        buffer.append(checkBuildAttribute(Integer.toString(Build.VERSION.SDK_INT)));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.TAGS));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.FINGERPRINT));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.HARDWARE));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.HOST));
        buffer.append('|');
        buffer.append(checkBuildAttribute(Build.TYPE));
        buffer.append('|');
        // Native value appended last, with no '|' after it.
        buffer.append(checkBuildAttribute(DataCollectionJni.getHWProperty(0)));
        return buffer.toString();
    }

    /**
     * 获取硬件能力信息
     */
    private String getHWStatus(Context context) {
        StringBuilder buffer = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        // Native value written with no separator, so it runs directly into the WiFi flag digit
        // that follows.
        buffer.append(DataCollectionJni.getHWProperty(1));
        buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_WIFI)));
        buffer.append('|');
        buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)));
        buffer.append('|');
        // The Bluetooth LE feature is only queried from API 18 onward. Older devices get a literal
        // 0, so the number of fields stays the same on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            buffer.append(0);
            buffer.append('|');
        } else {
            buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)));
            buffer.append('|');
        }
        buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)));
        buffer.append('|');
        // 是否支持usb
        buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY)));
        buffer.append('|');
        // 是否支持GPS
        buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)));
        buffer.append('|');
        // 是否有nfc
        buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_NFC)));
        buffer.append('|');
        // 是否有加速度传感器
        buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)));
        buffer.append('|');
        // 是否有重力传感器.
        buffer.append(boolean2Integer(hasFeatureOfGravity(context)));
        buffer.append('|');
        // 是否有陀螺仪
        buffer.append(boolean2Integer(pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)));
        buffer.append('|');
        return buffer.toString();
    }

    /**
     * True only when a default gravity sensor exists. A null manager or any throwable leaves the
     * result false.
     */
    private boolean hasFeatureOfGravity(Context context) {
        boolean exist = false;
        try {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (manager != null && manager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                exist = true;
            }
        } catch (Throwable e) {
        }
        return exist;
    }

    /**
     * 获取硬件设备的基本信息，结构为：
     * <cpu名称>|<Hardware或cpu MHz>|<cpu核数>|<加速度传感器名称>|<加速度传感器厂商>|<重力传感器名称>|<重力传感器厂商>|
     */
    private String getHWEquipmentInfo(Context context) {

        // Output shape follows the comment above: CPU name, Hardware or clock, and core count from
        // /proc/cpuinfo, then the name and vendor of the accelerometer and of the gravity sensor.
        StringBuilder buffer = new StringBuilder();

        int cpuNum = 0;

        String cpuinfo = null;
        String cpuname = DASH;
        String memory = DASH;

        SensorManager sensorManager = null;
        BufferedReader bufferedReader = null;

        // cpu,单核/多核
        try {

            // arm、x86，或其他abi原值
            String cpy_info_type = getCpuInfoType();
            // Each /proc/cpuinfo line is examined once. Lowercase "processor" lines count cores.
            // Which other keys are read depends on the ABI family returned by getCpuInfoType.
            FileInputStream fileInputStream = new FileInputStream("/proc/cpuinfo");
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));

            while ((cpuinfo = bufferedReader.readLine()) != null) {

                // startsWith is case sensitive. A lowercase "processor : 0" line counts a core,
                // while an ARM "Processor" line falls to the next branch and supplies the name.
                // Four processor lines give cpuNum 4.
                if (cpuinfo.startsWith("processor")) {
                    cpuNum++;
                } else if (cpy_info_type.compareToIgnoreCase("arm") == 0) {
                    if (cpuinfo.startsWith("Processor")) {
                        // Takes the text after the last ':' and skips the single space that
                        // follows it. For example, "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1".
                        cpuname = cpuinfo.substring(cpuinfo.lastIndexOf(':') + 2);
                    }
                    if (cpuinfo.startsWith("Hardware")) {
                        memory = cpuinfo.substring(cpuinfo.lastIndexOf(':') + 2);
                    }
                } else if (cpy_info_type.compareToIgnoreCase("x86") == 0) {
                    if (cpuinfo.startsWith("model name")) {
                        cpuname = cpuinfo.substring(cpuinfo.lastIndexOf(':') + 2);
                    }
                    //只需要第一个cpuinfo的信息
                    if (cpuinfo.startsWith("cpu MHz") && cpuNum == 1) {
                        memory = cpuinfo.substring(cpuinfo.lastIndexOf(':') + 2);
                    }
                } else {
                    // An ABI that is neither arm nor x86 only reaches this branch. Values are read
                    // only when that ABI string is empty, as when the reflective lookup threw.
                    // Otherwise cpuname and memory stay "-".
                    if (TextUtils.isEmpty(cpy_info_type) && (cpuinfo.startsWith("Hardware") || (cpuinfo.startsWith("cpu MHz") && cpuNum == 1))) {
                        memory = cpuinfo.substring(cpuinfo.lastIndexOf(':') + 2);
                    }
                }
            }
            buffer.append(cpuname);
            buffer.append("|");
            buffer.append(memory);
            buffer.append("|");
            buffer.append(cpuNum);
            buffer.append('|');
            // The finally block closes the reader again. A second close on a BufferedReader has no
            // effect.
            bufferedReader.close();

            // 加速度传感器和重力传感器信息
            sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            // Four dashes keep the section's field count fixed when there is no sensor service.
            if (sensorManager == null) {
                buffer.append(DASH);
                buffer.append('|');
                buffer.append(DASH);
                buffer.append('|');
                buffer.append(DASH);
                buffer.append('|');
                buffer.append(DASH);
                buffer.append('|');
                return buffer.toString();
            }
            // A missing sensor yields two dashes, so the name and vendor positions stay aligned.
            Sensor Accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (Accelerometer != null) {
                buffer.append(checkBuildAttribute(Accelerometer.getName()));
                buffer.append('|');
                buffer.append(checkBuildAttribute(Accelerometer.getVendor()));
                buffer.append('|');
            } else {
                buffer.append(DASH);
                buffer.append('|');
                buffer.append(DASH);
                buffer.append('|');
            }

            Sensor Gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

            if (Gravity != null) {
                buffer.append(checkBuildAttribute(Gravity.getName()));
                buffer.append('|');
                buffer.append(checkBuildAttribute(Gravity.getVendor()));
                buffer.append('|');
            } else {
                buffer.append(DASH);
                buffer.append('|');
                buffer.append(DASH);
                buffer.append('|');
            }
        } catch (Throwable e) {
            // On any throwable the buffer keeps what was already appended, so this section can
            // come out with fewer fields than documented.
            DFPLog.error(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return buffer.toString();
    }

    /**
     * 获取系统的基本信息，
     * 结构为：<IMEI>|<IMSI>|-|<屏幕高*宽>|<内部存储总量>|<外部存储总量>|<wifi mac>|<SIM卡运营商>|<网络类型>|
     */
    @SuppressLint("MissingPermission")
    private String getExternalEquipmentInfo(Context context) {

        // Nine fields, in the order given in the comment above. IMEI, IMSI and MAC are read only
        // when the matching permission is granted.
        StringBuilder buffer = new StringBuilder();
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        WindowManager manag = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenH = 0;
        int screenW = 0;
        if (manag != null) {
            Display display = manag.getDefaultDisplay();
            // Values are the default display's reported height and width. They stay 0 when there
            // is no WindowManager, which prints "0*0".
            screenH = display.getHeight();
            screenW = display.getWidth();
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // 外网系统信息
        // 用户手机imei
        if (Permissions.isPermissionGranted(android.Manifest.permission.READ_PHONE_STATE, context) && telephonyManager != null) {
            // The defaults survive only if a getter throws. A null return is turned into "-" by
            // checkBuildAttribute below.
            String mIemi = DASH;
            String mImsi = DASH;
            try {
                mIemi = telephonyManager.getDeviceId();
                mImsi = telephonyManager.getSubscriberId();
            } catch (Exception e) {
            }
            buffer.append(checkBuildAttribute(mIemi));
            buffer.append('|');
            // IMSI
            buffer.append(checkBuildAttribute(mImsi));
            buffer.append('|');
        } else {
            buffer.append(DASH);
            buffer.append('|');
            buffer.append(DASH);
            buffer.append('|');
        }
        // 其他系统信息
        buffer.append(DASH);
        buffer.append('|');
        // 屏幕尺寸
        buffer.append(screenH);
        buffer.append('*');
        buffer.append(screenW);
        buffer.append('|');
        // Totals are formatted by fileSize, for example "22GB". A directory that cannot be read
        // gives "-".
        buffer.append(getTotalInternalMemorySize());
        buffer.append('|');
        buffer.append(getTotalExternalMemorySize());
        buffer.append('|');
        // wifi mac地址,需要ACCESS_WIFI_STATE权限
        if (Permissions.isPermissionGranted(android.Manifest.permission.ACCESS_WIFI_STATE, context) && wifiManager != null) {
            String mac_id = DASH;
            try {
                // Android 10及以上不读取mac地址
                mac_id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "AQmac" : wifiManager.getConnectionInfo().getMacAddress();
                if (TextUtils.isEmpty(mac_id)) {
                    mac_id = DASH;
                }
            } catch (Exception e) {
            }
            buffer.append(mac_id);
            buffer.append('|');
        } else {
            buffer.append(DASH);
            buffer.append('|');
        }
        // SIM卡运营商代码（MCC+MNC）
        String simoperator = DASH;
        if (telephonyManager != null) {
            // The SIM operator's MCC+MNC digits. An empty string, meaning no SIM is reported,
            // becomes "-".
            simoperator = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(simoperator)) {
                simoperator = DASH;
            }
        }
        buffer.append(checkBuildAttribute(simoperator));
        buffer.append('|');
        // Network label from getAccessSubType: "wifi", "2G", "3G", "4G" or "-".
        buffer.append(checkBuildAttribute(getAccessSubType(context)));
        buffer.append('|');
        return buffer.toString();
    }

    /**
     * 获取用户信息，结构为：
     *  <user>|<电量百分比>|<1>|<isCharging:1/0>|<plugged:1/0>|-|<随机UUID>|
     */
    private String getUserAction(Context context) {
        // Seven fields, each followed by '|'. Battery values are the ones BatteryReceiver stored
        // during registration.
        StringBuilder buffer = new StringBuilder();
        // user
        buffer.append(getUser(context));
        buffer.append("|");
        // 电量百分比
        buffer.append(getLevel() * 100 / getScale());
        buffer.append('|');
        // 固定为1
        buffer.append(1);
        buffer.append('|');
        // 是否正在USB充电
        buffer.append(getStatus());
        buffer.append('|');
        // plugged
        buffer.append(getPlugged());
        buffer.append('|');
        // 用户的附近ap信息
        buffer.append(DASH);
        buffer.append('|');
        // 随机UUID
        buffer.append(checkBuildAttribute(UUID.randomUUID().toString()));
        buffer.append('|');
        return buffer.toString();
    }

    /**
     * 获取环境信息，结构为：
     * <isRoot>|<hasMalWare>|<isEmulator>|<emulatorInfo>|
     */
    private String getEnvironmentInfo() {
        // Four fields. The first three are the detectors' results appended through StringBuilder's
        // conversion. The emulator detail is normalised by checkBuildAttribute.
        StringBuilder buffer = new StringBuilder();

        //root
        buffer.append(RootDetectionProcessor.getIsRoot());
        buffer.append("|");
        //安装包安全风险检测
        buffer.append(RootDetectionProcessor.getHasMalWare());
        buffer.append('|');
        // 是否为虚拟机
        buffer.append(EmulatorDetectionProcessor.getIsEmulator());
        buffer.append("|");
        buffer.append(checkBuildAttribute(EmulatorDetectionProcessor.getEmulatorInfo()));
        buffer.append("|");
        return buffer.toString();
    }

    /**
     * 获取平台信息，结构为：
     *  <os>|<包名>|<版本名>|<sdk版本>|-|<客户端时间>|
     */
    private String getPlatformInfo(Context context) {
        StringBuilder buffer = new StringBuilder();
        PackageManager packageManager = context.getPackageManager();
        // 获取系统时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());

        try {
            buffer.append(os);
            buffer.append('|');
            buffer.append(checkBuildAttribute(context.getPackageName()));
            buffer.append('|');
            // getPackageInfo can throw NameNotFoundException, which sends control to the catch
            // below.
            buffer.append(checkBuildAttribute(packageManager.getPackageInfo(context.getPackageName(), 0).versionName));
            buffer.append('|');
            buffer.append(checkBuildAttribute(Build.VERSION.SDK));
            buffer.append('|');
            buffer.append(DASH);
            buffer.append('|');
            buffer.append(checkBuildAttribute(simpleDateFormat.format(new Date())));
            buffer.append('|');
        } catch (Exception e) {
            DFPLog.error(e);
            // The fallback is appended after any fields already written. A failed version lookup
            // therefore yields "Android|<package>|" followed by these six dashes.
            buffer.append("-|-|-|-|-|-");
        }
        return buffer.toString();
    }

    /**
     * 获取经度、纬度信息，结构为：
     *  <longitude>|<latitude>|
     *  <ssid>|<bssid>|<是否连接wifi:1/0>|<rssi>|
     *  <MCC>|<MNC>|
     *  -|
     */
    @SuppressLint("MissingPermission")
    private String getLocationInfo(Context context) {
        // Nine fields: coordinates, four WiFi fields, MCC and MNC, then a trailing dash.
        StringBuilder buffer = new StringBuilder();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        //long
        buffer.append(getLongitude());
        buffer.append('|');
        // lati
        buffer.append(getLatitude());
        buffer.append('|');
        if (Permissions.isPermissionGranted(android.Manifest.permission.ACCESS_WIFI_STATE, context) && (wifiManager != null)) {
            try {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    // Four-field placeholder meaning no SSID, no BSSID, not connected (0) and no
                    // RSSI.
                    buffer.append("-|-|0|-|");
                } else {
                    String accessName = wifiInfo.getSSID();
                    // Real values are written only when the active network is WiFi and the SSID is
                    // known. getSSID wraps names in double quotes, which substring(1, length-1)
                    // strips, so "\"home\"" becomes "home".
                    if (getAccessSubType(context).equalsIgnoreCase("wifi") && !TextUtils.isEmpty(accessName) && !accessName.equals("<unknown ssid>")) {
                        buffer.append(checkBuildAttribute(accessName.substring(1, accessName.length() - 1)));
                        buffer.append('|');
                        buffer.append(checkBuildAttribute(wifiInfo.getBSSID()));
                        buffer.append('|');
                        buffer.append("1");
                        buffer.append('|');
                        buffer.append(wifiInfo.getRssi());
                        buffer.append('|');
                    } else {
                        buffer.append("-|-|0|-|");
                    }
                }
            } catch (Exception e) {
                buffer.append("-|-|0|-|");
            }
        } else {
            buffer.append("-|-|0|-|");
        }

        // 当前网络运营商的MCC和MNC
        if (telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            if (networkOperator != null && !networkOperator.isEmpty()) {
                // The first three digits are the MCC and the rest are the MNC. For example,
                // "310260" splits into "310" and "260".
                buffer.append(checkBuildAttribute(networkOperator.substring(0, 3)));
                buffer.append('|');
                buffer.append(checkBuildAttribute(networkOperator.substring(3)));
                buffer.append('|');
            } else {
                buffer.append("-|-|");
            }
        } else {
            buffer.append("-|-|");
        }
        // 其他定位信息
        buffer.append(DASH);
        buffer.append('|');
        return buffer.toString();
    }

    /**
     * 获取user，当前固定返回"-"
     */
    private String getUser(Context context) {
        // Always "-", so the first user-section field never varies.
        return DASH;
    }

    /**
     * 获取level
     */
    private int getLevel() {
        return batteryLevel;
    }

    /**
     * 获取scale
     */
    private int getScale() {
        return batteryScale;
    }

    /**
     * 获取status
     */
    private int getStatus() {
        return batteryStatus;
    }

    /**
     * 获取plugged
     */
    private int getPlugged() {
        return batteryPlugged;
    }

    /**
     * 设置level
     */
    private void setLevel(int level) {
        // Within this class only BatteryReceiver.onReceive calls these setters, while
        // startCollection registers the receiver.
        this.batteryLevel = level;
    }

    /**
     * 设置Scale
     */
    private void setScale(int scale) {
        this.batteryScale = scale;
    }

    /**
     * 设置status
     */
    private void setStatus(int status) {
        this.batteryStatus = status;
    }

    /**
     * 设置plugged
     */
    private void setPlugged(int plugged) {
        this.batteryPlugged = plugged;
    }

    /**
     * 获取内部存储大小
     */
    private String getTotalInternalMemorySize() {

        // Capacity is block count times block size. For example, 6,000,000 blocks of 4096 bytes is
        // 24,576,000,000 bytes, which fileSize turns into "22GB".
        File path = Environment.getDataDirectory();
        if (!path.canRead()) {
            return DASH;
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return fileSize(totalBlocks * blockSize);

    }

    /**
     * 获取外部存储大小
     */
    private String getTotalExternalMemorySize() {
        // Only mounted external storage is measured. Any other storage state gives "-".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            if (!path.canRead()) {
                return DASH;
            }
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return fileSize(totalBlocks * blockSize);
        } else {
            return DASH;
        }
    }

    /**
     * Reads ro.product.cpu.abi through reflection on SystemProperties. Any value containing "arm"
     * becomes "arm" and any containing "x86" becomes "x86", so "arm64-v8a" gives "arm" and
     * "x86_64" gives "x86". Other values are returned unchanged, and "" is returned if the lookup
     * throws.
     */
    private String getCpuInfoType() {
        String value = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(systemProperties, "ro.product.cpu.abi");
            if (value != null && value.toLowerCase().contains("arm")) {
                value = "arm";
            } else if (value != null && value.toLowerCase().contains("x86")) {
                value = "x86";
            }
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * 把以字节为单位的数转换成KB、MB或GB格式
     */
    private String fileSize(long fileS) {// 转换文件大小
        // Divides by 1024 up to three times, truncating each step, and labels the result with the
        // unit of the last division. 1536 gives "1KB". Below 1024 the unit stays DASH, so 500
        // gives "500-".
        StringBuilder buffer = new StringBuilder();
        String fileSizeString = DASH;
        if (fileS >= 1024) {
            fileSizeString = "KB";
            fileS = fileS / 1024;
            if (fileS >= 1024) {
                fileSizeString = "MB";
                fileS = fileS / 1024;
                if (fileS >= 1024) {
                    fileSizeString = "GB";
                    fileS = fileS / 1024;
                }
            }
        }
        buffer.append(fileS);
        buffer.append(fileSizeString);
        return buffer.toString();
    }

    @SuppressLint("MissingPermission")
    private String getAccessSubType(Context context) {
        // Without ACCESS_NETWORK_STATE the result is "-" without querying connectivity.
        if (!Permissions.isPermissionGranted(android.Manifest.permission.ACCESS_NETWORK_STATE, context) || context == null) {
            return DASH;
        }
        String type = DASH;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return type;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            type = "-";

        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "wifi";

        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes not listed below, such as HSPA, leave the label at "-".
            int subType = info.getSubtype();

            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                type = "2G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                type = "3G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                type = "4G";
            }
        }
        return type;
    }

    // boolean转int
    private int boolean2Integer(boolean bool) {
        if (bool) {
            return 1;
        }
        return 0;
    }

    /**
     * Inner receiver that copies battery extras into the explicitly passed DataProcessor.
     * startCollection passes the same instance it reads from later.
     */
    class BatteryReceiver extends BroadcastReceiver {
        private DataProcessor dataProcessor = null;

        private int level = 0;
        private int scale = 100;
        private int status = -1;
        private int plugged = 0;

        public BatteryReceiver(DataProcessor dataProcessor) {
            super();
            this.dataProcessor = dataProcessor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // A missing extra falls back to level 0, scale 100, status -1 or plugged 0.
                    // These defaults match the processor's own starting values except for status.
                    level = intent.getIntExtra("level", 0);
                    scale = intent.getIntExtra("scale", 100);
                    status = intent.getIntExtra("status", -1);
                    plugged = intent.getIntExtra("plugged", 0);
                    dataProcessor.setLevel(level);
                    dataProcessor.setScale(scale);

                    if ((status == BatteryManager.BATTERY_STATUS_CHARGING) && (plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
                        dataProcessor.setStatus(1);
                    } else {
                        dataProcessor.setStatus(0);
                    }
                    if ((plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
                        dataProcessor.setPlugged(1);
                    } else {
                        dataProcessor.setPlugged(0);
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * For ACTION_BATTERY_CHANGED, registerReceiver returns the current sticky intent. Passing it
     * straight to onReceive on the calling thread fills the battery fields without waiting for a
     * new broadcast.
     */
    private static void registerBroadCast(Context context, BroadcastReceiver broadCast, IntentFilter intent) {
        if (context == null || broadCast == null) {
            return;
        }
        try {
            Intent sticky = context.registerReceiver(broadCast, intent);
            if (sticky != null) {
                broadCast.onReceive(context, sticky);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions are swallowed, including the one raised when registration had failed and the
     * receiver is not registered.
     */
    private static void unregisterBroadCast(Context context, BroadcastReceiver broadCast) {
        if (context == null || broadCast == null) {
            return;
        }
        try {
            context.unregisterReceiver(broadCast);
        } catch (Exception e) {
        }
    }

    // 获取纬度
    private double getLatitude() {
        // Fixed at 0, as is the longitude below, so both coordinate fields are constant.
        return 0;
    }

    // 获取经度
    private double getLongitude() {
        return 0;
    }
}
