/*
 * Turns a file error code into text; every code, including unknown ones, yields the same fixed
 * message.
 */
package com.sankuai.xm.file;

import com.meituan.android.paladin.b;

public class FileErrors {
    static {
        b.a("3d821e371a9ed08a3b506a5edd66274b");
    }

    public static String getErrorMessage(int errorCode) {
        return "File error";
    }
}
