/*
 * Builds the network pieces the mapi data service needs: a service wrapper that rewrites each
 * outgoing request, and a provider that supplies tokens, ids, default headers and monitoring
 * settings. Subclasses fill in the user agent, tokens, app id and URL rewrite through the abstract
 * methods, and may add headers by overriding getDefaultHeaders. On each request the wrapper reads
 * the debug agent for error rate, delay and proxy, then takes the URL from hackRequest. For URLs
 * containing "ppe." it also attaches a socket factory and hostname verifier that hand every
 * certificate and hostname check to the platform defaults.
 */
package com.dianping.common;

import android.content.Context;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.base.app.DpIdManager;
import com.dianping.app.Environment;
import com.dianping.app.IMApiServiceFactory;
import com.dianping.app.StatisticManager;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.mapi.BaseDPMapiServiceWrapper;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.util.TextUtils;
import com.meituan.android.common.statistics.Statistics;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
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
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class CommonMApiServiceFactory implements IMApiServiceFactory {

    @Override
    public BaseDPMapiServiceWrapper getMApiService(final Context context) {
        // Each call builds a new wrapper bound to the given context; nothing is cached between
        // calls.
        return new BaseDPMapiServiceWrapper(context) {
            @Override
            protected Request transferRequest(Request request) {
                // The debug settings are written to NVGlobal on every request, so turning failHalf
                // off resets the error rate to 0 on the next request instead of leaving 50 in
                // place.
                if (CommonMApiServiceFactory.this.getMApiDebugAgent().failHalf()) {
                    NVGlobal.debugErrorPercent(50);
                } else {
                    NVGlobal.debugErrorPercent(0);
                }
                // The cast to int drops any fraction of the delay value.
                NVGlobal.debugDelay((int) CommonMApiServiceFactory.this.getMApiDebugAgent().delay());
                // This rewritten URL replaces the request's own URL in both branches below.
                String url = hackRequest(request);
                Log.i("MJJ", "after url --->> " + url);
                String proxyHost = CommonMApiServiceFactory.this.getMApiDebugAgent().proxy();
                int proxyPort = CommonMApiServiceFactory.this.getMApiDebugAgent().proxyPort();
                Proxy proxy = null;
                // A proxy is used only when the host is non-empty and the port is positive; a set
                // host with port 0 leaves proxy null, and the request is built with that null.
                if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                    InetSocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
                    proxy = new Proxy(Proxy.Type.HTTP, sa);
                }
                // ppe hosts are reached through the shared SSL socket factory and hostname verifier
                return url.contains("ppe.") ?
                                request.newBuilder().url(url). proxy(proxy)
                                .sslSocketFactory(SSLInfo.sslSocketFactory)
                                .hostnameVerifier(SSLInfo.trustAllHostnameVerifier)
                                .build()
                            : request.newBuilder().url(url). proxy(proxy).build();
            }
        };
    }

    @Override
    public MApiServiceProvider getMApiServiceProvider(final Context context, final ConfigService tunnelConfigProxy) {
        // The user agent is read once when the provider is created, so later changes in
        // userAgent() are not seen by this provider.
        final String userAgent = userAgent();
        return new MApiServiceProvider () {
            @Override
            public int monitorServiceAppId() {
                return getNetSdkAppId();
            }

            @Override
            public ConfigService configService() {
                return tunnelConfigProxy;
            }

            @Override
            public String token() {
                return getToken(context);
            }

            @Override
            public String newToken() {
                return getNewToken(context);
            }

            @Override
            public String unionid() {
                return StatisticManager.getInstance().getUnionId();
            }

            @Override
            public String dpid(boolean isPut) {
                return DpIdManager.getInstance().getDpid(isPut);
            }

            @Override
            public List<NameValuePair> defaultHeaders() {
                // Capacity 7 matches the most built-in headers added here; custom headers grow the
                // list beyond it.
                List<NameValuePair> mapiHeaders = new ArrayList<>(7);

                mapiHeaders.add(new BasicNameValuePair("User-Agent", userAgent));
                mapiHeaders.add(new BasicNameValuePair("pragma-os", userAgent));

                mapiHeaders.add(new BasicNameValuePair("pragma-device", Environment.imei()));
                mapiHeaders.add(new BasicNameValuePair("pragma-uuid", Environment.uuid()));
                mapiHeaders.add(new BasicNameValuePair("pragma-unionid", Statistics.getUnionId()));
                // The dpid, token and new-token headers are added only when the checked value is
                // non-null, and the value put in each header comes from a second call, not from
                // the one that was checked.
                if (dpid(true) != null) {
                    mapiHeaders.add(new BasicNameValuePair("pragma-dpid", dpid()));
                }
                if (token() != null)
                    mapiHeaders.add(new BasicNameValuePair("pragma-token", token()));
                if (newToken() != null)
                    mapiHeaders.add(new BasicNameValuePair("pragma-newtoken", newToken()));

                // Subclass headers are appended after the built-in ones, and a null list adds
                // nothing. Names are not checked against the built-in ones, so a repeated name
                // yields two entries.
                List<NameValuePair> custom = getDefaultHeaders();
                if (custom != null) {
                    for (NameValuePair cus : custom) {
                        mapiHeaders.add(cus);
                    }
                }
                return mapiHeaders;
            }

            @Override
            public String monitorServiceUrl() {
                return "http://203.0.113.10/broker-service/api/batch?";
            }

       };
    }

    /**
     * Returns null if any step throws, since the exception is only printed; that null is then what
     * the request builder receives.
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the single trust manager
            // wraps the platform default.
            sc.init(null, new TrustManager[]{new CommonMApiServiceFactory.TrustAllManager(platformTrustManager()) }, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * Initialising with a null KeyStore makes the factory use the system default trust store. The
     * first X509TrustManager it returns is used, and a KeyStoreException is thrown if there is
     * none.
     */
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * Passes every trust check and the accepted issuer list straight to the wrapped manager, so it
     * accepts exactly what that manager accepts.
     */
    private static class TrustAllManager implements X509TrustManager {

        private final X509TrustManager delegate;

        TrustAllManager(X509TrustManager delegate) {
            this.delegate = delegate;
        }

        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }
    }

    /**
     * Gives each verification to the HttpsURLConnection default verifier and returns its answer
     * unchanged.
     */
    static class TrustAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Holder class: its fields are set when the class is first used, on the first request whose
     * URL contains "ppe.", so the socket factory is built once and then shared.
     */
    private static class SSLInfo {
        private static SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
        private static TrustAllHostnameVerifier trustAllHostnameVerifier = new TrustAllHostnameVerifier();
    }

    /**
     * These are called from the wrapper and provider above: userAgent once per provider, the token
     * methods on each header build, hackRequest once per request, and getNetSdkAppId for the
     * monitor app id.
     */
    public abstract String userAgent();
    public abstract String getToken(Context context);
    public abstract String getNewToken(Context context);
    public abstract String hackRequest(Request request);
    public abstract int getNetSdkAppId ();
    /**
     * The default null adds no extra headers.
     */
    public List<NameValuePair> getDefaultHeaders() {
        return null;
    }
}
