/*
 * Registers push configuration during synchronous startup and, in debuggable builds, picks the
 * beta push environment when the debug agent's storage asks for it. It then checks for a push
 * token update and hands off to PushLauncher after a delay.
 */
package com.dianping.init;

import android.app.Application;
import android.os.Handler;

import com.dianping.app.DeviceInfo;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.init.base.BaseInit;
import com.dianping.push.PushMessageHelper;
import com.dianping.push.PushServiceConfig;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.PaladinResources;

public class PushInit extends BaseInit {
    static {
        PaladinResources.mark("c6948651fca97baa320862abbf970d0a");
    }

    @Override
    public void init(Application application) {
        super.init(application);

        PushConfig.register(NovaApplication.instance(), new PushServiceConfig(
                NovaApplication.instance()), "merchantpush", 3);
        if (DeviceInfo.isDebuggable()) {
            // Reads debug_environment, which defaults to online, and enables beta only when the
            // value is exactly beta.
            String env = CIPStorageCenter.getStorage(NovaApplication.instance(),
                    "com.dianping.mapidebugagent", 2)
                    .getString("debug_environment", "online");
            PushConfig.setBetaEnabled(NovaApplication.instance(), "beta".equals(env));
        }
        PushMessageHelper.checkPushTokenUpdate();

        final Application localApp = application;
        // Handler() binds to the current thread's looper, so init must run on a looper thread.
        // PushLauncher then waits another 6 seconds, so the channels start about 9 seconds after
        // this.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PushLauncher.getInstance(localApp).scheduleLaunch();
            }
        }, 3 * 1000);
    }

    @Override
    public String tag() {
        return "PushInit";
    }
}
