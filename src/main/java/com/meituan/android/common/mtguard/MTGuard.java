package com.meituan.android.common.mtguard;

/**
 * The device security guard's entry: request signing and the device identification header. The
 * guard's native library is not part of this app's sources, so a request goes out unsigned (its
 * URL as given) and the device sends no identification.
 */
public class MTGuard {

    /** Whether init started the guard; without its native library it never does. */
    public static boolean initSuccess;

    /**
     * Starts the guard with the app's key and the names of its two security files. Without the
     * guard's native library there is nothing to start.
     */
    public static void init(android.content.Context context, String appKey, String secureFile, String pictureFile) {
    }

    /**
     * The URL to send the request to, with the guard's signature: here the URL unchanged.
     */
    public static String requestSignatureForBabel(String method, String url, String userAgent,
                                                  String contentEncoding, String contentType, byte[] body) {
        return url;
    }

    /**
     * The device identification the guard computes, or null without one.
     */
    public static byte[] userIdentification() {
        return null;
    }

    /** Whether the guard may be used: only once init started it. */
    public static boolean selfExceptionCheck() {
        return initSuccess;
    }

    /** Whether the app runs in an emulator, as the build says of itself. */
    public static boolean isEmu() {
        String fingerprint = android.os.Build.FINGERPRINT == null ? "" : android.os.Build.FINGERPRINT;
        String model = android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for");
    }
}
