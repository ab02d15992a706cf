/*
 * Serializes a JSON-like value tree into a tagged byte format and wraps the bytes in a jscore
 * Value. encode fills one buffer through writeObject, which writes a one-byte type tag and then
 * recurses through objects and arrays, while the fixed-width writers emit big-endian integers and
 * doubles.
 */
package com.dianping.picassocontroller.debug;

import com.dianping.jscore.Value;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBinaryEncoder {
    private final Object data;

    static {
        com.meituan.android.paladin.b.a("1cbb5be808f442a230be0108c8155de4");
    }

    private void writeBoolean(ByteArrayOutputStream bos, boolean value) {
        bos.write(value ? (byte)1 : (byte)0);
    }

    /**
     * Writes the four bytes most significant first; for example 258 becomes 00 00 01 02.
     */
    private void writeInt(ByteArrayOutputStream bos, int value) {
        bos.write((byte)(value >>> 24));
        bos.write((byte)(value >>> 16));
        bos.write((byte)(value >>> 8));
        bos.write((byte)(value));
    }

    private void writeDouble(ByteArrayOutputStream bos, double value) {
        // Raw bits keep NaN payloads as they are, and the eight bytes follow the same big-endian
        // order as writeInt.
        long bits = Double.doubleToRawLongBits(value);

        bos.write((byte)(bits >>> 56));
        bos.write((byte)(bits >>> 48));
        bos.write((byte)(bits >>> 40));
        bos.write((byte)(bits >>> 32));
        bos.write((byte)(bits >>> 24));
        bos.write((byte)(bits >>> 16));
        bos.write((byte)(bits >>> 8));
        bos.write((byte)(bits));
    }

    /**
     * Prefixes the UTF-8 bytes with their byte count, not the char count; if encoding throws,
     * length 0 is written with no bytes.
     */
    private void writeString(ByteArrayOutputStream bos, String str) {
        byte[] buff = null;
        try {
            buff = str.getBytes("UTF-8");
        } catch (Exception e) {
            buff = new byte[0];
        }

        int length = buff.length;
        writeInt(bos, length);
        bos.write(buff, 0, length);
    }

    private void writeObject(ByteArrayOutputStream bos, Object data) {
        if (data instanceof Number) {
            bos.write('D');

            // Every Number, integer or not, is stored as an 8-byte double parsed from its string
            // form.
            writeDouble(bos, Double.valueOf(String.valueOf(data)));
        } else if (data instanceof String) {
            bos.write('S');

            writeString(bos, (String)data);
        } else if (data instanceof Boolean) {
            bos.write('B');

            writeBoolean(bos, (Boolean)data);
        } else if (data instanceof JSONObject) {
            bos.write('O');

            JSONObject obj = (JSONObject)data;

            Iterator<String> iterator = obj.keys();

            // keys are written as their hash codes, terminated by 0
            while (iterator.hasNext()) {
                String key = iterator.next();

                // Only the key's hash is written, so the key text cannot be recovered from the
                // output.
                writeInt(bos, key.hashCode());

                writeObject(bos, obj.opt(key));
            }

            writeInt(bos, 0);
        } else if (data instanceof JSONArray) {
            bos.write('A');

            JSONArray array = (JSONArray)data;

            int arrayLength = array.length();
            // The length comes first, so a reader knows how many tagged elements follow and no
            // terminator is needed.
            writeInt(bos, arrayLength);

            for (int i = 0; i < array.length(); i++) {
                writeObject(bos, array.opt(i));
            }
        } else {
            // null, JSONObject.NULL and any other type all become a bare N tag with no payload.
            bos.write('N');
        }
    }

    public JsonBinaryEncoder(Object data) {
        this.data = data;
    }

    public Value encode() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        writeObject(bos, this.data);

        return new Value(bos.toByteArray());
    }
}
