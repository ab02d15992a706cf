/*
 * Holds the result and error objects given at construction, plus a reload flag. The remaining
 * response methods return fixed empty values: no headers or message, no cache, status 0 and an
 * empty byte array.
 */
package com.dianping.apimodel;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;
import com.meituan.android.paladin.b;

import java.util.List;

public class PreLoadResponse implements MApiResponse {
    private Object result;

    private Object error;

    /**
     * Stays false until setNeedReload is called; the constructor does not set it.
     */
    private boolean needReload;

    static {
        b.a("9527974844dcb56ffece0e7ccac389e3");
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public boolean isNeedReload() {
        return this.needReload;
    }

    @Override
    public List<NameValuePair> headers() {
        return null;
    }

    @Override
    public boolean isCache() {
        return false;
    }

    @Override
    public long lastCacheTime() {
        return 0;
    }

    @Override
    public SimpleMsg message() {
        return null;
    }

    public Object result() {
        return result;
    }

    public Object error() {
        return error;
    }


    @Override
    public byte[] rawData() {
        // Returns a new empty array on each call rather than null.
        return new byte[0];
    }

    @Override
    public int statusCode() {
        return 0;
    }

    public PreLoadResponse(Object result, Object error) {
        this.result = result;
        this.error = error;
    }
}
