/*
 * Callback for a request that yields one object, an array of objects, or an error message.
 */
package com.dianping.communication.callback;

import com.dianping.archive.DPObject;

public interface CommonCallBack {

    void result(DPObject o);
    void result(DPObject[] array);
    void error(String msg);

}
