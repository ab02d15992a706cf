package com.dianping.agentsdk.framework;

/**
 * A Shield page's way to the app it runs in, as its modules use it.
 */
public interface Bridge {
    void gotoLogin();

    /** The device's fingerprint, as the app's risk checks send it. */
    String fingerPrint();
}
