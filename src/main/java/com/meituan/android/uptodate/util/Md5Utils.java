/*
 * Computes lowercase hexadecimal MD5 digests, either of a byte array in memory or of a file
 * streamed in 8192-byte chunks. Both turn the 16-byte digest into a 32-character string, two
 * characters per byte, and return null when anything throws.
 */
package com.meituan.android.uptodate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {

    static {
        com.meituan.android.paladin.b.a("e7ab34af44cf751d03666b97d2263fd1");
    }

    public final static String md5Bytes(byte[] vbdata) { 
        final char hexDigits[] = { 
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
            'a', 'b', 'c', 'd', 'e', 'f' 
        }; 
        try { 
            java.security.MessageDigest mdInst = java.security.MessageDigest.getInstance("MD5"); 
            mdInst.update(vbdata); 
            byte[] md = mdInst.digest(); 
            int j = md.length; 
            char str[] = new char[j * 2]; 
            int k = 0; 
            for (int i = 0; i < j; i++) { 
                byte byte0 = md[i]; 
                // The byte is widened to a signed int, so the mask after the shift keeps the index
                // within 0..15; for 0xAB (-85), -85 >>> 4 is 0x0FFFFFFA, masked to 10, giving 'a',
                // and the low nibble 11 gives 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0x0f]; 
                str[k++] = hexDigits[byte0 & 0x0f]; 
            } 
            return new String(str); 
        } catch (Exception e) { 
            return null; 
        }
    } 
 
    public static final String md5File (File file) { 
         InputStream fis = null; 
        char hexDigits[] = { 
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
            'a', 'b', 'c', 'd', 'e', 'f' 
        };      
        try { 
            fis = new FileInputStream(file); 
            MessageDigest md = MessageDigest.getInstance("MD5"); 
            byte[] buffer = new byte[8192]; 
            int length = -1; 
            // Each chunk goes to the digest with its actual length, so a short final read hashes
            // only the bytes read; the loop stops when read returns -1 at end of file.
            while ((length = fis.read(buffer, 0, 8192)) > -1) { 
                md.update(buffer, 0, length); 
            } 
            byte[] vbdata = md.digest(); 
            int j = vbdata.length; 
            char str[] = new char[j * 2]; 
            int k = 0; 
            for (int i = 0; i < j; i++) { 
                byte byte0 = vbdata[i]; 
                str[k++] = hexDigits[byte0 >>> 4 & 0x0f]; 
                str[k++] = hexDigits[byte0 & 0x0f]; 
            } 
            return new String(str); 
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null; 
        } finally{ 
            // The stream is closed on every path, including failure, and any close error is
            // ignored, so the digest or null already chosen is still returned.
            if (fis != null) { 
                try { 
                    fis.close(); 
                } catch (IOException e) { 
                } 
            } 
        } 
    } 
}
