/*
 * Declares native bank-card blur-detection and recognition calls, backed by the BankCard library,
 * which loads when the class is first initialized.
 */
package com.meituan.android.indentifycard;

public class BankCard {
	public boolean mReady = false;
	
	public native boolean CreateInstance(String path);
	
	public native boolean BlurDetect(int width, int height, int[] dataBuf, int threshold);
	public native int RecognizeCard(int width, int height, int[] dataBuf, char[] cardString, int[] stringLen);
	public native void Release();
	
	static {
		System.loadLibrary("BankCard");
	}
}
