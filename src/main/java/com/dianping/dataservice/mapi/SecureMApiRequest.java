/*
 * An MApiRequest with HTTPS options: trust and verification flags, a hostname verifier, a socket
 * factory and a RequestProcessor that rewrites the network Request. The constructors mirror
 * MApiRequest's and chain to the nine-argument one. The static factories build GET and POST
 * requests, with or without a decoder. This class only stores these options and applies none of
 * them itself.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.ArchiveFactory;
import com.dianping.nvnetwork.Request;
import com.meituan.android.paladin.PaladinResources;

import java.io.InputStream;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p> Https版的MApiRequest <p/>
 */
public class SecureMApiRequest<T> extends MApiRequest<T> {

    static {
        PaladinResources.record("a37cc4aa1519ac7dcf895785a7b32ffa");
    }

    /**
     * Takes a network Request and returns the one to use, such as a rebuilt one with extra
     * headers.
     */
    public interface RequestProcessor {
        Request processRequest(Request request);
    }

    /**
     * The defaults are trustAll off and verifySsl on; only their setters change them.
     */
    private boolean trustAll = false;
    private boolean verifySsl = true;
    /**
     * Nothing in this class assigns these two fields, so their getters return null.
     */
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory socketFactory;
    private RequestProcessor processor;

    public SecureMApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled, int maxAge, List<NameValuePair> headerList, long timeoutMs, ArchiveFactory<T> decoder) {
        super(url, method, body, cacheType, cacheEnabled, maxAge, headerList, timeoutMs, decoder);
    }

    public SecureMApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled, List<NameValuePair> headerList, long timeoutMs, ArchiveFactory<T> decoder) {
        this(url, method, body, cacheType, cacheEnabled, 0, headerList, timeoutMs, decoder);
    }

    public SecureMApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled, List<NameValuePair> headerList, long timeoutMs) {
        this(url, method, body, cacheType, cacheEnabled, headerList, timeoutMs, null);
    }

    public SecureMApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled, List<NameValuePair> headerList) {
        // The chain sets the timeout to 0, then the decoder to null, then maxAge to 0.
        this(url, method, body, cacheType, cacheEnabled, headerList, 0);
    }

    public static MApiRequestSpec get2(String url, CacheType cacheType) {
        // A GET with no body and caching off, so getMaxAge is 0. getWithDecoder below builds the
        // same request with a decoder.
        return new SecureMApiRequest<>(url, "GET", null, cacheType, false, null);
    }

    public static <T> MApiRequestSpec getWithDecoder(String url, CacheType cacheType, ArchiveFactory<T> decoder) {
        return new SecureMApiRequest<>(url, "GET", null, cacheType, false, null, 0, decoder);
    }

    public static MApiRequestSpec post2(String url, String... keysWithValue) {
        // A POST with a FormBody2, CacheType.DISABLED and null headers, so Content-Type becomes
        // application/mapi. postWithDecoder adds a decoder and keeps the type parameter.
        return new SecureMApiRequest<>(url, "POST", new FormBody2(keysWithValue), CacheType.DISABLED, false, null);
    }

    public static <T> MApiRequestSpec<T> postWithDecoder(String url, ArchiveFactory<T> decoder, String... keysWithValue) {
        return new SecureMApiRequest<T>(url, "POST", new FormBody2(keysWithValue), CacheType.DISABLED, false, null, 0, decoder);
    }

    /**
     * 判断当前Request是否支持所有的Https.
     */
    public boolean isTrustAll() {
        return this.trustAll;
    }

    public boolean isVerifySsl() {
        return this.verifySsl;
    }

    public void setTrustAll(boolean trustAll) {
        this.trustAll = trustAll;
    }

    public void setVerifySsl(boolean checkSsl) {
        this.verifySsl = checkSsl;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void setProcessor(RequestProcessor processor) {
        this.processor = processor;
    }

    /** A processor that adds these headers to the request. */
    public void setProcessor(final java.util.Map<String, String> headers) {
        // Replaces any earlier processor. The map is captured by reference, so the headers added
        // are its contents at processing time, applied to a request rebuilt through newBuilder.
        setProcessor(new RequestProcessor() {
            @Override
            public Request processRequest(Request request) {
                return request.newBuilder().addHeaders(headers).build();
            }
        });
    }

    public RequestProcessor getProcessor() {
        return processor;
    }
}
