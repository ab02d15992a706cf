/*
 * Initialises the download library. init stores the application context in a static field that
 * task classes read, so it must run before any task is built, and it sets the library's debug
 * flag.
 */
package com.dianping.mega.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dianping.starman.Starman;
import com.dianping.starman.StarmanConfig;

public class Mega {

	public static Context appContext;
	static {
		com.meituan.android.paladin.b.a("702c7bdb6967136ca369dc7fded241ec");
	}

	public static void init(@NonNull Context context){
		init(context, false);
	}
	
	public static void init(Context context, boolean debug){
		appContext = context.getApplicationContext();
		Starman.init(context.getApplicationContext());
		StarmanConfig.setDebugEnabled(debug);
	}
}
