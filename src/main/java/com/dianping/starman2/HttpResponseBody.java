/*
 * Gives access to a response body in several forms, plus close. EmptyBody, which Result.Builder
 * uses by default, reports length 0 and returns null from every content accessor, so callers must
 * null-check.
 */
package com.dianping.starman2;

import java.io.InputStream;

public interface HttpResponseBody {
    long contentLength();
    InputStream byteStream();
    byte[] bytes();
    String string();
    void close();

    class EmptyBody implements HttpResponseBody {
        @Override public long contentLength() { return 0; }
        @Override public InputStream byteStream() { return null; }
        @Override public byte[] bytes() { return null; }
        @Override public String string() { return null; }
        @Override public void close() { }
    }
}
