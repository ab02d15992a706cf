/*
 * Package-private contract for the printers that receive MCLog info messages.
 */
package com.meituan.doraemon.api.log;

interface IPrinterInfo {
    void printInfo(String tag, String msg, boolean isReal);
}
