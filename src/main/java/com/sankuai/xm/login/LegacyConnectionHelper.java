/*
 * Deprecated singleton, created lazily on the first getInstance call through a holder class
 * initialised by the JVM. Its one method hands time correction to LoginClient.
 */
package com.sankuai.xm.login;

@Deprecated
public class LegacyConnectionHelper {
    static {
        com.meituan.android.paladin.b.a("a1c77c4fc0a47243988fe9ae2e04a26f");
    }

    private LegacyConnectionHelper() {
    }

    private static class InstanceHolder {
        static final LegacyConnectionHelper instance = new LegacyConnectionHelper();
    }

    public static LegacyConnectionHelper getInstance() {
        return LegacyConnectionHelper.InstanceHolder.instance;
    }

    /**
     * Keeps no state of its own; the result is whatever the LoginClient singleton's
     * getCorrectedTime returns for the given time.
     */
    public long toAdjustedTime(long time) {
        return LoginClient.getInstance().getCorrectedTime(time);
    }
}
