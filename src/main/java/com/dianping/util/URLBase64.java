package com.dianping.util;

import com.meituan.android.paladin.b;

/**
 * Utility class for URL-safe base64.
 */
public class URLBase64 {

    static {
        b.a("2ac79baf33b2f0dbdbf14b58618ef199");
    }

    private URLBase64() {
    }

    // BASE64 characters are stored in this array
    private final static char[] base = new char[64];

    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++, i++) {
            base[i] = c;
        }
        for (char c = 'a'; c <= 'z'; c++, i++) {
            base[i] = c;
        }
        for (char c = '0'; c <= '9'; c++, i++) {
            base[i] = c;
        }
        // '-' and '_' take the place of '+' and '/', so the output needs no URL escaping.
        base[i++] = '-';
        base[i] = '_';
    }

    // This array maps the characters to their 6 bit values
    private final static int[] reverse = new int[128];

    static {
        // reverse is indexed by char code. Characters outside the alphabet map to 0, and codes of
        // 128 or more overflow the array.
        for (int i = 0; i < base.length; i++) {
            reverse[base[i]] = i;
        }
    }

    /**
     * Encodes a byte array with BASE64. No padding characters in the result.
     *
     * @param block array to encode
     * @param start index to start encoding
     * @param count number of bytes to encode
     * @return a <code>String</code> containing the encoded bytes.
     */
    public static String encode(byte[] block, int start, int count) {

        // Rounds up to whole 4-char groups, e.g. count 5 gives 8 slots.
        char[] code = new char[(count + 2) / 3 * 4];
        int in = start;
        int end = start + count;
        int out = 0;
        while (in < end) {
            // Bytes are signed. The low bytes are masked with 0xff before right shifts, and each
            // index is cut to 6 bits with 077, so sign bits never reach the table.
            int first = block[in++];
            int second = 0;
            if (in < end) {
                second = block[in++];
            }
            int third = 0;
            if (in < end) {
                third = block[in++];
            }
            code[out++] = base[(first >> 2) & 077];
            code[out++] = base[(first << 4 | (second & 0xff) >> 4) & 077];
            code[out++] = base[(second << 2 | (third & 0xff) >> 6) & 077];
            code[out++] = base[third & 077];
        }

        // Drops chars that came only from zero-filled bytes, with an intentional fall-through. For
        // example, 5 bytes fill 8 slots and count % 3 == 2 trims this to 7 chars. One leftover
        // byte trims two.
        switch (count % 3) {
            case 1:
                out--;
            case 2:
                out--;
        }

        return new String(code, 0, out);
    }

    /**
     * Encodes a byte array with BASE64. No padding characters in the result.
     *
     * @param block array to encode
     * @return a <code>String</code> containing the encoded bytes.
     */
    public static String encode(byte[] block) {
        return encode(block, 0, block.length);
    }

    /**
     * Decodes a byte array with BASE64.
     *
     * @param code to decode
     * @return an array containing the resulting bytes.
     */
    public static byte[] decode(String code) {
        // code length plus padding number should be 4 time's integer
        int accum_len = (code.length() + 3) / 4 * 4;

        // Expects unpadded input like encode's output. For example, 7 chars give accum_len 8 and
        // 8*3/4 - 1 = 5 bytes.
        byte[] array = new byte[accum_len * 3 / 4 - (accum_len - code.length())];

        int index = 0;

        for (int i = 0; i < code.length(); i += 4) {

            int accum = ((reverse[code.charAt(i)]) << 6)
                    | reverse[code.charAt(i + 1)];

            // all 8 bits of calculating result should be copied
            array[index++] = (byte) ((accum >> 4) & 0xff);
            // These breaks end a trailing group of 2 or 3 chars once the array is full, before its
            // later chars are read.
            if (index >= array.length) {
                break;
            }

            accum = (accum << 6) | reverse[code.charAt(i + 2)];

            // here we copy only 8 bite of calculating result
            array[index++] = (byte) ((accum >> 2) & 0xff);
            if (index >= array.length) {
                break;
            }

            accum = (accum << 6) | reverse[code.charAt(i + 3)];

            // here we copy only 8 bite of calculating result
            array[index++] = (byte) ((accum) & 0xff);
        }

        return array;
    }
}
