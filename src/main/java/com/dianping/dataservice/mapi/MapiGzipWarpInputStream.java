/*
 * Compresses the whole wrapped stream into memory when LazyInputStream opens it, then serves the
 * compressed bytes from a byte array, so the full gzip body exists before any of it is read.
 */
package com.dianping.dataservice.mapi;

import com.dianping.nvnetwork.util.LazyInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A mapi body sent gzipped: the wrapped stream's bytes, compressed. MapiProtocol encrypts it
 * before it is sent.
 */
public class MapiGzipWarpInputStream extends LazyInputStream {

    private final InputStream source;

    public MapiGzipWarpInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    protected InputStream openStream() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        byte[] buf = new byte[4096];
        int n;
        while ((n = source.read(buf)) > 0) {
            gzip.write(buf, 0, n);
        }
        // close finishes the gzip stream and writes its trailer; taking the bytes before it would
        // give a truncated archive.
        gzip.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
