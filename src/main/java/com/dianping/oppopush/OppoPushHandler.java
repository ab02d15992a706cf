/*
 * Push channel of type 8 for PushConfig. register enables OPPOPushService and calls a_2.a().a with
 * the app id and key until one call succeeds, tracked by a static flag shared by all instances;
 * unregister only disables the service. getToken may make one more SDK call when no token is
 * stored yet, and isSupported needs API level 24 plus the a_2.c check.
 */
package com.dianping.oppopush;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.base.push.pushservice.PushLog;
import com.dianping.base.push.pushservice.SkipClickListeners;
import com.dianping.base.push.pushservice.log.LogReporter;
import com.dianping.base.push.pushservice.util.ComponentUtils;
import com.heytap.mcssdk.a_2;
import com.meituan.android.paladin.PaladinResources;

/**
 * OPPO 推送集成
 */

public class OppoPushHandler implements PushConfig.PushChannel {

    static {
        PaladinResources.register("25709575afac32821ea592937c0f987e");
    }

    /**
     * oppo push app Id
     * appkey
     */
    private String appId;
    private String appKey;

    /**
     * 标志位
     */
    private static boolean registered = false;

    /**
     * 初始化数据
     *
     * @param appId
     * @param appKey
     */
    public OppoPushHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public int getChannelType() {
        return 8;
    }

    @Override
    public void register(Context context) {
        // The component is enabled on every call, even when the SDK call is skipped because
        // registered is already true.
        ComponentUtils.enableComponent(context, OPPOPushService.class);

        if (!registered) {
            try {
                final Context appContext = context.getApplicationContext();
                final AnimationConverter animationConverter = new AnimationConverter(context);

                a_2.a().a(appContext, appId, appKey, animationConverter);
                // Set only after the call returns, so a call that throws leaves the flag false and
                // the next register tries again.
                registered = true;
            } catch (Exception exception) {
                logError("register", exception);
            }
        }
    }

    @Override
    public void unregister(Context context) {
        // registered is not reset, so a later register re-enables the service but skips the SDK
        // call.
        ComponentUtils.disableComponent(context, OPPOPushService.class);
    }

    @Override
    public String getToken(Service activityOrService) {
        String skipUrl = SkipClickListeners.getToken(activityOrService, getChannelType());

        // With registration done but no stored token, a_2.a().e() runs; the token is then read
        // again and that second read is returned, which may still be empty.
        if (registered && TextUtils.isEmpty(skipUrl)) {
            a_2.a().e();
        }

        return SkipClickListeners.getToken(activityOrService, getChannelType());
    }

    @Override
    public boolean isSupported(Context context) {
        // Below API level 24 the channel is unsupported without asking the SDK.
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        return a_2.c(context);
    }

    static void logInfo(String info) {
        PushLog.info("OppoPush", info);
        LogReporter.report(info);
    }

    /**
     * Unlike logInfo, errors go only to PushLog and are not sent to LogReporter.
     */
    static void logError(String msg, Throwable throwable) {
        PushLog.error("OppoPush", msg, throwable);
    }
}
