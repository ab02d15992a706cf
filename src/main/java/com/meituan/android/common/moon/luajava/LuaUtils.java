/*
 * Formats a throwable's stack frames as one string, each frame's text followed by a newline, so a
 * trace can be handled as plain text.
 */
package com.meituan.android.common.moon.luajava;

import com.meituan.android.paladin.PaladinResources;

public class LuaUtils {

    static {
        PaladinResources.register("");
    }

    public static String stackTrace(Throwable e) {
        StackTraceElement[] stackElements = e.getStackTrace();
        StringBuilder berichtBuilder = new StringBuilder(64);

        for (int i = 0; i < stackElements.length; i++) {
            berichtBuilder.append(stackElements[i]).append("\n");
        }
        return berichtBuilder.toString();
    }
}
