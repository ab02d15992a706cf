/*
 * Asks AppOpsManager, through reflection on its checkOp(int, int, String) method, whether op code
 * 24 is allowed for this app, and reports true on releases before API 19, where AppOpsManager does
 * not exist.
 */
package com.dianping.screenrecord.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import com.meituan.android.paladin.b;

import java.lang.reflect.Method;

public class PermissionUtils {

	static {
		b.a("f0c2b47797b28d71cb708f8813961f94");
	}

	public static boolean checkFloatWindowPermissionBelow6(Context context) {
		return checkOp(context, 24);
	}

	@TargetApi(19)
	private static boolean checkOp(Context context, int op) {
		final int version = Build.VERSION.SDK_INT;
		if (version >= 19) {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class c = AppOpsManager.class;
				Method m = c.getDeclaredMethod("checkOp", int.class, int.class, String.class);
				int result = (Integer) m.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
				// Only MODE_ALLOWED counts; any other mode, or any reflection or cast failure
				// caught below, gives false.
				return result == AppOpsManager.MODE_ALLOWED ? true : false;
			} catch (Exception e) {
				return false;
			}
		} else {
			return true;
		}
	}
}
