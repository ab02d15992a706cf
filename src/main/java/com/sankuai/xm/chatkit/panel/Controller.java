/*
 * Base for the input-panel controllers. It keeps the Context given at construction and sends log
 * text to ChatLogger. performDestroy, callable only inside the package, runs the overridable
 * onDestroy hook.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.util.ChatLogger;

abstract public class Controller {
    private final Context mContext;

    public Controller(Context context) {
        mContext = context;
    }

    final void performDestroy() {
        onDestroy();
    }

    protected void onDestroy() {
    }

    protected final Context getContext() {
        return mContext;
    }

    protected void log(String text) {
        ChatLogger.log(text);
    }
}
