/*
 * Initialises NetworkLog with a context; it extends LogUtils2, which holds the static log helper.
 */
package com.dianping.live.live.utils;

import android.content.Context;

import com.dianping.networklog.NetworkLog;

public class NetLogInitializer extends LogUtils2 {
    public static void initNetLog(Context context) {
        NetworkLog.init(context);
    }

}
