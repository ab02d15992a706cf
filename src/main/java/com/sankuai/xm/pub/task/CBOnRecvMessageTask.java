/*
 * Passes newly received public messages to the SDK listener's onRecvPubMessage when run.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;

import java.util.ArrayList;

public class CBOnRecvMessageTask implements Runnable
{
    private PubMgr mPubMgr = null;
    private ArrayList<PubMessage> mMsgList = null;
    
    public CBOnRecvMessageTask(PubMgr pubMgr, ArrayList<PubMessage> arrayList) {
        mPubMgr = pubMgr;
        // The list is copied here, and null becomes an empty list, so the caller may reuse or
        // clear its own list afterwards.
        if (null != arrayList) {
            mMsgList = new ArrayList<>(arrayList);
        }else{
            mMsgList = new ArrayList<>();
        }
    }
    @Override
    public void run() {
        mPubMgr.getSDK().getListener().onRecvPubMessage(mMsgList);
    }
}
