package com.dianping.dataservice;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * A request body part made of a string (UTF-8 unless a charset is given).
 */
public class StringInputStream extends ByteArrayInputStream {

    private final String string;

    public StringInputStream(String string) {
        this(string, "UTF-8");
    }

    public StringInputStream(String string, String charset) {
        super(string.getBytes(Charset.forName(charset)));
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }
}
