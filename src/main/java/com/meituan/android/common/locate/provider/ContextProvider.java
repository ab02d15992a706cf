/*
 * Keeps one process-wide Context in a static field; getContext returns null until setContext is
 * called.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;

import com.meituan.android.paladin.b;

public class ContextProvider {

    private static Context sContext;

    static {
        b.a("f5530439c924e55c55ef7f6edb0163c9");
    }

    public static Context getContext(){
        return sContext;
    }

    public static void setContext(Context context){
        ContextProvider.sContext = context;
    }
}
