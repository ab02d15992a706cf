/*
 * Declares a package-private, read-only interface that exposes the parts of an HTTP request:
 * method, content type, body, URI pieces, version, credentials, user agent, headers and a
 * signature key.
 */
package com.meituan.android.common.candy;

import java.net.URI;
import java.util.Map;

interface CandyOriginalMaterial {

    String getHttpMethod();

    String getContentType();

    byte[] getPostContent();

    URI getOriginalUri();

    String getScheme();

    String getHost();

    int getPort();

    String getPath();

    CandyVersion getVersion();

    String getUser();

    String getPass();

    String getUserAgent();

    Map<String, String> getOriginalHeaders();

    String getSignatureKey();

}
