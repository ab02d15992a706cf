/*
 * Declares native card-rectification and gradient routines from the RectifyCard library, loaded at
 * class initialization.
 */
package com.meituan.android.indentifycard;

public class RectifyCard {
	public boolean mX0 = false;
	public boolean mX1 = false;
	public boolean mY0 = false;
	public boolean mY1 = false;
	public int nGradThres;
	public int mWidth = 600;
	public int mHeight = 375;
	/**
	 * Sized once from the initial 600 by 375 dimensions, which is 225000 ints; later changes to
	 * mWidth or mHeight do not resize it.
	 */
	public int mData[] = new int[mWidth * mHeight];
	
	public native boolean RectifyCard(int width, int height, byte[] dataBuf, boolean downSample);
	public native int CalGrad(int width, int height, int[] dataBuf);
	public native int CalGradYUV(int width, int height, byte[] dataBuf);
	
	static {
		System.loadLibrary("RectifyCard");
	}
}
