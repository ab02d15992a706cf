/*
 * Defines a BindingX event handler that attaches to nothing. Every lifecycle hook is empty, and
 * onCreate and onDisable both return false.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.meituan.android.paladin.b;

import java.util.Map;

public class BinderWatchHandler extends AbstractEventHandler {
    static {
        b.a("517b6845d44bea02c1f2f535109595d5");
    }

    public BinderWatchHandler(Context context, e platformManager, Object... args) {
        super(context, platformManager, args);
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    protected void onExit(@NonNull Map<String, Object> values) {

    }

    @Override
    public boolean onCreate(@NonNull String sourceType, @NonNull String instanceId) {
        // Returning false reports that no event source was set up for this source type.
        return false;
    }

    @Override
    public void onStart(@NonNull String token, @NonNull String sourceType) {
    }

    @Override
    public boolean onDisable(@NonNull String token, @NonNull String sourceType) {
        return false;
    }
}
