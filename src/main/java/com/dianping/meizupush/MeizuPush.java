/*
 * Plugs the Meizu push SDK into the Push.PushWrapper contract. startPush turns on the
 * MZPushReceiver and MZPushService components and registers with the stored app id and key, and
 * disablePush turns those components off again. check reports whether this wrapper applies by
 * asking ROMUtils whether the device is a Meizu ROM. getRegId reads the token stored under this
 * wrapper's channel through ThirdPartyTokenManager, and log and loge send messages to PushLog
 * under TAG.
 */
package com.dianping.meizupush;

import android.app.Service;
import android.content.Context;

import com.dianping.base.push.pushservice.PushLog;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.dianping.base.push.pushservice.util.ROMUtils;
import com.meituan.android.paladin.b;
import com.meizu.cloud.pushsdk.PushManager;

public class MeizuPush implements Push.PushWrapper {
    private static final String TAG = "MeizuPush";


    private String mzPushAppId;
    private String mzPushAppKey;

    static {
        b.a("794129178b60935cd2400bcd4c736bc8");
    }

    public MeizuPush(String mzPushAppId, String mzPushAppKey) {
        this.mzPushAppId = mzPushAppId;
        this.mzPushAppKey = mzPushAppKey;
    }

    @Override
    public void startPush(Context context) {
        // The receiver and service are enabled before register runs, so both are active by the
        // time registration is requested.
        PushUtils.enableReceiver(context, MZPushReceiver.class);
        PushUtils.enableService(context, MZPushService.class);
        PushManager.register(context, mzPushAppId, mzPushAppKey);

    }

    @Override
    public void disablePush(Context context) {
        PushUtils.disableService(context, MZPushService.class);
        PushUtils.disableReceiver(context, MZPushReceiver.class);
    }

    @Override
    public int getChannel() {
        // The same value is the key that getRegId passes to ThirdPartyTokenManager to find the
        // stored token.
        return 6;
    }


    @Override
    public String getRegId(Service context) {
        return ThirdPartyTokenManager.getThirdToken(context, getChannel());
    }

    @Override
    public boolean check(Context context) {

        return ROMUtils.isMeiZu();
    }


    /**
     * Static helpers that tag every message with TAG.
     */
    static void log(String msg) {
        PushLog.info(TAG, msg);
    }

    static void loge(String msg, Throwable th) {
        PushLog.error(TAG, msg, th);
    }


}
