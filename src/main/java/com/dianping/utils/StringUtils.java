/*
 * Puts a text string on the system clipboard through the older android.text ClipboardManager taken
 * from the given context.
 */
package com.dianping.utils;

import android.content.Context;
import android.text.ClipboardManager;

import com.meituan.android.paladin.b;

public class StringUtils {

    static {
        b.a("56d179ef74098ac94b8a8946adfd122c");
    }

    public static void copy2ClipBoard(Context context , String replay) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        clipboardManager.setText(replay);
    }
}
