package com.meituan.android.mrn.monitor;

/**
 * One failed bridge call: what went wrong, where it was called from, whether native code raised it,
 * and the call (method and arguments) it belongs to.
 */
public class MRNBridgeErrorBean {
    public final String errorMessage;
    public final String source;
    public final boolean isNative;
    public final String title;

    public MRNBridgeErrorBean(String errorMessage, String source, boolean isNative, String title) {
        this.errorMessage = errorMessage;
        this.source = source;
        this.isNative = isNative;
        this.title = title;
    }
}
