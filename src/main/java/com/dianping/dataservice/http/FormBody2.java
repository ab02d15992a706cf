/*
 * Turns alternating name/value strings into form text of name=value pairs joined by '&', with only
 * the values URL-encoded in ISO-8859-1, and serves that text's bytes as a lazily created input
 * stream. The constructor fixes the pairs and charset, getDelegate builds the text, createDelegate
 * hands its bytes to LazyInputStream, and toString shows the same text.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.util.LazyInputStream;
import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

/**
 * form表格在请求时携带基础参数数据模型
 */
public class FormBody2 extends LazyInputStream {
    /** 携带的参数列表 */
    private List<NameValuePair> params;

    /** form表格在请求时字符集类型 */
    private String charset;

    static {
        PaladinResources.register("549ad70aabb212f55535601a32ce5bbb");
    }

    /**
     * form表格在请求时携带基础参数数据构造器
     * @param nameValuePairs 紧凑的键值对，形如 key1, value1, key2, value2
     */
    public FormBody2(String... nameValuePairs) {
        // Integer division drops an unpaired trailing string, so five arguments give two pairs and
        // the fifth is ignored.
        int nParams = nameValuePairs.length / 2;
        params = new ArrayList<>(nParams);
        for (int i = 0; i < nParams; i++) {
            // For ("a", "1", "b", "x y") the body becomes "a=1&b=x+y".
            params.add(new BasicNameValuePair(nameValuePairs[2 * i], nameValuePairs[2 * i + 1]));
        }
        charset = "ISO-8859-1";
    }

    /**
     * 获取字符串参数的URI
     * @return URI参数字符串
     */
    private String getDelegate() throws UnsupportedEncodingException {
        StringBuilder delegate = new StringBuilder();
        for (NameValuePair _param : params) {
            if (delegate.length() > 0) {
                delegate.append('&');
            }
            delegate.append(_param.getName());
            delegate.append('=');
            // A null value still writes the name and '=', giving "b=" with nothing after it.
            if (_param.getValue() != null) {
                delegate.append(URLEncoder.encode(_param.getValue(), charset));
            }
        }
        return delegate.toString();
    }

    /** {@inheritDoc} */
    @Override
    protected InputStream createDelegate() throws IOException {
        try {
            return new ByteArrayInputStream(getDelegate().getBytes(charset));
        } catch (UnsupportedCharsetException e) {
            throw new IOException(e.getMessage());
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        try {
            return getDelegate();
        } catch (Exception e) {
            // An encoding failure yields an empty string here instead of an exception.
            return "";
        }
    }
}
