package com.meituan.android.walle;

import java.util.Map;

/**
 * Stand-in for the Walle channel reader's channel info (short name its callers use): the channel
 * an APK was packed for and the extra values packed with it.
 */
public class d {
    private final String channel;
    private final Map<String, String> extraInfo;

    public d(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    /** The channel. */
    public String a() {
        return channel;
    }

    /** The extra values. */
    public Map<String, String> b() {
        return extraInfo;
    }
}
