/*
 * Binds two native methods from the dpencrypt library. The static initialiser loads it on class
 * load and records the outcome in libraryLoaded; catching Throwable covers UnsatisfiedLinkError,
 * which is an Error, not an Exception.
 */
package com.dianping.nvnetwork.tunnel.protocol;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

public class SecureProtocolHelper {
    public static native int getSecureProtocolByDatas(byte[] byArray, SecureProtocolData secureProtocolData);

    public static native byte[] getWriteByteDatas(byte by, byte[] byArray, byte[] byArray2, boolean bl, byte[] byArray3, byte[] byArray4);

    public static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("dpencrypt");
            libraryLoaded = true;
        } catch (final Throwable e) {
            libraryLoaded = false;
        }
    }

}
