/*
 * Contract for the printers that MCLog sends error messages to, one call per message.
 */
package com.meituan.doraemon.api.log;

public interface IPrinterError {

    void printError(String tag, String msg);
}
