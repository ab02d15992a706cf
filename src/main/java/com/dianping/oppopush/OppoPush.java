/*
 * Plugs a push SDK into Push.PushWrapper: startPush enables OPPOPushService and, once per process,
 * hands the stored key, secret and an OPPOPushCallback to the SDK, while getRegId reads the token
 * ThirdPartyTokenManager keeps under this wrapper's channel. The start flag is static and shared
 * by every instance, so only the first successful start passes credentials.
 * requestNotificationPermission works through Push.mPushWrapper and Push.appContext, so those must
 * be set before it is called.
 */
package com.dianping.oppopush;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushLog;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.dianping.base.push.pushservice.log.NetWorkLog;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.heytap.mcssdk.a_2;
import com.meituan.android.paladin.b;

public class OppoPush implements Push.PushWrapper {
    private static final String TAG = "OppoPush";
    private String oppopushAppKey;
    private String oppopushSecret;
    /**
     * Set only after the SDK call returns without an exception, so a failed attempt is retried on
     * the next startPush.
     */
    private static boolean hasStartPush;

    static {
        b.a("25709575afac32821ea592937c0f987e");
    }

    public OppoPush(String key, String secret) {
        oppopushAppKey = key;
        oppopushSecret = secret;
    }

    @Override
    public void startPush(Context ctx) {
        PushUtils.enableService(ctx, OPPOPushService.class);
        if (!hasStartPush) {
            try {
                a_2.a().a(ctx.getApplicationContext(), oppopushAppKey, oppopushSecret,
                        new OPPOPushCallback(ctx));
                hasStartPush = true;
            } catch (Exception e) {
                loge("register", e);
            }
        }
    }

    @Override
    public void disablePush(Context ctx) {
        PushUtils.disableService(ctx, OPPOPushService.class);
    }

    @Override
    public String getRegId(Service services) {
        // When push has started but no token is stored, an extra SDK call is made before reading
        // the token again; the result can still be empty.
        if (hasStartPush && TextUtils.isEmpty(ThirdPartyTokenManager.getThirdToken(services, getChannel()))) {
            a_2.a().e();
        }
        return ThirdPartyTokenManager.getThirdToken(services, getChannel());
    }

    @Override
    public boolean check(Context ctx) {
        // Devices below Android N are always reported as unsupported, before the SDK is consulted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        return a_2.c(ctx);
    }


    @Override
    public int getChannel() {
        // This number is the key for the token lookups in getRegId.
        return 8;
    }


    static void log(String content) {
        PushLog.info(TAG, content);
        NetWorkLog.w(content);
    }

    static void loge(String content, Throwable e) {
        PushLog.error(TAG, content, e);
    }

    /**
     * 强制开启oppo通知引导
     * 仅在当前推送为oppo且通知被关闭时执行
     */
    public static void requestNotificationPermission() {
        if (Push.mPushWrapper instanceof OppoPush) {
            // A missing app context counts as notifications disabled, so the guide still runs.
            boolean isNeedOpenGuide = !(Push.appContext != null
                    && NotificationManagerCompat.from(Push.appContext).areNotificationsEnabled());
            if (isNeedOpenGuide) {
                // Starts push first if it has not started, so the SDK call below always follows a
                // start attempt; a failed start is logged and the guide call still runs.
                if (!hasStartPush) {
                    Push.mPushWrapper.startPush(Push.appContext);
                    log("force startOppo for requestNotificationPermission");
                }
                a_2.a().g();
                log("requestNotificationPermission done");
            } else {
                log("WARRING: requestNotificationPermission abort because NotificationsEnabled True");
            }
        } else {
            log("WARRING: requestNotificationPermission check not oppo");
        }
    }
}
