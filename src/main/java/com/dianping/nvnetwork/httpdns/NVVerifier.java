/*
 * Checks TLS sessions against a host name fixed at construction, using the platform's default
 * HTTPS hostname verifier. A connection made to a bare address can therefore still be matched to
 * the domain its certificate names.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Verify class.
 * To deal with certificate problems.
 */
public class NVVerifier implements HostnameVerifier {

    /**
     * domain which will be verified.
     */
    public String peerhost;

    static {
        b.a("ce68a089e040ed2560d41ebf61e12a63");
    }

    public NVVerifier(String peerhost) {
        this.peerhost = peerhost;
    }

    /**
     * The hostname argument is ignored, so the result depends only on peerhost and the session's
     * certificate.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {

        /**
         * verify against the stored domain instead of the given hostname.
         */
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(peerhost, session);
    }

    @Override
    public boolean equals(Object o) {
        // An empty or null peerhost never counts as equal, not even to another verifier whose
        // peerhost is also empty.
        if (TextUtils.isEmpty(this.peerhost)) return false;
        if (!(o instanceof NVVerifier)) {
            return false;
        }
        String peerhost = ((NVVerifier) o).peerhost;
        if (TextUtils.isEmpty(peerhost)) {
            return false;
        }
        return this.peerhost.equals(peerhost);
    }
}
