package com.sankuai.xm.base.util;

import com.sankuai.xm.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExifUtils {

    static {
        com.meituan.android.paladin.b.a("096958547889d2f11a775e1bcfb28e8c");
    }

    /**
     * 将 Orientation 写入 exif 信息并输出
     *
     * @param in 输入流
     * @param out 输出流
     * @param diff Orientation 值
     */
    public static void writeOrientation(InputStream in, OutputStream out, int diff) {
        // IO failures are logged and swallowed, so out may be partly written. Neither stream is
        // closed here.
        try {
            ExifInterface exifInterface = new ExifInterface(in);
            // diff is stored as its decimal string.
            exifInterface.setAttribute("Orientation", "" + diff);
            exifInterface.saveAttributes(out);
        } catch (IOException e) {
            Logger.logException("ExifUtils", e);
        }
    }
}
