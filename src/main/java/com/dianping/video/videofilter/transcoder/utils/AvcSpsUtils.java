/*
 * Reads the first byte of an SPS buffer by absolute index, leaving its position unchanged.
 */
package com.dianping.video.videofilter.transcoder.utils;

import com.meituan.android.paladin.b;

import java.nio.ByteBuffer;

public class AvcSpsUtils {
    static {
        b.a("88c3343dfe02aa656afc6791619f031b");
    }
    //仅有SPS，无PPS
    public static byte getProfileIdc(ByteBuffer sps) {
        return sps.get(0);
    }
}
