package com.dianping.base.push.pushservice;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * How the app sets up the push service: register hands it the app's environment, name and id
 * and gives the device its push token (kept until the environment changes); addChannel offers a
 * vendor channel and init starts the first one the device supports. The push token is handed to
 * modules that register it with their own servers.
 */
public class PushConfig {

    private static final List<Push.PushWrapper> channels = new ArrayList<>();

    /**
     * What the app's in-app push views show where a message does not say: the environment's
     * notification title, link and icon.
     */
    public static final Defaults defaults = new Defaults();

    public static class Defaults {
        public String getDefaultTitle() {
            return Push.environment == null ? "" : Push.environment.getNotificationTitle();
        }

        public String getDefaultUrl() {
            return Push.environment == null ? "" : Push.environment.getNotificationUrl();
        }

        public int getDefaultLogo() {
            return Push.environment == null ? 0 : Push.environment.getNotificationIcon();
        }
    }

    public interface PushListener {
        void onTokenChanged(String token);
    }

    public static synchronized void register(Context context, PushEnvironment environment, String appName, int appId) {
        Push.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Push.environment = environment;
        Push.appid = appName;
        Push.monitor = new PushMonitorService(Push.appContext, appId);
        issueToken(Push.appContext);
    }

    /** Switches the push service between its beta and product environments (a new token follows a switch). */
    public static synchronized void setBetaEnabled(Context context, boolean beta) {
        if (Push.environment == null || !Push.environment.isEnvironmentSupported()) {
            return;
        }
        Push.environment.switchEnvironment(context, beta);
        issueToken(context);
    }

    public static synchronized void addChannel(Push.PushWrapper channel) {
        if (channel != null && !channels.contains(channel)) {
            channels.add(channel);
        }
    }

    /** Starts the first vendor channel the device supports; with none, the app's own channel alone runs. */
    public static synchronized void init(Context context) {
        for (Push.PushWrapper channel : channels) {
            if (channel.check(context)) {
                Push.mPushWrapper = channel;
                channel.startPush(context);
                PushLog.info("dppush", "vendor channel " + channel.getChannel() + " started");
                return;
            }
        }
    }

    /** Starts push (the channel running, else the first one the device supports); reason is logged. */
    public static synchronized void startPush(Context context, String reason) {
        PushLog.info("dppush", "start push: " + reason);
        if (Push.mPushWrapper != null) {
            Push.mPushWrapper.startPush(context);
        } else {
            init(context);
        }
    }

    /** Stops the running vendor channel, if any. */
    public static synchronized void stopPush(Context context) {
        if (Push.mPushWrapper != null) {
            Push.mPushWrapper.disablePush(context);
        }
    }

    /** The push token the push service holds for this device ("" before it has one). */
    public static String getPushToken(Context context) {
        return Push.getToken(context);
    }

    public static void getPushToken(Context context, PushListener listener) {
        String token = Push.getToken(context);
        if (listener != null && token != null && token.length() > 0) {
            listener.onTokenChanged(token);
        }
    }

    private static void issueToken(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        if (TextUtils.isEmpty(store.getString("pushToken", ""))) {
            store.putString("pushToken", UUID.randomUUID().toString().replace("-", ""));
        }
    }
}
