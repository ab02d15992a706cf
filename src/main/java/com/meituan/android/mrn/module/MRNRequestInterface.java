/*
 * Contract for running a request given as a React map and answering through a promise.
 */
package com.meituan.android.mrn.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

public interface MRNRequestInterface {
    void request(ReadableMap request, Promise promise);
}
