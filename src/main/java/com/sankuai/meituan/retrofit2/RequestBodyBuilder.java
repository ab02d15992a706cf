package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes request bodies from bytes and a content type.
 */
public final class RequestBodyBuilder {

    private RequestBodyBuilder() {
    }

    public static RequestBody build(final byte[] content, final String contentType) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content);
            }
        };
    }

    /** Told, as a file body is written, how many of its bytes are out. */
    public interface FileTransferCallbacks {
        void onProgressUpdate(long writtenLength, long totalLength);
    }

    /** A body that streams the file's bytes when it is written. */
    public static RequestBody build(final java.io.File file, final String contentType) {
        return build(file, contentType, null);
    }

    /** A file body that reports its progress to the callbacks (null: none) after each chunk written. */
    public static RequestBody build(final java.io.File file, final String contentType,
            final FileTransferCallbacks callbacks) {
        if (file == null) {
            throw new NullPointerException("file == null");
        }
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    long written = 0;
                    long total = file.length();
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (callbacks != null) {
                            callbacks.onProgressUpdate(written, total);
                        }
                    }
                }
            }
        };
    }
}
