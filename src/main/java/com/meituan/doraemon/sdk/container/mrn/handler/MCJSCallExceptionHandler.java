/*
 * Receives JavaScript call exceptions from the engine and reports each one as a single error
 * metric instead of rethrowing. Each report is tagged with whether the page runs alone, a value
 * fixed at construction, and with the current process mode read from MCProcessHorn.
 */
package com.meituan.doraemon.sdk.container.mrn.handler;

import com.facebook.react.bridge.ReadableArray;
import com.meituan.android.mrn.engine.JSCallExceptionHandler;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;

public class MCJSCallExceptionHandler implements JSCallExceptionHandler {

    private final boolean isAlone;

    static {
        PaladinResources.record("cc402d6f6bf81aa999a13da016ba467a");
    }

    public MCJSCallExceptionHandler(boolean isAlone) {
        this.isAlone = isAlone;
    }

    @Override
    public void handleException(String title, ReadableArray stack) {
        MCLog.e("catchJSError：title=" + title);
        // Counts one error per call. Only the title is logged; the stack is not recorded anywhere.
        MCMetricsData.obtain()
                .addValue("MC_MINI_APP_JS_ERROR", 1)
                .addTag("MCPageIsAlone", isAlone)
                .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                .send();
    }
}
