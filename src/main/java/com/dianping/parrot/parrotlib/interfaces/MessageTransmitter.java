/*
 * Contract for transmitting a ParrotMessage, with the outcome reported through a SendCallBack.
 */
package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.SendCallBack;

public interface MessageTransmitter {
    void transmitMessage(ParrotMessage parrotMessage, SendCallBack callBack);
}
