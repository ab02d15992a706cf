package com.dianping.printer;

/**
 * 打印的对齐方式
 *
 */
public enum PrintAlignment {

    // 左对齐
    LEFT,

    // 中间对齐
    MIDDLE,

    // 右边对齐
    RIGHT
}
