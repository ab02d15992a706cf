/*
 * Interfaces for intercepting a request: a chain exposes the request and method, and proceed
 * passes params onward with a callback.
 */
package com.meituan.android.mrn.network;

import com.meituan.android.mrn.module.utils.MRNModuleCallback;

import org.json.JSONObject;

public interface MRNRequestModuleInterceptor {
    interface Processor {
        void proceed(JSONObject params, MRNModuleCallback callback);
    }
    
    interface Chain extends Processor {
        JSONObject getRequest();

        String getMethod();
    }

    /**
     * Gets a chain positioned one step further.
     */
    void intercept(Chain chain, MRNModuleCallback callback);
}
