/*
 * Finds the lifecycle listener for a context in the ActivityLifecycleManager singleton. It does
 * this only when the context is an Activity; for any other context, such as an application
 * context, it returns null.
 */
package com.dianping.imagemanager.utils.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.meituan.android.paladin.PaladinRecorder;

public class ActivityLifecycleHelper {
    static {
        PaladinRecorder.record("8ee5be3bce4cfaa87fba058ec2d1d1ab");
    }

    public static LifecycleListener getLifecycleManager(Context context) {
        if (context instanceof Activity) {
            return ActivityLifecycleManager.getInstance().getLifecycleListener((Activity) context);
        }
        return null;
    }
}
