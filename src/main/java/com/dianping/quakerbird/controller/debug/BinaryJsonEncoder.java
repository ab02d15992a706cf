/*
 * Serializes a JSON-like value tree into a byte array wrapped in a JS Value. writeValue writes a
 * one-byte tag ('D', 'S', 'B', 'O', 'A' or 'N') followed by that value's payload. Objects and
 * arrays recurse back into writeValue for their members. Ints and doubles are written big-endian
 * by the helper writers.
 */
package com.dianping.quakerbird.controller.debug;

import com.dianping.jscore.Value;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BinaryJsonEncoder {

    private final Object value;

    static {
        com.meituan.android.paladin.b.a("7dd13154fddbe6e2748f5dc8f12d43cc");
    }

    private void writeBoolean(ByteArrayOutputStream out, boolean b) {
        byte b1 = (byte) (b ? 1 : 0);
        out.write(b1);
    }

    /**
     * Writes four bytes, most significant first; for example, 258 becomes 00 00 01 02.
     */
    private void writeInt(ByteArrayOutputStream out, int i) {
        final byte[] bytes = new byte[4];
        bytes[0] = (byte) (i >>> 24);
        bytes[1] = (byte) (i >>> 16);
        bytes[2] = (byte) (i >>> 8);
        bytes[3] = (byte) i;
        out.write(bytes, 0, 4);
    }

    private void writeDouble(ByteArrayOutputStream out, double d) {
        final byte[] bytes = new byte[8];
        // Raw bits keep the exact IEEE 754 pattern, NaN payloads included, and are then written as
        // eight big-endian bytes.
        final long l = Double.doubleToRawLongBits(d);
        bytes[0] = (byte) (l >>> 56);
        bytes[1] = (byte) (l >>> 48);
        bytes[2] = (byte) (l >>> 40);
        bytes[3] = (byte) (l >>> 32);
        bytes[4] = (byte) (l >>> 24);
        bytes[5] = (byte) (l >>> 16);
        bytes[6] = (byte) (l >>> 8);
        bytes[7] = (byte) (l);
        out.write(bytes, 0, 8);
    }

    private void writeString(ByteArrayOutputStream out, String s) {
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (Exception e) {
            // If encoding fails, the string is written as length 0 with no bytes.
            b = new byte[0];
        }
        // Strings are length-prefixed with the UTF-8 byte count, not the char count.
        int len = b.length;
        writeInt(out, len);
        out.write(b, 0, len);
    }

    private void writeValue(ByteArrayOutputStream out, Object value) {
        if (value instanceof Number) {
            out.write('D');
            // Every Number is converted to a double through its decimal string; for example,
            // Integer 3 is written as 3.0.
            writeDouble(out, Double.valueOf(String.valueOf(value)));
        } else if (value instanceof String) {
            out.write('S');
            writeString(out, (String) value);
        } else if (value instanceof Boolean) {
            out.write('B');
            writeBoolean(out, (Boolean) value);
        } else if (value instanceof JSONObject) {
            out.write('O');
            JSONObject obj = (JSONObject) value;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys are written as their String.hashCode rather than as text, so the reader
                // must map hashes back to names. The object's entries are closed by a trailing int
                // 0.
                writeInt(out, key.hashCode());
                writeValue(out, obj.opt(key));
            }
            writeInt(out, 0);
        } else if (value instanceof JSONArray) {
            out.write('A');
            JSONArray obj = (JSONArray) value;
            // Arrays carry their element count up front instead of a terminator.
            writeInt(out, obj.length());
            for (int i = 0; i < obj.length(); i += 1) {
                writeValue(out, obj.opt(i));
            }
        } else {
            // null, JSONObject.NULL and any other type become a bare 'N' with no payload.
            out.write('N');
        }
    }

    public BinaryJsonEncoder(Object value) {
        this.value = value;
    }

    public Value encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, value);
        return new Value(out.toByteArray());
    }
}
