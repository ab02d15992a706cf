package com.sankuai.meituan.android.knb;

/**
 * The web container's global settings.
 */
public final class KNBWebManager {

    /** The container's settings an app may give: debug mode and the page-load timeout (ms). */
    public interface ISetting {
        boolean isDebug();

        int getWebTimeout();
    }

    /** The device facts the container's debug reports carry. */
    public interface IEnvironment {
        String getUUID();

        String getDeviceId();
    }

    private static volatile KNBInitCallback initCallback;

    private KNBWebManager() {
    }

    /** The set-up that runs when a screen first needs the container; null once it has run. */
    public static KNBInitCallback getInitCallback() {
        return initCallback;
    }

    public static void setInitCallback(KNBInitCallback callback) {
        initCallback = callback;
    }

    /** Whether the container's debug mode is on. */
    public static boolean isDebug() {
        return KNBDebugHelper.isDebug();
    }

    /** The app's device facts: its UUID stands for the device too. */
    public static IEnvironment getEnvironment() {
        return new IEnvironment() {
            @Override
            public String getUUID() {
                return com.dianping.app.DeviceInfo.getUuid();
            }

            @Override
            public String getDeviceId() {
                return com.dianping.app.DeviceInfo.getUuid();
            }
        };
    }
}
