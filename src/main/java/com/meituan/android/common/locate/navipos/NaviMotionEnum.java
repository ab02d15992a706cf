/*
 * Motion states the motion judge assigns to a point. Each has a Chinese label as key and a numeric
 * code as value, with UNKNOW at -1 and the rest numbered 0 to 5.
 */
package com.meituan.android.common.locate.navipos;

public enum NaviMotionEnum {
    UNKNOW("未知", -1), STATIC("静止", 0), LAUNCH("启动", 1), NORMAL("正常行驶", 2), SLOW_STATIC("降速去静止", 3), LOW_SPEED(
            "低速行驶", 4), SLOW_UP("低速加速", 5);

    private String key;
    private int value;

    private NaviMotionEnum(final String key, final int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
