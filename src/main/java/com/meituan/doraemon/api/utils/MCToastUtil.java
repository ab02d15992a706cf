/*
 * Shows toasts for an Activity by scheduling the work through MCThreadUtil.executeOnUiThread.
 * Below API 26 it calls Toast.makeText; from API 26 on it calls the imported ToastUtil. Calls with
 * a null activity do nothing.
 */
package com.meituan.doraemon.api.utils;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.meituan.android.mrn.module.utils.ToastUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.thread.MCThreadUtil;

public class MCToastUtil {

    static {
        b.a("13b6c7c6487e3da6eac9f4f89a9a0e5e");
    }

    public static void showLongToast(final Activity activity, final String msg) {
        // Passes Toast.LENGTH_LONG below API 26 and 0 from API 26 on; in the latter case the value
        // goes to ToastUtil, which interprets it.
        showToast(activity, msg, Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Toast.LENGTH_LONG : 0);
    }

    public static void showShortToast(final Activity activity, final String msg) {
        // Passes -1 unchanged to whichever toast path runs for the device's API level.
        showToast(activity, msg, -1);
    }

    public static void showToast(final Activity activity, final String msg, final int duration) {
        if (null != activity) {
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The API check runs inside the Runnable, so it is made when the scheduled
                    // work executes.
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                        Toast.makeText(activity, msg, duration).show();
                    }else {
                        ToastUtil.show(activity, msg, duration);
                    }
                }
            });
        }
    }
}
