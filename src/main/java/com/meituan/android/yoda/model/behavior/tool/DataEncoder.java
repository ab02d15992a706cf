/*
 * Turns a string, or a map of parameters, into an encoded string. The text's bytes are compressed
 * with java.util.zip.Deflater, and the compressed bytes are passed to XxteaCipher.encryptToString.
 * encodeParams joins the entries into key=value pairs separated by &, then goes through
 * encodeString. Any failure inside encodeString returns an empty string instead of throwing.
 */
package com.meituan.android.yoda.model.behavior.tool;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.xxtea.XxteaCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

public class DataEncoder {

    static {
        PaladinResources.register("658dfd477ca4838c33fc373e40d22ac0");
    }


    public static String encodeString(String string){
        try {
            // getBytes uses the platform default charset; a null string throws inside the try and
            // ends as an empty result.
            return XxteaCipher.encryptToString(deflate(string.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String encodeParams(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            // Checked before building so the trailing-separator removal below never runs on an
            // empty builder.
            return "";
        }

        StringBuilder paramsBuilder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        // HashMap iteration order is unspecified, so {a=1, b=2} may give a=1&b=2 or b=2&a=1; a
        // null key or value appears as the text null.
        for (Map.Entry<String, String> entry : entrySet) {
            paramsBuilder.append(entry.getKey());
            paramsBuilder.append("=");
            paramsBuilder.append(entry.getValue());
            paramsBuilder.append("&");
        }

        // Drops the & after the last pair.
        paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
        return encodeString(paramsBuilder.toString());
    }


    // Returns the input unchanged if compression fails
    private static byte[] deflate(final byte[] b) {
        // finish is called before the loop, so deflate keeps producing output until finished
        // reports true, draining at most 1024 bytes per pass.
        Deflater deflater = new Deflater();
        deflater.reset();
        deflater.setInput(b);
        deflater.finish();

        byte[] result = b;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        try {
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                bos.write(buffer, 0, n);
            }
            // Only replaces the input when the loop completes; an exception leaves result as the
            // original bytes.
            result = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frees the compressor's native resources; a caught exception does not skip this.
        deflater.end();
        return result;
    }
}
