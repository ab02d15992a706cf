/*
 * Contract for handing a ParrotMessage on for sending, with the outcome reported through a
 * SendCallBack.
 */
package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.SendCallBack;

public interface MessageDeliverer {
    void deliverMessage(ParrotMessage parrotMessage, SendCallBack callBack);
}
