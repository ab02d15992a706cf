/*
 * Keeps one process-wide boolean flag in memory and mirrors it to a private SharedPreferences file
 * under the key is_rc_status. Both methods fetch the Context from ClientManager lazily when none
 * is stored yet. The getter reads the saved value only once, on its first call that finds a
 * Context, and returns the in-memory copy after that.
 */
package com.dianping.babel;

import android.content.Context;

import com.dianping.babel.client.ClientManager;
import com.meituan.android.paladin.b;

public class YDEnvironment {
	static {
		b.a("90ea1cbf67a1184222686acaddf55d9c");
	}
	private static Context context;

	private static boolean isFirstStatus = true;
	private static boolean YONGDAO= false;
	private static String YONGDDAO_SP = "com.dianping.yongdao.sp";

	public static void setYongdao(boolean isYongdao) {
		if (context == null) {
			context = ClientManager.getInstance().getContext();
		}
		if(context != null){
			context.getSharedPreferences(YONGDDAO_SP, Context.MODE_PRIVATE).edit().putBoolean("is_rc_status", isYongdao).apply();
		}
		YONGDAO = isYongdao;
	}

	public static boolean yongdao() {
		if (context == null) {
			context = ClientManager.getInstance().getContext();
		}
		if (context != null && isFirstStatus) {
			YONGDAO = context.getSharedPreferences(YONGDDAO_SP, Context.MODE_PRIVATE).getBoolean("is_rc_status", false);
			isFirstStatus = false;
		}
		return YONGDAO;
	}
}
