/*
 * Performs one pull request and reports it through a ReceiveCallBackWithStatus.
 */
package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;

public interface PullRequester {
    void sendPull(ReceiveCallBackWithStatus callBack);
}
