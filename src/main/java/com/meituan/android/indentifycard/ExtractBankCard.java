package com.meituan.android.indentifycard;

/**
 * Finds the bank card in a camera preview frame (NV21) and cuts it out at the OCR's size, through
 * the card OCR's native library, like BankCardOcr. The "Safety" calls load the library first and
 * answer "nothing found" (false, 0) when it is missing or the native call fails.
 */
public class ExtractBankCard {

    public boolean isClearSafety(byte[] data, int width, int height) {
        try {
            System.loadLibrary("CardOcr");
            return isClear(data, width, height);
        } catch (Throwable e) {
            return false;
        }
    }

    public int extractBankCardSafety(byte[] data, int width, int height, int[] card, int x, int y) {
        try {
            System.loadLibrary("CardOcr");
            return extractBankCard(data, width, height, card, x, y);
        } catch (Throwable e) {
            return 0;
        }
    }

    public boolean getLegalImageSafety(int width, int height, int[] image, int bottom) {
        try {
            System.loadLibrary("CardOcr");
            return getLegalImage(width, height, image, bottom);
        } catch (Throwable e) {
            return false;
        }
    }

    public native boolean isClear(byte[] data, int width, int height);
    public native int extractBankCard(byte[] data, int width, int height, int[] card, int x, int y);
    public native boolean getLegalImage(int width, int height, int[] image, int bottom);
}
