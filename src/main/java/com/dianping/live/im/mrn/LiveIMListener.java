/*
 * Callback pair through which LiveIMPushManager forwards each push message or push error.
 */
package com.dianping.live.im.mrn;

interface LiveIMListener {
    void onReceive(String command, byte[] data);

    void onError(String command, int errorCode, String errorMsg);
}
