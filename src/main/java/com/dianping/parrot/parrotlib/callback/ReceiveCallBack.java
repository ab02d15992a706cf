/*
 * Listener for read receipts, newly received messages and refreshed messages.
 */
package com.dianping.parrot.parrotlib.callback;

import com.dianping.models.ImMessageData;

public interface ReceiveCallBack{
    void onRead(String readId);
    void onReceive(ImMessageData message);
    void onRefresh(ImMessageData message);
}
