package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The body of an HTTP response: its content type, length (-1 when unknown) and bytes.
 */
public abstract class ResponseBody {

    public abstract String contentType();

    public abstract long contentLength();

    public abstract InputStream source();

    /** Closes the body's source. */
    public void close() throws IOException {
        InputStream in = source();
        if (in != null) {
            in.close();
        }
    }

    /** The whole body as UTF-8 text; the source is read to its end and closed. */
    public String string() throws IOException {
        InputStream in = source();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** A builder for a body of the same type and length whose bytes come from another source. */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private final String contentType;
        private final long contentLength;
        private InputStream source;

        Builder(ResponseBody body) {
            contentType = body.contentType();
            contentLength = body.contentLength();
            source = body.source();
        }

        public Builder soure(InputStream source) {
            this.source = source;
            return this;
        }

        public ResponseBody build() {
            final InputStream in = source;
            return new ResponseBody() {
                @Override
                public String contentType() {
                    return contentType;
                }

                @Override
                public long contentLength() {
                    return contentLength;
                }

                @Override
                public InputStream source() {
                    return in;
                }
            };
        }
    }
}
