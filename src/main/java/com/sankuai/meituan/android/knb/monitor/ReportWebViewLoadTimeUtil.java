/*
 * Deprecated class whose three page-load report methods take a URL and do nothing.
 */
package com.sankuai.meituan.android.knb.monitor;

@Deprecated
public class ReportWebViewLoadTimeUtil {

    public void reportOnPageStarted(String url) {
    }

    public void reportOnPageFinished(String url) {
    }

    public void reportOnReceivedError(String url) {
    }
}
