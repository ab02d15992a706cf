/*
 * Declares native methods that read and build secure protocol byte data, and loads the dpencrypt
 * library once when the class initializes.
 */
package dianping.com.idleshark.encrypt.protocol;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

public class SecureProtocolHelper {

    public static native int getSecureProtocolByDatas(byte[] read, SecureProtocolData out);
    public static native byte[] getWriteByteDatas(byte version, byte[] data, byte[] unimonitor, boolean isCompressed, byte[] token, byte[] deviceid);
    /**
     * When false, calling either native method throws UnsatisfiedLinkError, so callers should
     * check this flag first.
     */
    public static boolean libraryLoaded;

    static {
        // Catching the failure keeps class initialization from failing when the library is absent.
        try {
            System.loadLibrary("dpencrypt");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError | Exception e) {
            libraryLoaded = false;
        }
    }
}
