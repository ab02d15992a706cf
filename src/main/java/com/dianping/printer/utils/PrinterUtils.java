/*
 * Static helpers for print settings and environment checks. They cover an on/off switch and a copy
 * count kept in preferences, a cached test of whether the build channel is a POS channel, and a
 * readiness check that combines these with the Bluetooth state.
 */
package com.dianping.printer.utils;

import android.content.Context;
import android.content.res.Resources;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.Environment;
import com.dianping.base.app.NovaApplication;
import com.dianping.utils.PreferencesUtils;

/**
 * 打印工具类: 打印模式、打印份数
 */

public class PrinterUtils {

    //标示Pos打印当前支持的渠道
    private static int posIndex = Integer.MIN_VALUE;
    private static final String PRINT_PERMISSION_KEY = "com_dianping_print_permission";
    private static final String PRINT_COUNT_KEY = "com_dianping_print_count";

    /**
     * 判断当前渠道是否为Pos设备
     *
     * @return
     */
    public static boolean isPosDevice() {
        // posIndex caches the result: Integer.MIN_VALUE means not checked yet, -1 means no channel
        // matched, and 0 or more is the index of the matching channel.
        if (posIndex > -1) {
            return true;
        }
        if (posIndex == -1) {
            return false;
        }
        Resources res = NovaApplication.instance().getResources();
        String[] posChannels = res.getStringArray(R.array.pos_channel);
        int i = 0;
        // The scan does not stop at a match, so with duplicate entries the last matching index is
        // kept.
        while (i < posChannels.length) {
            if (posChannels[i].equalsIgnoreCase(Environment.source())) {
                posIndex = i;
            }
            i++;
        }
        if (posIndex < 0) {
            posIndex = -1;
            return false;
        }
        return true;
    }

    /**
     * Forces the next isPosDevice call to read the channel list again.
     */
    public static void resetDevice() {
        posIndex = Integer.MIN_VALUE;
    }

    /**
     * 设置打印的开关
     *
     * @param context
     * @param value
     */
    public static void setPermitPrint(Context context, boolean value) {
        PreferencesUtils.putBoolean(context, PRINT_PERMISSION_KEY, value);
    }

    /**
     * 判断打印功能开关是否开启
     *
     * @return
     */
    public static boolean ifPrintSwitcherOn() {
        // Printing counts as on until it has been switched off.
        return PreferencesUtils.getBoolean(NovaApplication.instance(), PRINT_PERMISSION_KEY, true);
    }

    /**
     * 设置打印份数
     *
     * @param context
     * @param value
     */
    public static void setPrintCount(Context context, int value) {
        PreferencesUtils.putInt(context, PRINT_COUNT_KEY, value);
    }

    /**
     * 获取打印份数
     *
     * @param context
     * @return
     */
    public static int getPrintCount(Context context) {
        // Defaults to one copy when no count has been stored.
        return PreferencesUtils.getInt(context, PRINT_COUNT_KEY, 1);
    }

    /**
     * 判断打印所需环境是否准备就绪
     *
     * @return
     */
    public static boolean ifPrintEnvReady() {
        if (ifPrintSwitcherOn()) {
            if (PrinterUtils.isPosDevice()) {
                return true;
            } else {
                // A non-POS device is ready only when BluetoothUtils reports an enabled Bluetooth
                // device.
                return BluetoothUtils.ifHasEnableBluetoothDevice();
            }
        }
        return false;
    }
}
