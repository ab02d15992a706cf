/*
 * Sends POST requests to a log collector and returns the response body. buildUrl resolves relative
 * paths against either the configured test host or a fixed collector host. doPostRequest then
 * opens a connection through a pluggable ConnectionFactory, copies the headers, streams the
 * request body and reads a 200 response fully into memory. One buffer taken from a shared pool is
 * used to copy both the request and the response.
 */
package com.dianping.networklog;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LoganHttpClient {
    static {
        com.meituan.android.paladin.b.a("24c7211812cb95cb89e9b3bfc99dd6b2");
    }

    /**
     * The pool is shared by all instances; each request takes one buffer and returns it in the
     * finally block.
     */
    private final static ByteArrayPool bufferPool = new ByteArrayPool(1024);
    private ConnectionFactory connectionFactory;

    private static LoganHttpClient instance;

    /**
     * The instance field is not assigned in this class, so this returns the holder's client, which
     * is built with DefaultConnectionFactory when SingletonHolder is first loaded.
     */
    public static LoganHttpClient getInstance() {
        if (instance != null) return instance;
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static final LoganHttpClient instance = new LoganHttpClient();
    }

    public LoganHttpClient() {
        this(new DefaultConnectionFactory());
    }

    /** Opens connections through the given ConnectionFactory. */
    public LoganHttpClient(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    @VisibleForTesting
    String buildUrl(String url) {
        String host;
        if (NetworkLog.useTestServer) {
            host = NetworkLog.testServerHost;
        }else {
            host = "https://log-collector.example/";
        }
        // Absolute http/https URLs pass through unchanged. Other values are appended to the host
        // with one leading slash dropped, so "/upload" and "upload" both become host + "upload".
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.startsWith("/")) {
                url = host + url.substring(1);
            }else {
                url = host + url;
            }
        }

        return url;
    }

    /**
     * Returns the response bytes only for HTTP 200, and null for a null url, any other status or
     * any exception. Once url is non-null, bodyInput is closed in every case, so the caller must
     * not reuse it.
     */
    public byte[] doPostRequest(String url, InputStream bodyInput, Map<String, String> headers) {
        if (url == null) {
            return null;
        }
        byte[] result = null;
        url = buildUrl(url);

        if (NetworkLog.debugLog) {
            Log.d("LoganHttpClient", "[doPostRequest] " + url);
            Log.d("LoganHttpClient", "[doPostRequest] " + headers);
        }

        byte[] buffer = bufferPool.take(1024);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream respInput = null;
        try {
            URL u = new URL(url);
            conn = connectionFactory.openConnection(u);
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;
                // Delegates to the platform's default verifier, which checks the requested host
                // against the certificate.
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        //校验请求url域名和证书配置的域名是否一致
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            if (headers != null) {
                Set<Map.Entry<String, String>> entries = headers.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }


            // Read and connect timeouts are both 30 seconds; a timeout surfaces as an exception
            // and yields null.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            if (bodyInput != null) {
                conn.setDoOutput(true);
                out = conn.getOutputStream();
                // Copies the body in chunks of at most the buffer's length until read returns -1.
                while(true){
                    int nRead = bodyInput.read(buffer);
                    if (nRead != -1){
                        out.write(buffer, 0, nRead);
                    }else{
                        break;
                    }
                }
                out.flush();
            }
            int responseCode = conn.getResponseCode();

            if (NetworkLog.debugLog) {
                Log.d("LoganHttpClient", "[doPostRequest] resp code: " + responseCode);
            }

            // Any other code leaves result null without reading the response body.
            if (responseCode == 200) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                respInput = conn.getInputStream();

                while(true){
                    int nRead = respInput.read(buffer);
                    if (nRead != -1){
                        output.write(buffer, 0, nRead);
                    }else{
                        break;
                    }
                }
                result = output.toByteArray();
            }
        } catch (Exception ex) {
            if (NetworkLog.debugLog) {
                Log.w("LoganHttpClient", "network error", ex);
            }
        } finally {
            // Returns the buffer and releases the streams and the connection even when a step
            // above threw.
            bufferPool.put(buffer);
            FileUtils2.closeQuietly(out);
            FileUtils2.closeQuietly(respInput);
            FileUtils2.closeQuietly(bodyInput);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Lets a caller supply the connection through the second constructor, for example a stub
     * connection in tests.
     */
    interface ConnectionFactory {
        HttpURLConnection openConnection(URL url) throws IOException;
    }


    private static class DefaultConnectionFactory implements ConnectionFactory {

        @Override
        public HttpURLConnection openConnection(URL url) throws IOException {
            return (HttpURLConnection)url.openConnection();
        }
    }
}
