/*
 * Splits the secure part of a packet into its JSON text and body, and builds such a part back;
 * buildData and parseData share the layout, and with zip 1 the body is gzipped on build and
 * gunzipped on parse. parseData never throws: a short or inconsistent part leaves both fields
 * null, and a body that fails to gunzip becomes null.
 */
package com.dianping.nvnetwork.tunnel.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The secure part of a packet: a 2-byte big-endian length, that many bytes of JSON, then the body
 * (gzip-compressed when zip is 1).
 */
public class SecureTools {

    /**
     * Both fields stay null when parseData finds the part too short or its length field too large.
     */
    public static class ParseData {
        public String secureLoad;
        public byte[] rsp;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(byte[] b) {
        return b == null || b.length == 0;
    }

    /** Splits a secure part into its JSON and its body. A short or broken part gives empty fields. */
    public static ParseData parseData(int zip, byte[] array) {
        ParseData data = new ParseData();
        if (array == null || array.length < 2) {
            return data;
        }
        // Big-endian length of the JSON: bytes 0x01 0x02 give 258.
        int len = ((array[0] & 0xff) << 8) | (array[1] & 0xff);
        // A 10-byte part claiming 9 JSON bytes fails here, since only 8 bytes follow the length
        // field.
        if (len > array.length - 2) {
            return data;
        }
        data.secureLoad = new String(array, 2, len, StandardCharsets.UTF_8);
        int rest = array.length - 2 - len;
        byte[] body = new byte[rest];
        System.arraycopy(array, 2 + len, body, 0, rest);
        // An empty body is left as an empty array even with zip 1, since there is nothing to
        // gunzip.
        if (zip == 1 && rest > 0) {
            try {
                body = gunzip(body);
            } catch (IOException e) {
                // secureLoad is already set, so the caller gets the JSON with a null body.
                body = null;
            }
        }
        data.rsp = body;
        return data;
    }

    /** The secure part for a JSON and a body, the inverse of parseData. */
    public static byte[] buildData(int zip, String json, byte[] body) throws IOException {
        byte[] head = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        // The length must fit the 2-byte field, so the JSON may take at most 65535 bytes.
        if (head.length > 0xffff) {
            throw new IOException("secure payload too long");
        }
        if (zip == 1 && body != null && body.length > 0) {
            body = gzip(body);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(2 + head.length + (body == null ? 0 : body.length));
        out.write(head.length >>> 8);
        out.write(head.length);
        out.write(head);
        if (body != null) {
            out.write(body);
        }
        return out.toByteArray();
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        // close writes the gzip trailer; reading the buffer before it would give an incomplete
        // stream.
        gz.close();
        return out.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
