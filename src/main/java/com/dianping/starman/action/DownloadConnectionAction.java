/*
 * One outgoing connection for a URL. A Factory creates it, and the caller sets the method, headers
 * and proxy before exec(). exec() returns a Connected view giving the response code, headers, body
 * stream and redirect, network and breakpoint validity checks. release() frees the connection.
 */
package com.dianping.starman.action;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.List;
import java.util.Map;

public interface DownloadConnectionAction {

    void setRequestMethod(String method);

    void addHeader(String key, List<String> values);

    void addHeader(String key, String value);

    void setProxy(Proxy proxy);

    void release();

    Connected exec() throws Exception;

    interface Connected {
        Map<String, List<String>> getResponseHeader();

        InputStream getInputStream() throws IOException;

        boolean isRedirectValid();

        boolean isNetworkValid();

        boolean isBreakPointValid();

        int getResponseCode() throws IOException;
    }

    interface Factory {
        DownloadConnectionAction create(String url) throws IOException;
    }
}
