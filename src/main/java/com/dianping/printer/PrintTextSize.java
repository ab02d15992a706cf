package com.dianping.printer;

/**
 * 小票中字体的大小
 *
 */
public enum PrintTextSize {

    NORMAL, //正常
    LARGE //2倍大小

}
