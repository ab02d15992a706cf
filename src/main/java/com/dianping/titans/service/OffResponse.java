/*
 * Result of one offline resource lookup: error code and message, headers, a data stream with its
 * size, MIME type, encoding, scope and group. The fields are package-private and filled within
 * this package; outside callers read them through getters, and group has no getter.
 */
package com.dianping.titans.service;

import java.io.InputStream;
import java.util.Map;

public class OffResponse {
    int err;
    String errMsg;
    Map<String, String> headers;
    InputStream data;
    long size;
    String mime;
    String encoding;
    String scope;
    String group;

    public int errCode() {
        return err;
    }

    public String errMsg() {
        return errMsg;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public InputStream getData() {
        return data;
    }

    public String getMime() {
        return mime;
    }

    public long getSize() {
        return size;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getScope() {
        return scope;
    }
}
