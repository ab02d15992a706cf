/*
 * Push display styles, each built with a fixed code: COMMON 0, IM 1, MESSAGE_CENTER 2.
 */
package com.dianping.push;

/**
 * Push样式
 */
public enum PushViewStyle {
    /**
     * 通用样式Push
     */
    COMMON(0),

    /**
     * IM样式Push
     */
    IM(1),

    /**
     * 消息中心样式Push
     */
    MESSAGE_CENTER(2);


    private int value = 0;

    PushViewStyle(int i) {
        value = i;
    }

}
