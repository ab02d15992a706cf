package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.proto.constant.IMMsgType;

import java.util.Arrays;

/**
 * The message types the chat screen shows: the basic ones every chat has, the default (all
 * built-in) ones, and set arithmetic on type lists.
 */
public class MsgTypeUtils {

    public static int[] getBasicSupportTypes() {
        return new int[]{IMMsgType.IM_MSG_TYPE_TEXT, IMMsgType.IM_MSG_TYPE_AUDIO,
                IMMsgType.IM_MSG_TYPE_IMAGE, IMMsgType.IM_MSG_TYPE_EMOTION};
    }

    public static int[] getDefaultSupportTypes() {
        int[] types = new int[IMMsgType.IM_MSG_TYPE_CUSTOM];
        for (int i = 0; i < types.length; i++) {
            types[i] = i + 1;
        }
        return types;
    }

    /** The types of {@code others} that {@code base} lacks, each once, in their order. */
    public static int[] difference(int[] base, int[] others) {
        int[] result = new int[others.length];
        int n = 0;
        for (int type : others) {
            boolean known = false;
            for (int b : base) {
                known |= b == type;
            }
            for (int i = 0; i < n; i++) {
                known |= result[i] == type;
            }
            if (!known) {
                result[n++] = type;
            }
        }
        return Arrays.copyOf(result, n);
    }
}
