/*
 * Supplies this app's settings to the push library through PushEnvironment: identity strings,
 * notification icons, title, colour and URL. Each getter either returns a fixed value or asks a
 * device or network helper at the time it is called.
 */
package com.dianping.push;

import android.content.Context;

import com.dianping.app.DeviceInfo;
import com.dianping.base.push.pushservice.PushEnvironment;
import com.dianping.dppos.R;
import com.dianping.util.network.WifiManagerProvider;

public class PushServiceConfig extends PushEnvironment{

    private Context context;

    static {
        com.meituan.android.paladin.b.a("da5d4f412186748e4960133ea3fd7f5c");
    }

    public PushServiceConfig(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnvironmentSupported() {
        // Support follows whether the build is debuggable, so a non-debuggable build reports this
        // environment as unsupported.
        return DeviceInfo.isDebuggable();
    }

    @Override
    public String getAppId() {
        return com.dianping.util.DeviceInfo.getUnionId();
    }

    @Override
    public String getAppSecret() {
        return WifiManagerProvider.getNetworkInfo();
    }

    @Override
    public int getNotificationIcon() {
        return com.meituan.android.paladin.b.a(R.drawable.icon_dialog);
    }

    @Override
    public int getNotificationSmallIcon() {
        return com.meituan.android.paladin.b.a(R.drawable.icon_dialog);
    }

    @Override
    public int getNotificationWhiteIcon() {
        return com.meituan.android.paladin.b.a(R.drawable.icon_dialog);
    }

    @Override
    public String getNotificationTitle() {
        // This fixed notification title is the same for every install.
        return "商户助手";
    }

    @Override
    public String getNotificationUrl() {
        return "dpmer://home";
    }

    @Override
    public int getNotificationIconBgColor() {
        // Returns the color resource id itself, not a resolved color value.
        return R.color.light_red;
    }

}
