/*
 * Static wrappers around android.util.Log that print only when a message's level is at least
 * logLevel. With the default of Integer.MAX_VALUE nothing prints, and setting logLevel to 4
 * (Log.INFO) prints info, warn and error but not debug.
 */
package com.dianping.base.push.pushservice;

import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

public class PushLog {
	/**
	 * Public, mutable and read on every call, so a change takes effect at once.
	 */
	public static int logLevel = Integer.MAX_VALUE; // DEBUG=3;INFO=4;WARN=5;ERROR=6
	private static String defaultTag = "dppush";

	static {
		PaladinResources.record("71fd960d20169a7710f521a9efa6ce8f");
	}

	public static void debug(String tag, String message) {
		if (Log.DEBUG >= logLevel) {
			Log.d(tag, message);
		}
	}

	public static void info(String tag, String message) {
		if (Log.INFO >= logLevel) {
			Log.i(tag, message);
		}
	}

	public static void warn(String tag, String message) {
		if (Log.WARN >= logLevel) {
			Log.w(tag, message);
		}
	}

	public static void error(String tag, String message) {
		if (Log.ERROR >= logLevel) {
			Log.e(tag, message);
		}
	}

	public static void error(String tag, String message, Throwable e) {
		if (Log.ERROR >= logLevel) {
			Log.e(tag, message, e);
		}
	}

	public static void errorWithDefaultTag(String message) {
		if (Log.ERROR >= logLevel) {
			Log.e(defaultTag, message);
		}
	}
}
