/*
 * Renders a list of name/value pairs as form-urlencoded text on demand: encode builds the text,
 * openStream hands its UTF-8 bytes to LazyInputStream, and toString shows the same text. The text
 * is rebuilt from the list on each call.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.nvnetwork.util.LazyInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * A url-encoded (UTF-8) mapi form body, in the order the fields are given. MapiProtocol encrypts
 * it before it is sent.
 */
public class MApiFormInputStream extends LazyInputStream {

    private final List<NameValuePair> form;

    /**
     * The list is kept as given, not copied; a null list encodes to an empty body.
     */
    public MApiFormInputStream(List<NameValuePair> form) {
        this.form = form;
    }

    /** Arguments are name, value pairs; a trailing unpaired name is dropped. */
    public MApiFormInputStream(String... namesAndValues) {
        NameValuePair[] pairs = new NameValuePair[namesAndValues.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new com.dianping.apache.http.message.BasicNameValuePair(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
        // Arrays.asList gives a fixed-size list, so callers of form() cannot add or remove pairs.
        this.form = Arrays.asList(pairs);
    }

    public List<NameValuePair> form() {
        return form;
    }

    private String encode() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (form != null) {
            for (NameValuePair p : form) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into '+' and other unsafe characters into %XX of their
                // UTF-8 bytes; e.g. ("q", "a b") and ("n", null) encode as q=a+b&n=.
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
                if (p.getValue() != null) {
                    sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected InputStream openStream() throws IOException {
        return new ByteArrayInputStream(encode().getBytes("UTF-8"));
    }

    @Override
    public String toString() {
        try {
            return encode();
        } catch (IOException e) {
            return "";
        }
    }
}
