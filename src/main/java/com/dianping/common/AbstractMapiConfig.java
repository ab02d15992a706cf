/*
 * Fills in the mapi network layer's per-request settings and header values, leaving URL building,
 * tokens and the user agent to subclasses. The service from a(Context) rebuilds each outgoing
 * request with debug settings from a(), the URL from buildUrl, an optional HTTP proxy and possibly
 * shared TLS defaults. The object from a(Context, configService) builds the header list, asking
 * for tokens again on each call.
 */
package com.dianping.common;

import android.content.Context;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.e;
import com.dianping.dataservice.mapi.l;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.util.TextUtils;
import com.meituan.android.common.statistics.Statistics;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public abstract class AbstractMapiConfig implements e {

    public abstract String buildUrl(Request request);
    public abstract String getToken(Context context);
    public abstract String getNewToken(Context context);
    public abstract String getUserAgent();
    /**
     * Subclass hook for headers placed after the built-in ones; the default null adds none.
     */
    public List<NameValuePair> getExtraHeaders() {
        return null;
    }

    @Override
    public com.dianping.dataservice.mapi.b a(Context context) {
        return new com.dianping.dataservice.mapi.b(context) {
            @Override
            protected Request a(Request request) {
                // 按配置设置网络参数
                if (AbstractMapiConfig.this.a().f()) {
                    // Both branches write the global NVGlobal value on every request, so clearing
                    // f() restores 0 on the next request instead of leaving 50 in place.
                    NVGlobal.debugErrorPercent(50);
                } else {
                    NVGlobal.debugErrorPercent(0);
                }

                // The value from e() is cast to int and, like the error percent, reapplied per
                // request.
                NVGlobal.debugDelay((int) AbstractMapiConfig.this.a().e());
                String url = buildUrl(request);
                Log.i("", "after url --->> " + url);

                String proxyHost = AbstractMapiConfig.this.a().a();
                int proxyPort = AbstractMapiConfig.this.a().b();

                Proxy proxy = null;
                // A proxy is set only for a non-empty host and a positive port; a host with port 0
                // leaves proxy null, and that null is still passed to the builder.
                if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                    InetSocketAddress address = new InetSocketAddress(proxyHost, proxyPort);
                    proxy = new Proxy(Proxy.Type.HTTP, address);
                }

                // The first branch also attaches the SslDefaults factory and verifier, whose first
                // read triggers their one-time setup; the factory may be null.
                if (url.contains("")) {
                    request = request.b().url(url).proxy(proxy).sslSocketFactory(SslDefaults.sslSocketFactory)
                            .hostnameVerifier(SslDefaults.hostnameVerifier).build();
                } else {
                    request = request.b().url(url).proxy(proxy).build();
                }
                return request;
            }
        };
    }

    /**
     * Null key and trust managers let the installed providers supply defaults; any exception is
     * printed and null returned.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory result = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            result = context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holder class: its fields are initialised only on first read, so the SSL context is built
     * once, on first use.
     */
    private static class SslDefaults {
        private static SSLSocketFactory sslSocketFactory = createSslSocketFactory();
        private static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    static class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    /**
     * The user agent is read once here, so an already created header source keeps that value;
     * context is kept for token lookups.
     */
    @Override
    public l a(final Context context, com.dianping.configservice.b configService) {
        final String userAgent = getUserAgent();
        l pragmaUrl = new l() {
            @Override
            public String a() {
                return getToken(context);
            }

            public String getNewToken() { return AbstractMapiConfig.this.getNewToken(context); }

            @Override
            public String a(boolean needAdapte) {
                return com.dianping.app.b.a().a(needAdapte);
            }

            @Override
            public List<NameValuePair> c() {
                // Capacity 7 is a starting size: with dpid, token and new token all present and no
                // extras the list holds 8 and grows.
                List<NameValuePair> headers = new ArrayList<NameValuePair>(7);
                headers.add(new BasicNameValuePair("User-Agent", userAgent));
                headers.add(new BasicNameValuePair("pragma-os", userAgent));
                headers.add(new BasicNameValuePair("pragma-device", com.dianping.app.c.c()));
                headers.add(new BasicNameValuePair("pragma-uuid", com.dianping.app.c.b()));
                headers.add(new BasicNameValuePair("pragma-unionid", Statistics.getUnionId()));
                if (a(true) != null) {
                    headers.add(new BasicNameValuePair("pragma-dpid", d()));
                }

                // a() and getNewToken() each run twice, once for the null check and once for the
                // value, so the subclass is asked twice per header build.
                if (a() != null) {
                    headers.add(new BasicNameValuePair("pragma-token", a()));
                }

                if (getNewToken() != null) {
                    headers.add(new BasicNameValuePair("pragma-newtoken", getNewToken()));
                }
                // Extras are appended in list order with no de-duplication, so a built-in name can
                // appear twice.
                List<NameValuePair> extraHeaders = AbstractMapiConfig.this.getExtraHeaders();
                if (extraHeaders != null) {
                    for (NameValuePair header : extraHeaders) {
                        headers.add(header);
                    }
                }
                return headers;
            }
        };
        return pragmaUrl;
    }
}
