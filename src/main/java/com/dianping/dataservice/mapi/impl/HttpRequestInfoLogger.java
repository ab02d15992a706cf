package com.dianping.dataservice.mapi.impl;

/**
 * Tells a text body (such as an HTML error page) from a binary one, for the error codes.
 */
class HttpRequestInfoLogger {

    /** True when the body is non-empty and its first bytes are printable text. */
    static boolean isText(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        int n = Math.min(data.length, 256);
        for (int i = 0; i < n; i++) {
            int b = data[i] & 0xff;
            if (b < 0x20 && b != '\n' && b != '\r' && b != '\t') {
                return false;
            }
        }
        return true;
    }
}
