package com.dianping.sharkpush;

/**
 * The push service's helpers under the names SharkPushService and SharkPushTunnel call them by;
 * the work is SharkPushUtils'.
 */
class PushUtils {

    static void log(String tag, String message) {
        SharkPushUtils.logMessage(tag, message);
    }

    static void logcat(String command, int code, int responseTime) {
        SharkPushUtils.reportResult(command, code, responseTime);
    }

    static void logcat(String command, int code, String extra, int responseTime) {
        SharkPushUtils.reportResultWithExtra(command, code, extra, responseTime);
    }

    static int generateRequestId() {
        return SharkPushUtils.nextId();
    }

    static int hash16(String value) {
        return SharkPushUtils.hashString(value);
    }

    static char bytes2char(byte[] b) {
        return SharkPushUtils.bytesToChar(b);
    }

    static int bytes2int(byte[] b) {
        return SharkPushUtils.bytesToInt(b);
    }

    static long bytes2long(byte[] b) {
        return SharkPushUtils.bytesToLong(b);
    }

    static byte[] long2bytes(long v) {
        return SharkPushUtils.longToBytes(v);
    }
}
