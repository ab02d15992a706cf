/*
 * Declares a callback that receives a thread and its error message.
 */
package com.dianping.core;

public interface Reporter {
	public void report(Thread thread, String errorMsg);
}
