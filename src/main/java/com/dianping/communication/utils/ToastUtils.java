/*
 * Shows toasts on the activity's UI thread. Below Android O it uses the platform Toast with
 * BellKit.context; from O on it uses CustomToast centered horizontally at the bottom with a 50 dp
 * bottom margin.
 */
package com.dianping.communication.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.dianping.parrot.kit.commons.BellKit;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.ui.widget.CustomToast;

public class ToastUtils {

    static {
        PaladinResources.record("1da63f17fe70dd207b3925a94d6aa747");
    }

    public static void showToast(final Activity activity, final String message) {
        showToastWithDuration(activity, message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(final Activity activity, final String message, final int duration) {
        // With a null activity no toast is shown.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Toast.makeText(BellKit.context, message, duration).show();
                    } else {
                        CustomToast rodinToast = new CustomToast(activity, message, duration).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                                .setMargins(0, 0, 0, CustomToast.dpToPx(activity, 50.0F));
                        rodinToast.show();
                    }
                }
            });
        }
    }

    public static void showLongToast(Activity activity, String message) {
        // Below Android O this is Toast.LENGTH_LONG; from O on, -1 is passed to CustomToast
        // instead.
        showToastWithDuration(activity, message, Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Toast.LENGTH_LONG : -1);
    }
}
