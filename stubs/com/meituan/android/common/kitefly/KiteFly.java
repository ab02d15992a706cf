package com.meituan.android.common.kitefly;

/**
 * Stands in for the KiteFly log reporter (not served). Its flush sends the records it holds under
 * the uploader config; here the app's records go to the device log as they are made (Babel), so
 * none are held and a flush has nothing to send.
 */
public class KiteFly {

    public static void flush(String uploaderConfig) {
    }
}
