package com.dianping.video.util;

/**
 * The PCM sample helpers the audio engines call when AudioManager.UseJni is set (the native build
 * of these helpers is not part of this app): the same arithmetic as CommonUtil's, writing into the
 * caller's buffer where the native forms do.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    public static short getShort(byte b1, byte b2, boolean bigEndian) {
        return CommonUtil.getShort(b1, b2, bigEndian);
    }

    public static void getBytes(short s, boolean bigEndian, byte[] out) {
        CommonUtil.getBytes(s, out, bigEndian);
    }

    public static void shorts2bytes(short[] s, int count, byte[] out, boolean bigEndian) {
        CommonUtil.shorts2bytes(s, count, out, bigEndian);
    }

    /** The mean of two samples (b1 b2 and b3 b4), written into out. */
    public static void averageShortByteArray(byte b1, byte b2, byte b3, byte b4, boolean bigEndian, byte[] out) {
        byte[] mean = CommonUtil.averageShortByteArray(b1, b2, b3, b4, bigEndian);
        out[0] = mean[0];
        out[1] = mean[1];
    }

    public static short weightShort(byte b1, byte b2, byte b3, byte b4, float w1, float w2, boolean bigEndian) {
        return CommonUtil.weightShort(b1, b2, b3, b4, w1, w2, bigEndian);
    }
}
