/*
 * Listener for message pull results, tagged PULL or POLLING, and for pull errors.
 */
package com.dianping.parrot.parrotlib.callback;

public interface ReceiveCallBackWithStatus<MESSAGE>{
    enum PullType{
        PULL,
        POLLING
    }
    void onReceive(MESSAGE message, boolean isShowEnd, PullType pullType);
    void onReceiveError(String msg);
}
