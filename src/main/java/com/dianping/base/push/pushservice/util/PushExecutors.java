/*
 * Holds a single Executor created once when the class loads, named "dppush" and shared by all
 * callers. The class itself cannot be instantiated.
 */
package com.dianping.base.push.pushservice.util;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.Executor;

public class PushExecutors {
    private static final Executor executor;

	static {
		com.meituan.android.paladin.b.a("4728081e56825484087a662a46b16666");
		executor = Jarvis.b("dppush");
	}
	
	private PushExecutors() {
	}
	
	public static Executor getExecutor() {
		return executor;
	}
}
