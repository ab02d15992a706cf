package com.meituan.android.common.mtguard;

/**
 * The device security guard's entry: request signing and the device identification header. The
 * guard's native library is not part of this app's sources, so a request goes out unsigned (its
 * URL as given) and the device sends no identification.
 */
public class MTGuard {

    /** The guard's Java side for this app, made by init. */
    private static com.meituan.android.common.mtguard.wtscore.adapter.MTGAdapter sAdapter;

    /** The device fingerprint id the guard last fetched, or null. */
    public static volatile String DfpId;

    /** Set once the guard found it may not schedule its background work in this process. */
    public static final java.util.concurrent.atomic.AtomicBoolean isDaemon = new java.util.concurrent.atomic.AtomicBoolean(false);

    /** Whether init started the guard; without its native library it never does. */
    public static boolean initSuccess;

    /** Whether init loaded the guard's native library (by the system loader, else by SoLoader). */
    public static boolean isLoaded;

    /**
     * Starts the guard with the app's key and the names of its two security files: first it loads
     * the guard's native library. Starting the guard itself is that library's work, which is not
     * part of this app's sources, so the guard never starts here. Then it makes the guard's Java
     * side (its adapter) for the app, which checks the key and starts the library if it loaded.
     */
    public static void init(android.content.Context context, String appKey, String secureFile, String pictureFile) {
        if (!isLoaded) {
            isLoaded = com.meituan.android.common.utils.mtguard.MtguardUtils.loadLibSystem()
                    || com.meituan.android.common.utils.mtguard.MtguardUtils.loadLibSoLoader();
        }
        com.meituan.android.common.mtguard.wtscore.adapter.MTGAdapter adapter =
                new com.meituan.android.common.mtguard.wtscore.adapter.MTGAdapterImpl(context,
                        MTGConfigs.getMtgVN(), appKey, pictureFile, secureFile);
        sAdapter = adapter;
        adapter.onInit();
    }

    /** The guard's Java side, or null before init. */
    public static com.meituan.android.common.mtguard.wtscore.adapter.MTGAdapter getAdapter() {
        return sAdapter;
    }

    /** Whether the guard's work may go on: the same check as selfExceptionCheck. */
    public static boolean verify() {
        return selfExceptionCheck();
    }

    /** The signature headers of a request (the guard's native work): null while it is not started. */
    public static java.util.Map<String, String> requestSignatureForBabelV4(String method, String url, String userAgent,
                                                                         String contentEncoding, String contentType, byte[] body) {
        return initSuccess && sAdapter != null
                ? sAdapter.sig4babel(method, url, userAgent, contentEncoding, contentType, body) : null;
    }

    /** A web page's request URL with the guard's signature: here the URL unchanged. */
    public static String requestSignatureForWebView(String method, String url, String userAgent,
                                                    String contentEncoding, String contentType, byte[] body) {
        return url;
    }

    /** A web page's request's signature headers: null while the guard is not started. */
    public static java.util.Map<String, String> requestSignatureForWebViewV4(String method, String url, String userAgent,
                                                                           String contentEncoding, String contentType, byte[] body) {
        return initSuccess && sAdapter != null
                ? sAdapter.sig4webview(method, url, userAgent, contentEncoding, contentType, body) : null;
    }

    /** Whether an accessibility service is on (one could drive the app in place of a person). */
    public static boolean isAccessibilityEnable() {
        return sAdapter != null && sAdapter.accStatus();
    }

    /** How many taps UI automation made, as the guard's native watch counted them: 0 while it is not started. */
    public static int uiAutomatorClickCount() {
        return initSuccess && sAdapter != null ? sAdapter.uiAutomatorCount() : 0;
    }

    /** Whether the app's HTTP traffic goes through a proxy (a proxy host and port are set). */
    public static boolean isProxy() {
        return "1".equals(com.meituan.android.common.dfingerprint.collection.workers.EnvInfoWorker.isProxy());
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

    /** The guard's cipher (in its native library): with the guard not started, no bytes (null). */
    public static byte[] encryptAES(byte[] data, byte[] key, String algorithm) {
        return null;
    }

    /** The reverse of encryptAES, likewise in the native library: null here. */
    public static byte[] decryptAES(byte[] data, byte[] key, String algorithm) {
        return null;
    }

    /** Whether the guard may be used: only once init started it. */
    public static boolean selfExceptionCheck() {
        return initSuccess;
    }

    /** Whether the device is rooted: an su binary the owner may run in /system/bin or /system/xbin. */
    public static boolean isRoot() {
        return new com.meituan.metrics.sys.DeviceInfo().isRooted();
    }

    /** Whether the guard found a malicious package: its scan is in the native library, so never here. */
    public static boolean hasMalware() {
        return false;
    }

    /** Whether the app runs in an emulator, as the build says of itself. */
    public static boolean isEmu() {
        String fingerprint = android.os.Build.FINGERPRINT == null ? "" : android.os.Build.FINGERPRINT;
        String model = android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for");
    }
}
