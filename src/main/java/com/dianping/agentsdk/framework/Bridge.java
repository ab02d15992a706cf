package com.dianping.agentsdk.framework;

/**
 * A Shield page's way to the app it runs in, as its modules use it.
 */
public interface Bridge {
    void gotoLogin();

    /** Whether the user is signed in to the app. */
    boolean isLogin();

    /** The data board the page's modules share. */
    WhiteBoard getWhiteBoard();

    /** Lets the page's screen be captured for the share that follows. */
    void bindCaptureProvider();

    /** The device's fingerprint, as the app's risk checks send it. */
    String fingerPrint();
}
