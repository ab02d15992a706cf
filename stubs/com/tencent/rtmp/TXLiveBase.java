package com.tencent.rtmp;

/**
 * Stand-in for the Tencent live-streaming SDK's global settings (vendor SDK, absent here): keeps
 * the log level.
 */
public class TXLiveBase {
    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
