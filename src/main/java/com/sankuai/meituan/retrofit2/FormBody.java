/*
 * Holds form fields as two parallel lists of already-encoded names and values. The Builder fills
 * them by URL-encoding each pair (add) or by taking the pair as given (addEncoded). The name and
 * value accessors read by index and decode on each call. The body bytes are rebuilt from the lists
 * on every contentLength and writeTo call, as name=value pairs joined by '&' in UTF-8.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An application/x-www-form-urlencoded body: its fields kept URL-encoded, in the order added.
 */
public final class FormBody extends RequestBody {
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * Index i of this list and of encodedValues together form one field; the Builder always adds
     * to both, so the two lists keep the same size.
     */
    private final List<String> encodedNames;
    private final List<String> encodedValues;

    FormBody(List<String> encodedNames, List<String> encodedValues) {
        // Copies the lists, so later calls on the Builder that made this body do not change its
        // fields.
        this.encodedNames = new ArrayList<>(encodedNames);
        this.encodedValues = new ArrayList<>(encodedValues);
    }

    public int size() {
        return encodedNames.size();
    }

    public String encodedName(int index) {
        return encodedNames.get(index);
    }

    public String name(int index) {
        return decode(encodedName(index));
    }

    public String encodedValue(int index) {
        return encodedValues.get(index);
    }

    public String value(int index) {
        return decode(encodedValue(index));
    }

    @Override
    public String contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() {
        // Builds the whole encoded string just to count it; fields a=1 and b=2 give "a=1&b=2",
        // which is 7 bytes.
        return bytes().length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes());
    }

    private byte[] bytes() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encodedNames.size(); i++) {
            // '&' goes only between pairs, so no fields give an empty body and a single field
            // gives no separator.
            if (i > 0) {
                sb.append('&');
            }
            sb.append(encodedNames.get(i)).append('=').append(encodedValues.get(i));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    static String encode(String s) {
        try {
            // Form encoding turns a space into '+', so "a b" is stored and sent as "a+b".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Text that is not valid percent-encoding, such as "100%", makes URLDecoder throw, and
            // it is then returned as stored instead.
            return s;
        }
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        public Builder add(String name, String value) {
            names.add(encode(name));
            values.add(encode(value));
            return this;
        }

        /**
         * Name and value are taken as already encoded and written to the body byte for byte.
         */
        public Builder addEncoded(String name, String value) {
            names.add(name);
            values.add(value);
            return this;
        }

        public FormBody build() {
            return new FormBody(names, values);
        }
    }
}
