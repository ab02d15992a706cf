package com.dianping.base.push.pushservice;

import android.app.Service;
import android.content.Context;

/**
 * Entry point of the push service: the application it runs in, the app's environment and id as
 * registered (PushConfig.register), the vendor channel it delivers through (PushConfig.init), and
 * its monitor, and the token the push service holds for this device, as stored ("" before any).
 */
public class Push {

    public static Context appContext;

    public static PushEnvironment environment;

    /** The app's name at the push server. */
    public static String appid;

    /** The version of this push service, sent with its logs. */
    public static final String SDK_VERSION = "3.8";

    /** Where the push service reports its own requests; made at registration with the app's id. */
    public static PushMonitorService monitor;

    /** The vendor channel messages come through; null while only the app's own channel runs. */
    public static PushWrapper mPushWrapper;

    /** A vendor push channel: started when the device supports it, with its own token. */
    public interface PushWrapper {
        void startPush(Context context);

        void disablePush(Context context);

        int getChannel();

        String getRegId(Service service);

        boolean check(Context context);
    }

    public static PushMonitorService getMonitor() {
        return monitor;
    }

    public static String getToken(Context context) {
        return PreferenceStore.getInstance(context).getString("pushToken", "");
    }
}
