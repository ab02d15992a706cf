/*
 * Compresses a byte payload with java.util.zip's Deflater at its default settings into a new
 * array, and returns an empty array for null input.
 */
package com.meituan.android.yoda.xxtea;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Packs a payload before it is encrypted: deflated, so the encrypted text stays short.
 */
public final class PayloadEncoder {

    private PayloadEncoder() {
    }

    public static byte[] encode(byte[] payload) {
        if (payload == null) {
            return new byte[0];
        }
        Deflater deflater = new Deflater();
        deflater.setInput(payload);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(16, payload.length));
        byte[] buffer = new byte[1024];
        // Loops because each call writes at most 1024 bytes.
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
        }
        // Frees the native zlib memory the deflater holds.
        deflater.end();
        return out.toByteArray();
    }
}
