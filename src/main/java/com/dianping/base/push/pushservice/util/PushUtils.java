package com.dianping.base.push.pushservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Turns a push channel's receivers and services on and off in the app's manifest, so a channel
 * the device does not use never starts.
 */
public class PushUtils {

    public static void enableService(Context context, Class<?> service) {
        setEnabled(context, service, true);
    }

    public static void disableService(Context context, Class<?> service) {
        setEnabled(context, service, false);
    }

    public static void enableReceiver(Context context, Class<?> receiver) {
        setEnabled(context, receiver, true);
    }

    public static void disableReceiver(Context context, Class<?> receiver) {
        setEnabled(context, receiver, false);
    }

    private static void setEnabled(Context context, Class<?> component, boolean enabled) {
        try {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (RuntimeException e) {
            // a component the manifest does not hold stays as it is
        }
    }
}
