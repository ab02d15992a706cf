package com.dianping.parrot.kit.commons;

import android.content.Context;

/**
 * The context the chat kit's emoticons and sizes are read with.
 */
public class BellEmotionKit {

    private static Context context;

    public static void init(Context context) {
        BellEmotionKit.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static int dip2px(float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
