/*
 * Error sink contract; BabelPrinter, CodeLogPrinter, LoganPrinter and LogcatPrinter implement it.
 */
package com.meituan.doraemon.log;

/**
 * 打印错误日志到三方SDK的内部。
 */

interface IPrinterError {

  void printError(String tag, String msg);
}
