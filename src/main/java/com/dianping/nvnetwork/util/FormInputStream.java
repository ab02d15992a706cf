/*
 * Lazily builds an application/x-www-form-urlencoded body from a map of names to values. The body
 * is produced only when the stream is first read. Each value is URL-encoded in the given charset,
 * ISO-8859-1 by default.
 */
package com.dianping.nvnetwork.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

public class FormInputStream extends LazyInputStream {
    private HashMap<String, String> params;
    private String charset;

    static {
        com.meituan.android.paladin.b.a("d604e34352ed0980ad3307d6307b012f");
    }

    public FormInputStream(HashMap<String, String> params, String charset) {
        this.params = params;
        this.charset = charset;
    }

    public FormInputStream(HashMap<String, String> values) {
        this(values, "ISO-8859-1");
    }

    /**
     * Takes alternating name and value arguments. With an odd count the last one is dropped. For
     * example, 5 arguments give length 2, so two pairs are kept.
     */
    public FormInputStream(String... namesAndValues) {
        int length = namesAndValues.length / 2;
        HashMap<String, String> values = new HashMap<String, String>(length);
        for (int i = 0; i < length; i++) {
            values.put(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
        params = values;
        charset = "ISO-8859-1";
    }

    /**
     * Joins entries as name=value with '&'. Order follows HashMap iteration. Names are not
     * encoded. A null value yields "name=" with nothing after it.
     */
    private String getDelegate() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=');
            if (null != entry.getValue()) {
                builder.append(URLEncoder.encode(entry.getValue(), charset));
            }
        }
        return builder.toString();
    }

    @Override
    protected InputStream openStream() throws IOException {
        try {
            byte[] data = getDelegate().getBytes(charset);
            return new ByteArrayInputStream(data);
        } catch (UnsupportedCharsetException e) {
            // The charset lookup can throw the unchecked UnsupportedCharsetException. It is
            // rewrapped so readers see an IOException.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        try {
            return getDelegate();
        } catch (Exception e) {
            // Falls back to an empty string when the charset is not supported.
            return "";
        }
    }
}
