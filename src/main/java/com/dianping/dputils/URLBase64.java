/*
 * Encodes bytes as URL-safe Base64 text without '=' padding and decodes such text back. A static
 * initializer fills the 64-character alphabet and its reverse lookup once, and both directions
 * share them.
 */
package com.dianping.dputils;

/**
 * URL-safe Base64 without padding, using '-' and '_'.
 */
public class URLBase64 {

    private static final char[] base = new char[64];
    /**
     * Indexed by character code; only the 64 alphabet characters are given values, and any other
     * code below 128 maps to 0.
     */
    private static final int[] reverse = new int[128];
    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            base[i] = c;
            reverse[c] = i;
            i++;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            base[i] = c;
            reverse[c] = i;
            i++;
        }
        for (char c = '0'; c <= '9'; c++) {
            base[i] = c;
            reverse[c] = i;
            i++;
        }
        base[i] = '-'; reverse['-'] = i;
        i++;
        base[i] = '_'; reverse['_'] = i;
    }

    public static String encode(byte buf[], int offset, int length) {
        // The buffer is sized as if the text were padded, with 4 characters per started 3-byte
        // group: 5 bytes need 8 slots.
        char ar[] = new char[((length + 2) / 3) * 4];
        int i = 0, j = 0;
        while (i < length) {
            byte b0 = buf[offset+i++], b1 = 0, b2 = 0;
            // Missing trailing bytes count as zero so the last group still yields four characters;
            // the extra ones are dropped after the loop.
            if (i < length)
                b1 = buf[offset+i++];
            if (i < length)
                b2 = buf[offset+i++];

            int mask = 0x3F;
            ar[j++] = base[(b0 >> 2) & mask];
            // b1 & 0xFF stops a negative byte's sign bits from spilling into the result before the
            // shift; the mask then keeps 6 bits.
            ar[j++] = base[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
            ar[j++] = base[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
            ar[j++] = base[b2 & mask];
        }
        // The fall-through is deliberate: a remainder of 1 drops two characters and a remainder of
        // 2 drops one, so 5 bytes give 8 - 1 = 7 characters.
        switch (length % 3) {
        case 1:
            --j;
        case 2:
            --j;
        }
        return new String(ar, 0, j);
    }

    public static String encode(byte buf[]) {
        return encode(buf, 0, buf.length);
    }

    public static byte[] decode(String s) {
        // The length is rounded up to a multiple of 4 and delta counts the missing padding: 7
        // characters give dlen 8, delta 1, and 8*3/4 - 1 = 5 bytes.
        int dlen = ((s.length() + 3) / 4) * 4;
        int delta = dlen - s.length();

        byte[] buffer = new byte[dlen*3/4 - delta];
        int bufferPtr = 0;
        for (int i = 0; i < s.length(); i += 4) {
            int c0 = reverse[s.charAt(i)];
            int c1 = reverse[s.charAt(i + 1)];
            buffer[bufferPtr++] = (byte) (((c0 << 2) | (c1 >> 4)) & 0xFF);
            // The buffer fills exactly when the real data ends, so these breaks stop before
            // reading characters past the end of a short last group.
            if (bufferPtr >= buffer.length)
                break;
            int c2 = reverse[s.charAt(i + 2)];
            buffer[bufferPtr++] = (byte) (((c1 << 4) | (c2 >> 2)) & 0xFF);
            if (bufferPtr >= buffer.length)
                break;
            int c3 = reverse[s.charAt(i + 3)];
            buffer[bufferPtr++] = (byte) (((c2 << 6) | c3) & 0xFF);
        }

        return buffer;
    }

    private URLBase64() {
        // don't make it instantiable; hide constructor
    }
}
