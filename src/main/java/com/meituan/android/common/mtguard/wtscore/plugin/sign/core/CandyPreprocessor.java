package com.meituan.android.common.mtguard.wtscore.plugin.sign.core;

import com.meituan.android.common.mtguard.MTGuard;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

/**
 * Signs one request through the guard (MTGuard): the URI to send it to, with the guard's
 * signature, and the signature headers. The signature is the guard's native library's work (see
 * MTGuard): without it the URI comes back as it was and there are no signature headers.
 */
public class CandyPreprocessor {

    private final CandyBaseMaterial material;

    public CandyPreprocessor(CandyBaseMaterial material) {
        this.material = material;
    }

    public URI getRequestUri() throws Exception {
        URI uri = material.getFinalUri();
        if (uri == null) {
            throw new Exception("CandyPreprocessor finalURI is null");
        }
        String signed = MTGuard.requestSignatureForBabel(material.getHttpMethod(), uri.toString(),
                material.getUserAgent(), null, material.getContentType(), material.getPostContent());
        return signed == null ? uri : URI.create(signed);
    }

    public Map<String, String> getMtgSigHeaders() {
        return Collections.emptyMap();
    }
}
