package com.dianping.xiaomipush;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

/**
 * Stands in for the Xiaomi push channel (its SDK and the app's wrapper of it; channel 2). The
 * channel is usable only where Xiaomi's push service is installed, which it is not here; its
 * token is the one kept for the channel.
 */
public class XiaomiPushChannel implements Push.PushWrapper {

    private final String appId;
    private final String appKey;

    public XiaomiPushChannel(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void startPush(Context context) {
    }

    @Override
    public void disablePush(Context context) {
    }

    @Override
    public int getChannel() {
        return 2;
    }

    @Override
    public String getRegId(Service service) {
        return ThirdPartyTokenManager.getThirdToken(service, getChannel());
    }

    @Override
    public boolean check(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
