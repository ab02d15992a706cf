/*
 * Shows short text messages, using either the system Toast or ToastBuilder. Before Android O,
 * every path uses the system Toast on BellKit.context. From O on, View and Activity callers get a
 * ToastBuilder tied to them. Context callers take the Activity path when they can, and otherwise
 * fall back to the system Toast.
 */
package com.dianping.communication.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dianping.parrot.kit.commons.BellKit;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.ui.widget.ToastBuilder;

public class ParrotShowToastUtil {

    static {
        b.a("1da63f17fe70dd207b3925a94d6aa747");
    }

    public static void showToast(View view, String s) {
        showToast(view, s, Toast.LENGTH_SHORT);
    }

    /**
     * Below Android O, view is ignored and the system Toast is shown on the app-wide BellKit
     * context. From O on, view is handed to ToastBuilder.
     */
    public static void showToast(View view, String s, int duration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Toast.makeText(BellKit.context, s, duration).show();
            return;
        }
        ToastBuilder mToast = new ToastBuilder(view, s, duration);
        mToast.show();

    }

    /**
     * Resolves to the Activity overload, so the toast is posted to the UI thread instead of being
     * shown on the caller's thread.
     */
    public static void showToast(Activity view, String s) {
        showToast(view, s, Toast.LENGTH_SHORT);
    }

    /**
     * Passes -1 as the duration instead of a Toast constant. Below O the value reaches
     * Toast.makeText, and from O on it reaches ToastBuilder.
     */
    public static void showShortToast(View view, String s) {
        showToast(view, s, -1);
    }

    public static void showToast(Context context, String s) {
        // A non-Activity context always gets the system Toast on BellKit.context, whatever the
        // Android version.
        if (context instanceof Activity) {
            showToast((Activity) context, s, Toast.LENGTH_SHORT);
        } else {
            Toast.makeText(BellKit.context, s, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String s, int duration) {
        if (context instanceof Activity) {
            showToast((Activity) context, s, duration);
        } else {
            Toast.makeText(BellKit.context, s, duration).show();
        }
    }

    public static void showToast(final Activity activity, final String s, final int duration) {
        // A null activity drops the message with no fallback toast.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(BellKit.context, s, duration).show();
                    return;
                }
                ToastBuilder mToast = new ToastBuilder(activity, s, duration);
                // Places the toast at the bottom centre, raised 50dp converted to pixels for this
                // activity.
                mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM).setMargins(0, 0, 0, ToastBuilder.dp2px(activity, 50f)).show();
            }
        });
    }

    public static void showShortToast(Activity activity, String s) {
        showToast(activity, s, -1);
    }

}
