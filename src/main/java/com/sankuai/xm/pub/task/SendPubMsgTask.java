/*
 * Sends one public-account message packet when run, routing it to PubMgr's customer-service send
 * or its normal send by the packet's category.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubSendPacketInfo;

import java.util.Arrays;

public class SendPubMsgTask implements Runnable
{
    private PubMgr mPubMgr = null;
    private PubSendPacketInfo mInfo = null;
    private byte[] mMsg = null;
    
    public SendPubMsgTask(PubMgr pubMgr, PubSendPacketInfo info, byte[] msg) {
        mPubMgr = pubMgr;
        mInfo = info;
        // Copies the payload, so later changes to the caller's array do not change what is sent. A
        // null msg throws here.
        mMsg = Arrays.copyOf(msg, msg.length);
    }
    
    @Override
    public void run() {
        // category 1 goes through the customer-service channel
        if (1 == mInfo.category) {
            mPubMgr.sendKFMsg(mInfo, mMsg);
        } else {
            mPubMgr.sendMsg(mInfo, mMsg);
        }
    }
}
