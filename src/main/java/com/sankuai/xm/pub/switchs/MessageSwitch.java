/*
 * Contract each message-type handler meets: send new, resend stored, handle received, and
 * acknowledge messages.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.data.PubMsgInfo;

public interface MessageSwitch {

    int sendMessage(final PubMessage message);

    int resendMessage(PubMsgInfo pubMsgInfo);

    void onRecMessage(PubMsgInfo msg);

    void onAckMessage(long msgId, long sender, int category);

}
