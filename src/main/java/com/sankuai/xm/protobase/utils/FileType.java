/*
 * Tells an image format from a file's first bytes: it reads at most eight bytes in one call and
 * tests the signatures in the order jpg, png, gif, bmp, tif.
 */
package com.sankuai.xm.protobase.utils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The type of an image file told from its first bytes: "jpg", "png", "gif", "bmp" or "tif";
 * "" when unknown or unreadable.
 */
public class FileType {
    public static String getFileType(String path) {
        byte[] head = new byte[8];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            // One read may return fewer than eight bytes, and -1 for an empty file, so every test
            // below checks n first.
            n = in.read(head);
        } catch (Exception e) {
            // A missing or unreadable file, or a null path, ends here with "".
            return "";
        }
        // Masks with 0xff because Java bytes are signed, so 0xFF read as a byte is -1.
        if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if (n >= 4 && ((head[0] == 'I' && head[1] == 'I' && head[2] == 42 && head[3] == 0)
                || (head[0] == 'M' && head[1] == 'M' && head[2] == 0 && head[3] == 42))) {
            return "tif";
        }
        return "";
    }
}
