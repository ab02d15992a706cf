package com.dianping.vivopush;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

/**
 * Stands in for the vivo push channel (its SDK and the app's wrapper of it; channel 9). The
 * channel is usable only where vivo's push service is installed, which it is not here; its token
 * is the one kept for the channel.
 */
public class VivoPushChannel implements Push.PushWrapper {

    @Override
    public void startPush(Context context) {
    }

    @Override
    public void disablePush(Context context) {
    }

    @Override
    public int getChannel() {
        return 9;
    }

    @Override
    public String getRegId(Service service) {
        return ThirdPartyTokenManager.getThirdToken(service, getChannel());
    }

    @Override
    public boolean check(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.vivo.pushservice", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
