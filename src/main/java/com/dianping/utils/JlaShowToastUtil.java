/*
 * Shows toast messages, using the platform Toast below Android O and ToastBuilder from O on. The
 * View, Context and Activity overloads lead into two workers. The View worker shows the toast
 * directly on the calling thread. The Activity worker posts to the activity's UI thread and places
 * ToastBuilder toasts at the bottom center, 50 dp up.
 */
package com.dianping.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dianping.app.DPApplication;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.ui.widget.ToastBuilder;

public class JlaShowToastUtil {
	static {
		b.a("7d80596c170f010de1eb5d2171e2abcb");
	}

	public static void showToast(View view, String message) {
		showToast(view, message, Toast.LENGTH_SHORT);
	}

	public static void showToast(View view, String message, int type) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			Toast.makeText(DPApplication.instance(), message, type).show();
		} else {
			new ToastBuilder(view, message, type).show();
		}
	}

	public static void showToast(Activity activity, String message) {
		showToast(activity, message, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(View view, String message) {
		// The -1 type is passed unchanged to whichever of Toast or ToastBuilder gets chosen.
		showToast(view, message, -1);
	}

	public static void showToast(Context context, String message) {
		// Activity contexts take the UI-thread path. Any other context shows through the
		// application context on the calling thread.
		if (context instanceof Activity) {
			showToast((Activity) context, message, Toast.LENGTH_SHORT);
		} else {
			Toast.makeText(DPApplication.instance(), message, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, String message, int type) {
		if (context instanceof Activity) {
			showToast((Activity) context, message, type);
		} else {
			Toast.makeText(DPApplication.instance(), message, type).show();
		}
	}

	public static void showToast(final Activity activity, final String msg, final int type) {
		// A null activity shows nothing at all, not even a toast on the application context.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						Toast.makeText(DPApplication.instance(), msg, type).show();
					} else {
						new ToastBuilder(activity, msg, type)
							.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
							.setMargins(0, 0, 0, ToastBuilder.dp2px(activity, 50.0F))
							.show();
					}
				}
			});
		}
	}

	public static void showShortToast(Activity activity, String message) {
		showToast(activity, message, -1);
	}
}
