/*
 * Wraps a native card-recognition library; cardOcrSafety loads it, runs cardOcr and returns its
 * result, or 0 when loading or the native call throws.
 */
package com.meituan.android.indentifycard;

public class BankCardOcr {
    public int cardOcrSafety(int width, int height, int[] image, int[] ret_x, int[] ret_y, int[] ret_w) {
        // Loading is attempted on every call and any Throwable, including a missing library, is
        // swallowed.
        try {
            System.loadLibrary("CardOcr");
            return cardOcr(width, height, image, ret_x, ret_y, ret_w);
        } catch (Throwable e) {

        }
        return 0;
    }
    public native int cardOcr(int width, int height, int[] image, int[] ret_x, int[] ret_y, int[] ret_w);
    public native int cardOcrProb(int width, int height, int[] image, int[] ret_x, int[] ret_y, int[] ret_w, float[] ret_prob);
    public native boolean isFocus(int width, int height, int[] image, float threshold);
    public native boolean downSize(int width, int height, int[] bitmap, int dst_width, int dst_height, int[] dst_bitmap);
}
