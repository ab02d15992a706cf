/*
 * Compresses a byte array in one pass with a default Deflater (zlib format), returning an empty
 * array for null input.
 */
package com.meituan.android.common.utils.mtguard;

import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class ZipUtil {
    public static byte[] compress(byte[] data) {
        byte[] empty = new byte[0];
        if (data == null) {
            return empty;
        } else {
            Deflater deflater = new Deflater();
            deflater.reset();
            deflater.setInput(data);
            deflater.finish();
            // The input length is only the initial capacity; the stream grows if the deflated
            // output is larger, as with tiny or random input.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

            // falls back to the uncompressed input if deflating fails
            byte[] output = data;
            try {
                byte[] buffer = new byte[1024];

                // Each deflate call fills at most 1024 bytes, so looping until finished drains
                // everything; about 2500 output bytes take three passes.
                while(!deflater.finished()) {
                    int count = deflater.deflate(buffer);
                    outputStream.write(buffer, 0, count);
                }

                output = outputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // Frees the Deflater's native memory on both the success and fallback paths.
            deflater.end();
            return output;
        }
    }

    static {
        b.a("e0637cb215d8718c5862e412faa936ab");
    }
}
