/*
 * Hands a message query result to the SDK listener's onQueryMessageRes when run.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;

import java.util.ArrayList;

public class CBOnQueryMessageResTask implements Runnable
{
    private PubMgr mPubMgr = null;
    private int mRes = 0;
    private ArrayList<PubMessage> mMsgList = null;
    
    public CBOnQueryMessageResTask(PubMgr pubMgr, int res, ArrayList<PubMessage> arrayList) {
        mPubMgr = pubMgr;
        mRes = res;
        // Kept by reference, not copied, so a null list reaches the listener as null.
        mMsgList = arrayList;
    }
    @Override
    public void run() {
        mPubMgr.getSDK().getListener().onQueryMessageRes(mRes, mMsgList);
    }
}
