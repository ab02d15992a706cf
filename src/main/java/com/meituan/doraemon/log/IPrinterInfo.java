/*
 * Info sink contract; LoganPrinter and LogcatPrinter implement it alongside IPrinterError.
 */
package com.meituan.doraemon.log;

/**
 * 打印普通日志到三方SDK的内部。
 */
interface IPrinterInfo {

  void printInfo(String tag, String msg);
}
