/*
 * Compresses and inflates whole byte arrays in memory with zlib's Deflater and Inflater. Output is
 * drained in 1 KB steps into a growing byte stream. Both directions map null input to an empty
 * array.
 */
package com.meituan.android.common.dfingerprint.utils;

import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtil {
    static {
        PaladinResources.register("bd2da04ada405a513258acd1c0566735");
    }

    public static byte[] compress(byte[] data) {
        byte[] b = new byte[0];
        if (data == null) {
            return b;
        }
        Deflater compressor = new Deflater();
        compressor.reset();
        compressor.setInput(data);
        compressor.finish();
        // The input length is only an initial capacity; the stream grows if the output is larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            // Because finish() was called, deflate keeps emitting until all input is flushed. For
            // example, 3000 bytes that compress to 1500 take two passes, writing 1024 bytes and
            // then 476.
            while (!compressor.finished()) {
                int i = compressor.deflate(buf);
                bos.write(buf, 0, i);
            }
            b = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // on failure the input is returned unchanged
            b = data;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frees the Deflater's native memory; the instance cannot be used after this.
        compressor.end();
        return b;
    }
    public static byte[] decompress(byte[] data) {
        byte[] b = new byte[0];
        if (data == null) {
            return b;
        }
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(data);

        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // With truncated input, or a stream that needs a preset dictionary, inflate keeps
                // returning 0 and finished() never turns true. This check turns that stall into an
                // error instead of an endless loop.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("incomplete compressed data");
                }
                o.write(buf, 0, i);
            }
            b = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // on failure the input is returned unchanged
            b = data;
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frees the Inflater's native memory; the instance cannot be used after this.
        decompresser.end();
        return b;
    }

}
