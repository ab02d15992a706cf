/*
 * Bridges the native library and the Java side of the guard. Static getters give native callers
 * the adapter's context and names, version values from MTGConfigs and the stored DfpId. The four
 * signature methods pass their arguments unchanged to MTGuard. SIUACollector pairs native
 * collection methods with Java helpers that read battery, network, storage and CPU data or
 * delegate to the worker classes, and its public entry point, startCollection, is itself native.
 */
package com.meituan.android.common.mtguard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.collection.utils.BatteryHelper;
import com.meituan.android.common.dfingerprint.collection.utils.BatteryStatus;
import com.meituan.android.common.dfingerprint.collection.workers.AppInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.DeviceInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.EnvInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.TelephonyWorker;
import com.meituan.android.common.dfingerprint.utils.Permissions;
import com.meituan.android.common.mtguard.utils.MTGUtils;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class NBridge {
    /**
     * Declared native, so the native library must be loaded before the first call, or the call
     * fails with UnsatisfiedLinkError.
     */
    public static native Object[] main(int code, Object[] objects);

    public static native void test();

    /**
     * Reads the adapter afresh on every call, so it reflects the current adapter, and it throws
     * NullPointerException if getAdapter returns null.
     */
    public static Context getAppContext() {
        return MTGuard.getAdapter().mContext;
    }

    /**
     * Same pattern as getAppContext: each call reads the field from whatever adapter MTGuard
     * currently holds.
     */
    public static String getPicName() {
        return MTGuard.getAdapter().mPicName;
    }

    public static String getSecName() {
        return MTGuard.getAdapter().mSecName;
    }

    public static String getMtgVN() {
        return MTGConfigs.getMtgVN();
    }

    public static int getMtgVC() {
        return MTGConfigs.getMtgVC();
    }

    /**
     * Returns the static DfpId field as it stands at call time, which may be null if MTGuard has
     * not set it.
     */
    public static String getDfpId() {
        return MTGuard.DfpId;
    }

    /**
     * The V4 variants return a map and the others return a single string; all four keep MTGuard's
     * parameter order.
     */
    public static Map<String, String> requestSignatureForBabelV4(String pageId, String url, String method,
                                                                 String extra, String version,
                                                                 byte[] structuredData) {
        return MTGuard.requestSignatureForBabelV4(pageId, url, method, extra, version, structuredData);
    }

    public static String requestSignatureForBabel(String pageId, String url, String method,
                                                  String extra, String version,
                                                  byte[] structuredData) {
        return MTGuard.requestSignatureForBabel(pageId, url, method, extra, version, structuredData);
    }

    public static Map<String, String> requestSignatureForWebViewV4(String pageId, String url, String method,
                                                                   String extra, String version,
                                                                   byte[] structuredData) {
        return MTGuard.requestSignatureForWebViewV4(pageId, url, method, extra, version, structuredData);
    }

    public static String requestSignatureForWebView(String pageId, String url, String method,
                                                    String extra, String version,
                                                    byte[] structuredData) {
        return MTGuard.requestSignatureForWebView(pageId, url, method, extra, version, structuredData);
    }

    /**
     * Holds a required context plus battery fields that stay at their defaults until
     * getBatteryInfo fills them.
     */
    public static class SIUACollector {

        private Context mContext;

        public SIUACollector(Context context) {
            // Failing fast here means the later mContext null checks cannot trip for an instance
            // built by this constructor, since no other code shown assigns mContext.
            if (context == null) {
                throw new RuntimeException("context is null");
            }
            this.mContext = context;
            batteryHelper = BatteryHelper.getInstance(mContext);
        }

        /**
         * NULL is the four-letter text, not a null reference; DASH marks a missing permission or
         * an unknown build value.
         */
        private final String NULL = "null";
        private final String SPLITER = "|";
        private final String DASH = "-";
        private BatteryHelper batteryHelper;

        /**
         * Defaults hold until getBatteryInfo succeeds: level 0 out of scale 100, not charging, not
         * plugged.
         */
        private int level = 0;
        private int scale = 100;
        private int status = 0;
        private boolean plugged = false;

        /**
         * These methods are implemented in the native library.
         */
        private native String getUserAction();

        private native String getEnvironmentInfo();

        private native String getHWEquipmentInfo();

        private native String getExternalEquipmentInfo();

        private native String getLocationInfo();

        private native String getEnvironmentInfoExtra();

        private native String getPlatformInfo();

        private native String getHWStatus();

        private native String getHWProperty();

        /**
         * Returns false only when there is no context, leaving the previous field values
         * untouched.
         */
        private boolean getBatteryInfo() {
            if (mContext == null) {
                return false;
            }

            BatteryStatus bs = BatteryHelper.getInstance(mContext).getBatteryStatus();
            this.level = bs.batteryLevel;
            this.scale = bs.batteryScale;
            // The local status shadows the field; the field is written through this.status below.
            int status = bs.batteryStatus;
            int plug = bs.batteryPlugged;
            // The status field is 1 only for charging over USB, so a device charging on AC gives
            // status 0 and plugged false.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING && plug == BatteryManager.BATTERY_PLUGGED_USB) {
                this.status = 1;
            } else {
                this.status = 0;
            }

            if (plug == BatteryManager.BATTERY_PLUGGED_USB) {
                this.plugged = true;
            } else {
                this.plugged = false;
            }
            return true;
        }

        @SuppressLint("MissingPermission")
        private String getAccessSubType() {
            if (mContext == null) {
                return NULL;
            }
            if (!isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE, mContext)) {
                return DASH;
            } else {
                String at = "";
                NetworkInfo activeNetwork = null;
                ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    activeNetwork = cm.getActiveNetworkInfo();
                }
                if (activeNetwork == null) {
                    at = NULL;
                } else {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        at = "wifi";
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Mobile subtypes outside these cases, and network types other than Wi-Fi
                        // or mobile, keep the initial value of at.
                        int subType = activeNetwork.getSubtype();
                        switch (subType) {
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                at = "";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                at = "";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                at = "";
                                break;
                            default:
                                break;
                        }
                    }
                }
                return at;
            }

        }

        /**
         * Divides by 1024 at most three times, each time only while the value is still at least
         * 1024, using integer division so fractions drop. For example, 5000000 becomes 4882, then
         * 4, and stops there.
         */
        private String fileSize(long size) {
            StringBuilder t = new StringBuilder();
            String suffix = "";
            if (size >= 1024) {
                suffix = "";
                size = size / 1024;
                if (size >= 1024) {
                    suffix = "";
                    size /= 1024;
                    if (size >= 1024) {
                        suffix = "";
                        size /= 1024;
                    }
                }
            }

            t.append(size).append(suffix);
            return t.toString();
        }

        private String getTotalInternalMemorySize() {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // getBlockCount returns int, but multiplying by the long blockSize is done in long, so
            // large volumes do not overflow. Unlike the external variant, a StatFs failure here
            // propagates to the caller.
            return fileSize(stat.getBlockCount() * blockSize);
        }

        private String getTotalExternalMemorySize() {
            // Returns the initial value when external storage is not mounted or when any exception
            // occurs; exceptions are logged.
            String tems = "";
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File path = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    tems = fileSize(stat.getBlockCount() * blockSize);
                }
            } catch (Exception e) {
                DFPLog.error(e);
            }
            return tems;
        }

        private String getCpuInfoType() {
            String cpuInfo = "";
            BufferedReader br = null;
            try {
                String readLine;
                // Scans /proc/cpuinfo line by line and stops at the first line starting with
                // "Processor" or "model name". If neither appears, the initial value is returned.
                br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
                while ((readLine = br.readLine()) != null) {
                    if (readLine.startsWith("Processor")) {
                        cpuInfo = "";
                        break;
                    } else if (readLine.startsWith("model name")) {
                        cpuInfo = "";
                        break;
                    }
                }
                // safeClose in the finally block covers the exception path; closing an already
                // closed reader has no effect under the Closeable contract.
                br.close();
            } catch (Exception e) {
                DFPLog.error(e);
            } finally {
                safeClose(br);
            }
            return cpuInfo;
        }

        /**
         * Synchronized on this collector, so the two AppInfoWorker calls are serialized only among
         * callers sharing the same instance.
         */
        private synchronized int androidAppCnt(Context context) {
            return AppInfoWorker.androidAppCnt(context);
        }

        private synchronized String appCache(Context context) {
            return AppInfoWorker.appCache(context);
        }

        /**
         * Thin delegates to the worker classes, which produce the actual values.
         */
        private String availableSystem() {
            return DeviceInfoWorker.availableSystem();
        }

        private String totalMemory() {
            return DeviceInfoWorker.totalMemory();
        }

        private String getFirstLaunchTime(Context context) {
            return AppInfoWorker.getFirstLaunchTime(context);
        }

        private String isVPN() {
            return EnvInfoWorker.isVPN();
        }

        private String brightness(Context context) {
            return DeviceInfoWorker.brightness(context);
        }

        private String systemVolume(Context context) {
            return DeviceInfoWorker.systemVolume(context);
        }

        private String getDataActivity(Context mContext) {
            return TelephonyWorker.getDataActivity(mContext);
        }

        private String checkBuildAttribute(String attr) {
            // Null, empty or "unknown" in any letter case becomes DASH, so "UNKNOWN" yields "-",
            // while any other value passes through unchanged.
            if (TextUtils.isEmpty(attr) || attr.equalsIgnoreCase("unknown")) {
                return DASH;
            } else {
                return attr;
            }
        }

        private boolean isPermissionGranted(String permissionName, Context context) {
            return Permissions.isPermissionGranted(permissionName, context);
        }

        /**
         * Maps true to 1 and false to 0.
         */
        private int boolean2Integer(boolean isTrue) {
            return isTrue ? 1 : 0;
        }

        /**
         * Closing and property reads are left to MTGUtils, and the accessibility checks to
         * MTGuard.
         */
        private void safeClose(Closeable close) {
            MTGUtils.safeClose(close);
        }

        private String getSysProp(String key) {
            return MTGUtils.getSysProp(key);
        }

        private boolean isAccessibilityEnable() {
            return MTGuard.isAccessibilityEnable();
        }

        private int uiAutomatorClickCount() {
            return MTGuard.uiAutomatorClickCount();
        }

        /**
         * Public entry point for collection; it is native, so it needs the library loaded like the
         * other native methods.
         */
        public native String startCollection();
    }
}
