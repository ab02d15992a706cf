package com.tencent.rtmp;

/**
 * Stand-in for the Tencent live-streaming SDK's global settings (vendor SDK, absent here): keeps
 * the log level and the folder the SDK's libraries are loaded from.
 */
public class TXLiveBase {
    private static int logLevel;
    private static String libraryPath;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLibraryPath(String path) {
        libraryPath = path;
    }
}
