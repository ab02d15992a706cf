/*
 * Guesses a text encoding from the first two bytes of a file or stream, mapping known byte-order
 * marks to Unicode encodings and falling back to GBK, and closes the stream before returning the
 * name.
 */
package com.sankuai.xm.base.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CharsetUtils {
    private static boolean initialized = false;

    static {
        com.meituan.android.paladin.b.a("802e841846ed166ff9fe7cc978b220c4");
    }

    /**
     * 判断文件字符集
     *
     * @param file 文件
     * @return 字符串编码
     * @throws IOException IO异常
     */
    public static String detectCharset(File file) throws IOException {
        // The FileInputStream opened here is closed by the stream overload, both after the two
        // bytes are read and when that read fails.
        return detectCharset(new FileInputStream(file));
    }

    /**
     * 判断输入流字符集
     *
     * @param is 输入流
     * @return 字符串编码
     * @throws IOException IO异常
     */
    public static String detectCharset(InputStream is) throws IOException {
        if (is == null) {
            return "gb2312";
        }
        BufferedInputStream bis = new BufferedInputStream(is);
        int p;
        try {
            // Packs the first two bytes big-endian into one int, e.g. EF BB gives 0xefbb; read()
            // returns -1 at end of stream, so an empty stream gives (-1 << 8) + -1 = -257 and
            // falls to the GBK default.
            p = (bis.read() << 8) + bis.read();
        } catch (IOException e) {
            is.close();
            throw e;
        }

        String code;
        switch (p) {
            // Only the first two of the three UTF-8 byte-order-mark bytes are compared.
            case 0xefbb:
                code = "UTF-8";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            default:
                code = "GBK";
                break;
        }
        is.close();
        bis.close();
        return code;
    }
}
