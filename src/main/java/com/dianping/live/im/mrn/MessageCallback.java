/*
 * Receives the push messages and errors that LiveSharkPushManager forwards for a topic.
 */
package com.dianping.live.im.mrn;

interface MessageCallback {
    void onReceive(String topic, byte[] result);

    void onError(String topic, int errorCode, String msg);
}
