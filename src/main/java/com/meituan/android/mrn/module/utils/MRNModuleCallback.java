package com.meituan.android.mrn.module.utils;

import org.json.JSONObject;

/**
 * The answer of an MRN native module call (a request module, the page router): one success with
 * its result, or one failure with its code, cause and detail.
 */
public interface MRNModuleCallback {

    void onSuccessResult(JSONObject result);

    void onFailResult(String errorCode, Throwable throwable, JSONObject errorInfo);
}
