/*
 * Signs an outgoing HTTP request. The three public entry points differ only in whether a body, a
 * method name and original headers are passed, and all of them feed addSigProcessor. That method
 * wraps the inputs in an anonymous CandyBaseMaterial, lets CandyPreprocessor produce a rewritten
 * URI and a set of signature headers, and copies those headers into the caller's sigHeader map.
 * The returned URI signals the outcome: the original URI when MTGuard is not ready, null when URI
 * generation threw, and otherwise the processed URI.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.sign.core;

import android.text.TextUtils;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

import java.net.URI;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AddSigUtils {

    /**
     * 针对GET方式 添加签名
     */
    public static URI get(URI uri, String userAgent,
                          String contentType, Map<String, String> sigHeader) {
        // GET passes isPost false, no body, no method and no original headers, so setHeaders later
        // receives null.
        return addSigProcessor(uri, false, null, userAgent, contentType, sigHeader, null, null);
    }

    /**
     * 针对Post方式 添加签名
     */
    public static URI post(final URI uri, final byte[] postBytes,
                           String userAgent, String contentType, Map<String, String> sigHeader, Map<String, String> origHeader) {
        return addSigProcessor(uri, true, postBytes, userAgent, contentType, sigHeader, null, origHeader);
    }

    /**
     * 针对PUT等其他Http方法 添加签名
     */
    public static URI other(final URI uri, final byte[] postBytes,
                            String userAgent, String contentType, Map<String, String> sigHeader, String httpMethod, Map<String, String> origHeader) {
        // Other methods share the isPost true path with POST; only the method name sets them
        // apart.
        return addSigProcessor(uri, true, postBytes, userAgent, contentType, sigHeader, httpMethod, origHeader);
    }


    /**
     * 增加签名流程
     */
    private static URI addSigProcessor(final URI uri, boolean isPost, final byte[] postBytes,
                                       String userAgent, String contentType, Map<String, String> sigHeader, String httpMethod, Map<String, String> origHeader) {

        // Both flags must be set. Otherwise the request is left unsigned, sigHeader is untouched,
        // and the unchanged URI is returned.
        if (!MTGuard.isLoaded || !MTGuard.initSuccess) {
            DFPLog.error(new RuntimeException("errno -2001"));
            return uri;
        }

        // The anonymous material captures uri, isPost, postBytes, userAgent and contentType, so
        // those parameters must stay effectively final. httpMethod can be reassigned below only
        // because it is not captured.
        CandyBaseMaterial candyMaterial = new CandyBaseMaterial() {
            @Nullable
            @Override
            protected URI getFinalUri() {
                return uri;
            }

            @Override
            protected boolean isPost() {
                return isPost;
            }

            @Override
            public byte[] getPostContent() {
                return postBytes;
            }

            @Override
            public String getUserAgent() {
                return userAgent;
            }

            @Override
            public String getContentType() {
                return contentType;
            }
        };


        //默认不填入HttpMethod
        if(!TextUtils.isEmpty(httpMethod)) {
            // Locale.ROOT keeps the upper-casing independent of the device locale, so "patch"
            // always becomes "PATCH".
            httpMethod = httpMethod.toUpperCase(Locale.ROOT);
            candyMaterial.setHttpMethod(httpMethod);
        }

        CandyPreprocessor candyPreprocessor = new CandyPreprocessor(candyMaterial);
        URI requestUri = null;
        try {
            // If this throws, requestUri stays null and callers send the request unchanged, but
            // header generation below still runs.
            requestUri = candyPreprocessor.getRequestUri();
        } catch (Throwable e) {
            DFPLog.error(e);
        }

        // The original headers are set after the URI step and just before getMtgSigHeaders. For
        // GET this value is null.
        candyMaterial.setHeaders(origHeader);
        Map<String, String> headerMap = null;
        try {
            headerMap = candyPreprocessor.getMtgSigHeaders();
        } catch (Throwable e) {
            DFPLog.error(e);
        }
        // putAll overwrites any key already in sigHeader. sigHeader must be non-null whenever
        // header generation returns a map.
        if (headerMap != null) {
            sigHeader.putAll(headerMap);
        }
        return requestUri;
    }

}
