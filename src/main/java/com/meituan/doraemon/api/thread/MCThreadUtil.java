/*
 * Static shortcuts that route Runnables either to the UI thread through UIThreadUtil or to
 * MCExecutor's shared pools and thread factory. execute spreads work over the concurrent pool,
 * while serialExecute runs tasks one after another in submission order.
 */
package com.meituan.doraemon.api.thread;

import android.support.annotation.NonNull;

import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.paladin.b;

/**
 * 多线程辅助类
 *
 */
public class MCThreadUtil {

	static {
		b.a("d98144d8be8d6f02fb10089a87453f98");
	}

	/**
	 * 当前是否在主线程
     */
	public static boolean isOnUiThread() {
		return UIThreadUtil.isOnUiThread();
	}

	/**
	 * 添加到主线程运行
     */
	public static void executeOnUiThread(final Runnable action) {
		UIThreadUtil.runOnUiThread(action);
	}

	/**
	 * 添加到主线程运行并延时
     */
	public static void executeOnUiThread(final Runnable action, long delay) {
		UIThreadUtil.runOnUiThreadAndDelay(action, delay);
	}

	/**
	 * 在UI 队列中取消指定的 Runnable
     */
	public static void cancelUiThreadRunnable(final Runnable action) {
		UIThreadUtil.removeRunnable(action);
	}

	/**
	 * 放到线程池中并发执行
     */
	public static void execute(final Runnable runnable) {
		// Null is ignored here, whereas ThreadPoolExecutor.execute would throw
		// NullPointerException.
		if (runnable == null) {
			return;
		}

		MCExecutor.THREAD_POOL_EXECUTOR.execute(runnable);
	}

	/**
	 * 放到线程池中串行执行
     */
	public static void serialExecute(final Runnable runnable) {
		if (runnable == null) {
			return;
		}

		MCExecutor.SERIAL_EXECUTOR.execute(runnable);
	}

	/**
	 * 新建一个线程
     */
	public static Thread newThread(@NonNull Runnable runnable) {
		// The thread is created but not started; the caller must call start().
		return MCExecutor.sThreadFactory.newThread(runnable);
	}
}
