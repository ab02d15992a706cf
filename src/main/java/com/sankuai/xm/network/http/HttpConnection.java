package com.sankuai.xm.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange: set the method, timeouts, headers and the body writer, then
 * getResponseCode sends the request (writing the body when output is on) and the response is
 * read from getInputStream.
 */
public abstract class HttpConnection {
    protected final String url;

    protected HttpConnection(String url) {
        this.url = url;
    }

    /** What is asked: the request's URL. */
    public String getContent() {
        return url;
    }

    public abstract void setRequestMethod(String method) throws IOException;

    public abstract void setConnectTimeout(int timeoutMs);

    public abstract void setReadTimeout(int timeoutMs);

    public abstract void setHeader(String name, String value);

    public abstract void setDoOutput(boolean doOutput);

    public abstract void setBodyWriter(RequestBodyWriter writer);

    public abstract int getResponseCode() throws IOException;

    public abstract Map<String, List<String>> getHeaderFields();

    public abstract String getHeaderField(String name);

    public abstract InputStream getInputStream() throws IOException;

    public abstract void disconnect();
}
