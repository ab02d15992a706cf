/*
 * Receives one request outcome as a DPObject, a DPObject array, or text.
 */
package com.dianping.communication.callback;

import com.dianping.archive.DPObject;

public interface DataCallback {
    void onObjectResult(DPObject dpObject);

    void onObjectArrayResult(DPObject[] dpObjects);

    void onStringResult(String str);
}
