package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import com.meituan.android.common.mtguard.MTGuard;

import java.net.URI;

/**
 * Works out the guard's signature (the "mtgsig" header value) of a request. Signing is the guard's
 * native library's work (see MTGuard): without it there is no signature (null).
 */
public class CommonCandyInterceptor {

    public String getRequestSignature(String method, URI uri, String params, String contentEncoding,
                                      String contentType, byte[] payload) {
        if (!MTGuard.selfExceptionCheck()) {
            return null;
        }
        String signed = MTGuard.requestSignatureForBabel(method, uri.toString(), params, contentEncoding, contentType, payload);
        if (signed == null) {
            return null;
        }
        String query = URI.create(signed).getRawQuery();
        return query == null || query.equals(uri.getRawQuery()) ? null : query;
    }
}
