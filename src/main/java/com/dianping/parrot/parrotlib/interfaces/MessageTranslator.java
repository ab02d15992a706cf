package com.dianping.parrot.parrotlib.interfaces;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Turns a kit message into the message sent to the server, and a message from the server into the
 * kit message shown.
 */
public interface MessageTranslator<MESSAGE, RECEIVED, SEND, RESULT> {
    void setContext(WeakReference<Context> context);

    SEND translateToSend(MESSAGE message);

    RESULT translateToReceive(RECEIVED received);
}
