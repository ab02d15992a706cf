/*
 * Sends info and error logs to the codeLog set on IMBaseEnvironment or, when none is set, to
 * android.util.Log with the given tag. The two-argument forms pass a null tag.
 */
package com.dianping.imagemanager.utils;

import android.util.Log;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.meituan.android.paladin.b;

public class CodeLogUtils {
    static {
        b.a("a48bec2c1a0a6f1edddaafd3ca4a0b79");
    }

    public static void i(Class clazz, String msg) {
        i(clazz, null, msg);
    }

    public static void e(Class clazz, String msg) {
        e(clazz, null, msg);
    }

    /**
     * The class is passed only to the custom logger; the android.util.Log fallback uses just the
     * tag and message.
     */
    public static void i(Class clazz, String tag, String msg) {
        if (IMBaseEnvironment.getInstance().codeLog != null) {
            IMBaseEnvironment.getInstance().codeLog.i(clazz, tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void e(Class clazz, String tag, String msg) {
        if (IMBaseEnvironment.getInstance().codeLog != null) {
            IMBaseEnvironment.getInstance().codeLog.e(clazz, tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

}
