/*
 * Supplies an event handler that takes the usual constructor arguments but binds to nothing.
 * onCreate and onDisable both return false, and every lifecycle callback is empty, so no listener
 * is ever attached or removed.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;

import java.util.Map;

public class NoopEventHandler extends AbstractEventHandler {

    public NoopEventHandler(Context context, com.alibaba.android.bindingx.core.e platformManager, Object... configs) {
        super(context, platformManager,configs);
    }

    @Override
    public boolean onCreate(@NonNull final String token, @NonNull String targetInstanceId) {
        // Returning false reports that nothing was set up for this token.
        return false;
    }

    @Override
    public boolean onDisable(@NonNull final String token, @NonNull String targetInstanceId) {
        // Returning false here likewise reports that there was nothing to undo.
        return false;
    }

    /**
     * 以下功能没有用到，只为接口实现而空写
     */
    @Override
    public void onStart (@NonNull final String sourceInstanceId, @NonNull String targetInstanceId) {
    }

    @Override
    protected void onExit(@NonNull final Map<String, Object> params) {

    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }
}
