package com.dianping.printer;

/**
 * Receives the result of one print job from the task pool.
 */
public interface DPPosPrintCallback {

	public void onPrintFailed(String errorMsg);

	public void onPrintSuccess(String log);

}
