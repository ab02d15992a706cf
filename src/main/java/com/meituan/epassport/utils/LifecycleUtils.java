/*
 * Reports whether an Activity can no longer be used for UI work.
 */
package com.meituan.epassport.utils;

import android.app.Activity;
import android.os.Build;

import com.meituan.android.paladin.b;

/**
 * Description: Lifecycle相关工具类.
 **/
public class LifecycleUtils {
    static {
        b.a("372a08b52ac6acbd19d182f6c82e1207");
    }

    /**
     * 判断Activity是否已经手动退出
     *
     * @return true: 表示Activity被手动销毁, 否则false
     */
    public static boolean isActivityFinish(Activity activity) {
        // A null activity counts as finished. isDestroyed is checked only on API 17 and above;
        // otherwise only isFinishing decides.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && null != activity && activity.isDestroyed()) || null == activity || activity.isFinishing();
    }
}
