/*
 * Holds process-wide audio settings: isBigEnding is set once in the static block to whether the
 * native byte order is big-endian, and two storage paths start as null.
 */
package com.dianping.video.audio;

import com.meituan.android.paladin.b;

import java.nio.ByteOrder;

public class Variable {

    static{
        b.a("b6681f6c6d0da69fba3a83a89a2648d0");
        isBigEnding = false;
        if(ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
            isBigEnding = true;
        else
            isBigEnding = false;
    }

    public static boolean isBigEnding;

    public static String StorageDirectoryPath = null;
    public static String ErrorFilePath = null;

}
