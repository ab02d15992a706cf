package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.base.push.pushservice.recorder.RecordConfig;

/**
 * 推送环境设置
 */
public abstract class PushEnvironment {
    /**
     * 设置推送环境
     */
    public void switchEnvironment(Context context, boolean isBeta) {
        try {
            // A missing value counts as a change, so the first call always clears the token.
            String env = PreferenceStore.getInstance(context).getString("pushEnv", null);
            if (isBeta && !"beta".equals(env)) {
                PreferenceStore.getInstance(context).putString("pushEnv", "beta");
                // The stored push token is cleared on every environment switch, so a token from
                // the other environment is not reused.
                PreferenceStore.getInstance(context).putString("pushToken", "");
            } else if (!isBeta && !"product".equals(env)) {
                PreferenceStore.getInstance(context).putString("pushEnv", "product");
                PreferenceStore.getInstance(context).putString("pushToken", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isBetaEnvironment(Context context) {
        // When switching is unsupported, the answer is always product, whatever is stored.
        if (!isEnvironmentSupported()) {
            return false;
        }
        String env = null;
        try {
            // A missing value defaults to product. An exception leaves env null, which also counts
            // as product.
            env = PreferenceStore.getInstance(context).getString("pushEnv", "product");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "beta".equals(env);
    }

    public abstract boolean isEnvironmentSupported();

    /**
     * Defaults to null, meaning no custom handler.
     */
    public PushNotification getPushHandler(Context context) {
        return null;
    }

    /**
     * 获取AppId
     */
    public abstract String getAppId();

    public abstract String getAppSecret();

    /**
     * 获取ServerUrl
     */
    public abstract String getServerUrl();

    /**
     * 获取PushChannel
     */
    public abstract String getChannel();

    public abstract int getConnectTimeout();

    public abstract int getRetryCount();

    public abstract int getMaxCacheSize();

    public abstract int getBatchSize();

    /**
     * 是否开启调试模式
     */
    public boolean isDebugMode() {
        return false;
    }

    /**
     * What the push notifications show when a message does not say: the app's icon (also as the
     * small and white icons, on no background colour), the app's name as title, and no link.
     */
    public int getNotificationIcon() {
        return Push.appContext == null ? 0 : Push.appContext.getApplicationInfo().icon;
    }

    public int getNotificationSmallIcon() {
        return getNotificationIcon();
    }

    public int getNotificationWhiteIcon() {
        return getNotificationIcon();
    }

    public int getNotificationIconBgColor() {
        return android.R.color.transparent;
    }

    public String getNotificationTitle() {
        return Push.appContext == null ? "" : String.valueOf(Push.appContext.getApplicationInfo().loadLabel(Push.appContext.getPackageManager()));
    }

    public String getNotificationUrl() {
        return "";
    }

    public RecordConfig getRecordConfig() {
        return null;
    }
}
