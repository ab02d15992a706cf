/*
 * Holds string constants for cross-process debug actions. Three action names share the
 * "app:process_debug_" prefix, and each has a companion constant whose value equals its own name.
 * One further name-valued constant stands alone.
 */
package com.meituan.doraemon.debugpanel;

public class MCDebugProcessAction {
    static {
        com.meituan.android.paladin.PaladinResources.register("0f6a31fb01e58f5306c3f35bfab2937a");
    }
    // 设置灰度
    public static final String PROCESS_DEBUG_ENABLE_GRAY_SETTING = "app:process_debug_enable_gray";
    /**
     * Each _VALUE string repeats its own constant name.
     */
    public static final String PROCESS_DEBUG_ENABLE_GRAY_SETTING_VALUE = "PROCESS_DEBUG_ENABLE_GRAY_SETTING_VALUE";

    // 获取灰度相关信息
    public static final String PROCESS_DEBUG_GET_GRAYINFO = "app:process_debug_get_grayinfo";
    public static final String PROCESS_DEBUG_GET_GRAYINFO_VALUE = "PROCESS_DEBUG_GET_GRAYINFO_VALUE";

    // 获取灰度
    public static final String PROCESS_DEBUG_GET_GRAY_SETTING = "app:process_debug_get_gray";
    public static final String PROCESS_DEBUG_GET_GRAY_SETTING_VALUE = "PROCESS_DEBUG_GET_GRAY_SETTING_VALUE";

    // MiniId
    public static final String PROCESS_DEBUG_GET_GRAY_MINIID_VALUE = "PROCESS_DEBUG_GET_GRAY_MINIID_VALUE";
}
