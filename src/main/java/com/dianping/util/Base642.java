/*
 * Encodes bytes with a URL-safe Base64 alphabet and decodes such strings back, writing no '='
 * padding. A static block fills encodeTable with A–Z, a–z, 0–9, '-' and '_' as values 0–63, and
 * fills decodeTable as its inverse, indexed by character code. Both methods read only these tables
 * and keep no other state.
 */
package com.dianping.util;

public class Base642 {
    private Base642() {}

    private static final char[] encodeTable = new char[64];
    private static final int[] decodeTable = new int[128];

    static {
        com.meituan.android.paladin.b.a("2ac79baf33b2f0dbdbf14b58618ef199");
        char charIndex = 0;
        for (char c = 'A'; c <= 'Z'; ++c, ++charIndex) {
            encodeTable[charIndex] = c;
            decodeTable[c] = charIndex;
        }
        for (char c = 'a'; c <= 'z'; ++c, ++charIndex) {
            encodeTable[charIndex] = c;
            decodeTable[c] = charIndex;
        }
        for (char c = '0'; c <= '9'; ++c, ++charIndex) {
            encodeTable[charIndex] = c;
            decodeTable[c] = charIndex;
        }
        encodeTable[charIndex] = '-';
        decodeTable['-'] = charIndex++;
        encodeTable[charIndex] = '_';
        decodeTable['_'] = charIndex;
    }

    public static String encode(byte[] data, int offset, int length) {
        // The output is sized for whole four-character groups. For example, length 5 gives (7/3)*4
        // = 8 slots, and the last slot is trimmed when the string is built.
        char[] out = new char[((length + 2) / 3) * 4];

        for (int i = 0, index = 0; i < length; i += 3) {
            // The next three bytes
            int b0 = data[i + offset];
            // Missing bytes at the end of the last group read as 0, so the shifts below still give
            // valid 6-bit indexes.
            int b1 = i + 1 < length ? data[i + 1 + offset] : 0;
            int b2 = i + 2 < length ? data[i + 2 + offset] : 0;

            out[index++] = encodeTable[0x3f & (b0 >> 2)];
            // b1 and b2 are masked with 0xff before the right shift because Java bytes are
            // sign-extended; the outer 0x3f mask then keeps only six bits.
            out[index++] = encodeTable[0x3f & (b0 << 4 | (0xff & b1) >> 4)];
            out[index++] = encodeTable[0x3f & (b1 << 2 | (0xff & b2) >> 6)];
            out[index++] = encodeTable[0x3f & b2];
        }
        // No padding characters: the trailing characters of an incomplete group are dropped
        return new String(out, 0, out.length - (3 - (length % 3)) % 3);
    }

    public static String encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    public static byte[] decode(String str) {
        // padding is the number of characters needed to complete the last four-character group.
        // For example, 7 characters give 4*2 - 7 = 1.
        int padding = 4 * ((str.length() + 3) / 4) - str.length();

        // The decoded length is 3 bytes per full group minus one byte per missing character. For 7
        // characters this is 3*8/4 - 1 = 5 bytes.
        byte[] out = new byte[3 * (padding + str.length()) / 4 - padding];

        for (int i = 0, data_length = 0; i < str.length(); i += 4) {
            // decodeTable is indexed by character code, so only characters below 128 fit; ASCII
            // characters not set in the static block map to 0.
            int g0 = decodeTable[str.charAt(i)];
            int g1 = decodeTable[str.charAt(i + 1)];

            out[data_length++] = (byte) (0xff & (g0 << 2 | g1 >> 4));
            // Stopping once out is full keeps a short final group from reading past the end of the
            // string. In the 7-character case, the loop breaks after the fifth byte and never
            // calls charAt(7).
            if (data_length >= out.length) break;
            int g2 = decodeTable[str.charAt(i + 2)];
            out[data_length++] = (byte) (0xff & (g1 << 4 | g2 >> 2));
            if (data_length >= out.length) break;
            int g3 = decodeTable[str.charAt(i + 3)];
            out[data_length++] = (byte) (0xff & (g2 << 6 | g3));
        }
        return out;
    }
}
