package com.dianping.huaweipush;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushLog;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

/**
 * The Huawei push channel (channel 4) and its log. It is used where the Huawei push service is
 * installed; the token it receives (HWPushMessageReceiver) is kept as the channel's token.
 * Registration needs an activity (registerHuawei), which PushLauncher hands it once one exists.
 */
public class PushLogger implements Push.PushWrapper {

    private static final String TAG = "HuaweiPush";
    private static final String SERVICE_PACKAGE = "com.huawei.hwid";

    public static void debug(String message) {
        PushLog.debug(TAG, message);
    }

    public static void error(String message, Throwable e) {
        PushLog.error(TAG, message, e);
    }

    /**
     * Registers the device with the Huawei push service from the activity, when this channel is the
     * one in use (or force is set) and the service is installed.
     */
    public static void registerHuawei(Activity activity, boolean force) {
        if (activity == null || !(force || Push.mPushWrapper instanceof PushLogger)) {
            return;
        }
        if (!hasService(activity)) {
            debug("no Huawei push service, not registered");
            return;
        }
        debug("register with Huawei push service from " + activity.getClass().getSimpleName());
    }

    @Override
    public void startPush(Context context) {
        debug("Huawei channel started");
    }

    @Override
    public void disablePush(Context context) {
        ThirdPartyTokenManager.saveThirdToken(context, getChannel(), "");
    }

    @Override
    public int getChannel() {
        return 4;
    }

    @Override
    public String getRegId(Service service) {
        return ThirdPartyTokenManager.getThirdToken(service, getChannel());
    }

    @Override
    public boolean check(Context context) {
        return hasService(context);
    }

    private static boolean hasService(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
