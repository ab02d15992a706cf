/*
 * Listener for each outcome of a send: in progress, done, failed, timed out, blacklisted, denied
 * access or flagged for content.
 */
package com.dianping.parrot.parrotlib.callback;

import com.dianping.models.ImMessageTipDo;

public interface SendCallBack{
    void noAccess(String msg , int displayType);
    void sendError(String msg);
    void sendComplete(String msg);
    void sending();
    void sendIllegality(ImMessageTipDo messageTipDo, String msg);
    void blackBlock(String accessTip);
    void sendTimeout(String accessTip);
}
