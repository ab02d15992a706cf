/*
 * Holds process-wide download settings in static fields. The getters apply floors or defaults, so
 * an unset field (zero) never gives a zero pool size, timeout or retry count. This class has
 * setters only for debug, thread pool size and the two intervals; for the other limits the getters
 * return their floors.
 */
package com.dianping.starman;

public class StarmanConfig {
    static {
        com.meituan.android.paladin.b.a("62822292487ca9c74c23e5cf08a01e0a");
    }

    private static boolean debugEnabled = false;
    private static boolean enabled = true;

    private static int maxRetries;
    private static int connectTimeout;
    private static int socketTimeout;
    private static int syncPoolSize;
    private static int threadPoolSize;
    private static int pollInterval;
    private static int retryInterval;

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getThreadPoolSize() {
        // Floor of 4: a stored 0 or 2 returns 4, while 8 returns 8.
        if (threadPoolSize < 4) {
            return 4;
        }
        return threadPoolSize;
    }

    public static int getSyncPoolSize() {
        if (syncPoolSize < 2) {
            return 2;
        }
        return syncPoolSize;
    }

    public static int getConnectTimeout() {
        // Anything below 60000 is raised to 60000, so the unset default 0 becomes 60000; the same
        // floor applies to the socket timeout below.
        if (connectTimeout < 60000) {
            return 60000;
        }
        return connectTimeout;
    }

    public static int getSocketTimeout() {
        if (socketTimeout < 60000) {
            return 60000;
        }
        return socketTimeout;
    }

    public static int getMaxRetries() {
        // With no setter here, maxRetries stays at its default 0, so this returns 3.
        if (maxRetries < 3) {
            return 3;
        }
        return maxRetries;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setThreadPoolSize(int size) {
        threadPoolSize = size;
    }

    public static int getPollInterval() {
        // Zero or negative counts as unset and falls back to 60000; any positive value is returned
        // as stored.
        return pollInterval <= 0 ? 60000 : pollInterval;
    }

    public static void setPollInterval(int interval) {
        pollInterval = interval;
    }

    public static int getRetryInterval() {
        return retryInterval <= 0 ? 60000 : retryInterval;
    }

    public static void setRetryInterval(int interval) {
        retryInterval = interval;
    }
}
