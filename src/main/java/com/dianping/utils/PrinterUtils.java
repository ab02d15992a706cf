package com.dianping.utils;

import android.content.Context;

import com.dianping.base.app.NovaApplication;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class PrinterUtils {
    private static final String PRINT_PERMISSION_KEY = "com_dianping_print_permission";
    private static final String PRINT_COUNT_KEY = "com_dianping_print_count";
    private static int posIndex = Integer.MIN_VALUE;

    static {
        b.a("dda32360f6a58dc237899f1b93ca7e7c");
    }

    /**
     * Whether this build's channel (Environment.source()) is one of the POS channels; the answer
     * is kept until resetDevice.
     */
    public static boolean isPosDevice() {
        if (posIndex == Integer.MIN_VALUE) {
            String[] posChannels = NovaApplication.instance().getResources().getStringArray(R.array.pos_channel);
            posIndex = -1;
            for (int i = 0; i < posChannels.length; i++) {
                if (posChannels[i].equalsIgnoreCase(Environment.source())) {
                    posIndex = i;
                }
            }
        }
        return posIndex > -1;
    }

    /**
     * 重置蓝牙设备
     */
    public static void resetDevice() {
        // Restores the value posIndex has when the class loads.
        PrinterUtils.posIndex = Integer.MIN_VALUE;
    }

    /**
     * 设置蓝牙打印权限
     *
     * @param context 上下文环境
     * @param bool    打印开关
     */
    public static void setPermitPrint(
            Context context,
            boolean bool) {
        PreferencesUtils.putBoolean(context, PRINT_PERMISSION_KEY, bool);
    }

    /**
     * 蓝牙打印开关
     *
     * @return boolean 蓝牙打印开关，true导致打印
     */
    public static boolean ifPrintSwitcherOn() {
        // Defaults to true, so printing stays on until false is stored. This reads through the
        // application instance, not a caller's context.
        return PreferencesUtils.getBoolean(
                NovaApplication.instance(),
                PRINT_PERMISSION_KEY,
                true);
    }

    /**
     * 设置换单打印份数
     *
     * @param context  上下文环境
     * @param quantity 设置（换单）打印份数
     */
    public static void setPrintCount(
            Context context,
            int quantity) {
        PreferencesUtils.putInt(
                context,
                PRINT_COUNT_KEY,
                quantity);
    }

    /**
     * 获取换单打印份数
     *
     * @param context 上下文环境
     * @return int 返回换单打印份数
     */
    public static int getPrintCount(Context context) {
        // Falls back to 1 copy when nothing is stored. Stored values are returned without any
        // range check.
        return PreferencesUtils.getInt(context, PRINT_COUNT_KEY, 1);
    }


    /**
     * 蓝牙打印环境是否具备<br/>
     * 1、蓝牙打印换单开关是否打开<br/>
     * 2、是否有可用的蓝牙打印设备<br/>
     *
     * @return boolean 是否具备打印条件
     */
    public static boolean ifPrintEnvReady() {
        // The switch is checked first, so Bluetooth devices are not queried while printing is off.
        if (!ifPrintSwitcherOn()) {
            // 打印开关
            return false;
        }
        // 检查可用的打印设备
        return BluetoothUtils.ifHasEnableBluetoothDevice();
    }
}
