/*
 * Abstract base that an app subclasses to supply push credentials, the notification endpoint and
 * notification look, plus a beta/product switch kept under "pushEnv" in the default preference
 * store.
 */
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
            // Writes only when the stored value differs, and a switch also blanks "pushToken" in
            // the same store; with nothing stored yet, either branch writes.
            String env = PreferenceStore.getInstance(context).getString("pushEnv", null);
            if (isBeta && !"beta".equals(env)) {
                PreferenceStore.getInstance(context).putString("pushEnv", "beta");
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
        // An unsupported subclass always reports product, whatever value is stored.
        if (!isEnvironmentSupported()) {
            return false;
        }
        String env = null;
        try {
            // A missing value defaults to "product"; if the store throws, env stays null and the
            // result is false.
            env = PreferenceStore.getInstance(context).getString("pushEnv", "product");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "beta".equals(env);
    }

    public abstract boolean isEnvironmentSupported();

    public PushNotification getPushHandler(Context context) {
        // Default is no handler; subclasses may override.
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
    public abstract String getNotificationUrl();

    /**
     * 获取PushChannel
     */
    public abstract String getNotificationTitle();

    public abstract int getNotificationIcon();

    public abstract int getNotificationSmallIcon();

    public abstract int getNotificationWhiteIcon();

    public abstract int getNotificationIconBgColor();

    /**
     * 是否开启调试模式
     */
    public boolean isDebugMode() {
        return false;
    }

    public RecordConfig getRecordConfig() {
        return null;
    }
}
