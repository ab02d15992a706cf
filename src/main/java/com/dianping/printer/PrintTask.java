/*
 * Fills a given printer with content and supplies the result callback.
 */
package com.dianping.printer;

public interface PrintTask {
    public Printer execute(Printer printer);

    public PrintResultListener getCallback();

}
