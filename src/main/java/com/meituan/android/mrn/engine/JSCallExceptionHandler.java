package com.meituan.android.mrn.engine;

import com.facebook.react.bridge.ReadableArray;

/** Hears the JS exceptions an MRN page's JS reports. */
public interface JSCallExceptionHandler {
    void handleException(String title, ReadableArray stack);
}
