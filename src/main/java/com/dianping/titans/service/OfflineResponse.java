/*
 * Holds the result of an offline resource lookup: scope, group, MIME type, encoding, headers and a
 * data stream, or an error code and message. Package code fills the fields, and public getters
 * expose most of them.
 */
package com.dianping.titans.service;

import com.meituan.android.paladin.b;

import java.io.InputStream;
import java.util.Map;

public class OfflineResponse {

    String scope;
    String group;
    String mime;
    String encoding;

    int err;
    String errMsg;

    Map<String, String> headers;
    InputStream data;

    // 离线包长度
    long size;

    static {
        b.a("23845306e8ad999d2f529e79a173c086");
    }

    public String getMime() {
        return mime;
    }

    public String getEncoding() {
        return encoding;
    }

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

    public String getScope() {
        return scope;
    }

    public long getSize() {
        return size;
    }

}
