/*
 * Gathers device build and system-property values as strings. Hidden system properties such as
 * ro.secure or gsm.sim.state are read by reflection through one helper that turns any failure or
 * empty value into Build.UNKNOWN; the remaining getters read android.os.Build fields, most passed
 * through StringUtils.change. The context is used only by serial() for its permission and
 * target-SDK checks.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.utils.Permissions;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

import java.lang.reflect.Method;

public class SystemProperWorker {

    /**
     * Left null when the constructor gets null; serial() on Android 8 and above then ends with
     * Build.UNKNOWN.
     */
    private Context mContext = null;

    static {
        b.a("0e38ffd3da28943d9cb145417096a109");
    }

    public SystemProperWorker(Context context) {
        if (context != null) {
            this.mContext = context;
        }
    }

    /**
     * 通过反射读取系统属性，失败或为空时返回unknown
     */
    private String SystemProperties(String propName) {
        String value;
        try {
            // The static SystemProperties.get(String) is looked up by name at runtime, so the
            // class object passed to invoke as receiver is ignored. A missing class or method, or
            // any invocation error, is logged and yields Build.UNKNOWN.
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getDeclaredMethod("get",String.class);

            value = (String) getMethod.invoke(SystemPropertiesClass,propName);
        } catch (Throwable e) {
            DFPLog.error(e);
            return Build.UNKNOWN;
        }
        // An empty result is mapped to Build.UNKNOWN, so callers never receive an empty string
        // from this helper.
        if (value.equals("")) {
            value = Build.UNKNOWN;
        }
        return value;
    }

    /**
     * 系统安全标志 ro.secure
     */
    public String secure() {

        return SystemProperties("ro.secure");
    }

    /**
     * 是否可被调试 1表示系统可被调试
     */
    public String debuggable() {

        return SystemProperties("ro.debuggable");
    }

    /**
     * 持久化USB设置
     */
    public String psuc() {

        return SystemProperties("persist.sys.usb.config");
    }

    /**
     * USB设置
     */
    public String suc() {

        return SystemProperties("sys.usb.config");
    }

    /**
     * USB当前开启状态
     */
    public String sus() {

        return SystemProperties("sys.usb.state");
    }

    /**
     * WiFi网卡
     */
    public String wi() {

        return SystemProperties("wifi.interface");
    }

    /**
     * SIM卡1状态
     */
    public String sim1() {

        return SystemProperties("gsm.sim.state");
    }

    /**
     * SIM卡2状态
     */
    public String sim2() {
        // If gsm.sim.state holds both slots comma-separated, for example "READY,ABSENT", the
        // second entry "ABSENT" is returned; otherwise the separate gsm.sim.state.2 property is
        // read. A value of unknown has no comma and so takes the second path.
        String sim1 = sim1();
        String[] sim1Split = sim1.split(",");
        if (sim1Split.length > 1) {
            return sim1Split[1];
        } else {

            return SystemProperties("gsm.sim.state.2");
        }
    }

    /**
     * 基带版本
     */
    public String gvb() {

        return SystemProperties("gsm.version.baseband");
    }

    /**
     * 无线层库版本
     */
    public String gvri() {

        return SystemProperties("gsm.version.ril-impl");
    }

    /**
     * bootloader
     */
    public String bootloader() {
        return StringUtils.change(Build.BOOTLOADER);
    }

    /**
     * 设备驱动名
     */
    public String device() {

        return Build.DEVICE;
    }

    /**
     * 获取设备的机型
     *
     * @return 系统硬件信息
     */
    public String model() {

        return StringUtils.change(Build.MODEL);
    }

    /**
     * 获取无线电固件版本名称
     *
     * @return 系统无线电固件版本号
     */
    public String radio() {

        return StringUtils.change(Build.RADIO);
    }

    /**
     * android系统版本号
     *
     * @return 系统版本号
     */
    public String version() {
        // Only '=' and '&' are removed here, without StringUtils.change.
        return Build.VERSION.RELEASE
                .replace("=", "")
                .replace("&", "");
    }

    /**
     * 基板 (e.g., "goldfish")
     */
    public String board() {
        return StringUtils.change(Build.BOARD);
    }

    /**
     * 品牌
     */
    public String brand() {
        return StringUtils.change(Build.BRAND);
    }

    /**
     * CPU类型
     */
    public String cpuABI() {

        // Joins the ABIs with commas and drops the final comma: from Lollipop, supported ABIs
        // {"arm64-v8a", "armeabi-v7a"} give "arm64-v8a,armeabi-v7a"; earlier versions join CPU_ABI
        // and CPU_ABI2 the same way.
        StringBuilder cpuAbiStringBuilder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abiItem : Build.SUPPORTED_ABIS) {
                cpuAbiStringBuilder.append(abiItem).append(",");
            }
        } else {
            String cpuAbis = Build.CPU_ABI;
            String cpuAbis2 = Build.CPU_ABI2;
            cpuAbiStringBuilder.append(cpuAbis).append(",").append(cpuAbis2).append(",");
        }
        String result = cpuAbiStringBuilder.toString();
        if (result.endsWith(",")) {
            result = result.substring(0, result.lastIndexOf(","));
        }
        return StringUtils.change(result);
    }

    /**
     * ROM显示版本号
     */
    public String displayRom() {
        return StringUtils.change(Build.DISPLAY);
    }


    /**
     * 系统构建指纹
     */
    public String fingerprint() {
        return StringUtils.change(Build.FINGERPRINT);
    }

    /**
     * 硬件名
     */
    public String hardware() {
        return StringUtils.change(Build.HARDWARE);
    }

    /**
     * Host值
     */
    public String host() {
        return StringUtils.change(Build.HOST);
    }

    /**
     * 修订版本列表
     */
    public String id() {
        return StringUtils.change(Build.ID);
    }

    /**
     * 硬件制造商
     */
    public String manufacturer() {
        return StringUtils.change(Build.MANUFACTURER);
    }

    /**
     * 整个产品的名称
     */
    public String product() {

        return StringUtils.change(Build.PRODUCT);
    }


    /**
     * 设备序列号
     */
    @SuppressLint("MissingPermission")
    public String serial() {
        try {
            // Below Android 8 Build.SERIAL is read directly. From Android 8 the READ_PHONE_STATE
            // permission is required and the app must target below Android 10 for
            // Build.getSerial(); every other case, including a thrown exception, returns
            // Build.UNKNOWN.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return StringUtils.change(Build.SERIAL);
            } else {
                if (Permissions.isPermissionGranted("android.permission.READ_PHONE_STATE",mContext)){
                    if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                        return Build.UNKNOWN;
                    } else {
                        return StringUtils.change(Build.getSerial());
                    }
                }
            }
        } catch (Throwable e) {

        }
        return Build.UNKNOWN;
    }

    /**
     * 描述Build的标签：release-keys、test-keys
     */
    public String tags() {

        return StringUtils.change(Build.TAGS);
    }

    /**
     * userdebug、user、eng
     */
    public String type() {

       return StringUtils.change(Build.TYPE);
    }


    /**
     * 构建用户名或ID，如"root" or "android-build"
     */
    public String user() {

        return StringUtils.change(Build.USER);
    }

}
