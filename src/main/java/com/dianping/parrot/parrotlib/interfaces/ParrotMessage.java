/*
 * Message to be sent: read-only accessors for sender, receiver, app, type, size and text, plus
 * sending itself and a text-replacing update.
 */
package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.SendCallBack;

public interface ParrotMessage {

    String getExtraData();

    String getToId();

    String getFromId();

    int getAppId();

    String getType();

    int getHeight();

    int getWidth();

    String getMessage();

    void sendMessage(SendCallBack callBack);

    ParrotMessage updateMessage(String newMessage);

}
