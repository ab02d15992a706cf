/*
 * Subscribes SharkPushManager to commands five seconds after synchronous startup.
 */
package com.dianping.init;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dianping.init.base.BaseInit;
import com.dianping.sharkpush.SharkPushManager;
import com.meituan.android.paladin.PaladinResources;

public class SharkPushInit extends BaseInit {
    static {
        PaladinResources.mark("c91e85208ff4dbf44d089f9fc15ab53a");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        // The Handler is bound explicitly to the main looper, so init may run on any thread and
        // the subscription still runs on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SharkPushManager.getInstance().subscribeCommands();
            }
        }, 5 * 1000);
    }

    @Override
    public String tag() {
        return "SharkPushInit";
    }
}
