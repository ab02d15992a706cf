/*
 * Initialises the b_2 messaging SDK once per process, using the release environment and the
 * application context. Later calls return at once.
 */
package com.dianping.utils;

import android.content.Context;

import com.sankuai.xm.live.b_2;
import com.sankuai.xm.network.setting.EnvType;

public class IMInitManager {

    private static boolean isSDKInit = false;

    public static void init(Context context) {
        if (isSDKInit) return;
        b_2.a((short) 18, EnvType.ENV_RELEASE, context.getApplicationContext());
        isSDKInit = true;
    }
}
