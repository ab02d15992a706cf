package com.dianping.titans.cache;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A resource's content with its MIME type.
 */
public class MimeTypeInputStream extends FilterInputStream {
    public final String mimeType;

    public MimeTypeInputStream(String mimeType, InputStream in) {
        super(in);
        this.mimeType = mimeType;
    }
}
