/*
 * Holds one shared reporter that turns an MRNBridgeErrorBean into a Babel real-time log under the
 * tag MRNBridgeError; a null bean sends nothing.
 */
package com.meituan.android.mrn.monitor;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports failed bridge calls to the monitoring log, one record a failure.
 */
public class MRNBridgeErrorReport {
    public static final String BABEL_TAG = "MRNBridgeError";

    private static final MRNBridgeErrorReport INSTANCE = new MRNBridgeErrorReport();

    public static MRNBridgeErrorReport getInstance() {
        return INSTANCE;
    }

    public void reportError(MRNBridgeErrorBean bean) {
        if (bean == null) {
            return;
        }
        // The error message becomes the log's body, while the call's source, native flag and title
        // go as tags.
        Map<String, Object> tags = new HashMap<>();
        tags.put("source", bean.source);
        tags.put("isNative", bean.isNative);
        tags.put("title", bean.title);
        Babel.logRT(BABEL_TAG, bean.errorMessage, tags);
    }
}
