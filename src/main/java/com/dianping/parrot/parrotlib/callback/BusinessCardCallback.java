package com.dianping.parrot.parrotlib.callback;

/**
 * The answer to a chat server request: its result, or the error message.
 */
public interface BusinessCardCallback<T> {
    void onReceive(T result);

    void onReceiveError(String message);
}
