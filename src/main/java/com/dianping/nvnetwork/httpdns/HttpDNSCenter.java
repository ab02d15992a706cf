package com.dianping.nvnetwork.httpdns;

import com.dianping.nvnetwork.NvURLConnectionFactory;

import dianping.com.nvlinker.NVLinker;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens connections by the HTTP-DNS table: a white-listed host that the table (HttpDNSLuban) has
 * a valid address for is reached at that address, with its name kept in the Host header and
 * checked against the certificate (the verifier, NVVerifier by default). Other urls open as they
 * are.
 */
public class HttpDNSCenter {

    private static final HttpDNSCenter INSTANCE = new HttpDNSCenter();

    public static HttpDNSCenter instance() {
        return INSTANCE;
    }

    public URLConnection getURLConnection(String url, HostnameVerifier verifier) throws IOException {
        return getURLConnection(url, verifier, null);
    }

    public URLConnection getURLConnection(String url, HostnameVerifier verifier, SSLSocketFactory socketFactory) throws IOException {
        URL u = new URL(url);
        String host = u.getHost();
        String ip = resolve(host);
        URLConnection conn;
        if (ip == null) {
            conn = NvURLConnectionFactory.openConnection(u);
        } else {
            URL byIp = new URL(u.getProtocol(), ip, u.getPort(), u.getFile());
            conn = NvURLConnectionFactory.openConnection(byIp);
            conn.setRequestProperty("Host", host);
        }
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) conn;
            if (socketFactory != null) {
                https.setSSLSocketFactory(socketFactory);
            }
            if (verifier != null) {
                https.setHostnameVerifier(verifier);
            } else if (ip != null) {
                https.setHostnameVerifier(new NVVerifier(host));
            }
        }
        return conn;
    }

    /** The table's first address for a white-listed host, or null to use the host name. */
    String resolve(String host) {
        // the table (which fills the white list) starts once Luban is linked, on the first request after
        if (host == null || NVLinker.getLuban() == null || !HttpDNSLuban.instance().isSupportedHttpDNS()
                || !HttpDnsUtil.getHttpDnsWhiteHostList().contains(host)) {
            return null;
        }
        DNSModel model = HttpDNSLuban.instance().getDNSModel(host);
        if (model == null || !model.isValid()) {
            return null;
        }
        List<String> ips = model.getIp();
        return ips == null || ips.isEmpty() ? null : ips.get(0);
    }
}
