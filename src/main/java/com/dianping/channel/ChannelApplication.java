/*
 * On each app start, after the base application setup, stores a build flavor string and four
 * feature flags, all true, in private preferences named after the package.
 */
package com.dianping.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.base.app.MerApplication;

/**
 * 渠道号代码
 */
public class ChannelApplication extends MerApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initChannel();
    }

    private void initChannel() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before onCreate returns.
        sp.edit().putString("buildFlavor", "common")
                .putBoolean("FEATURE_UPDATE", true)
                .putBoolean("FEATURE_LAUNCH", true)
                .putBoolean("FEATURE_REGISTER", true)
                .putBoolean("FEATURE_SMS_SHARE", true).commit();
    }
}
