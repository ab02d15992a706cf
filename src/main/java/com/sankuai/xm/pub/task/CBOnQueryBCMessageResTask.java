/*
 * Hands the result of a broadcast-message query to the SDK listener when run. The constructor
 * copies the list, so later changes by the caller are not seen by the callback.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;

import java.util.ArrayList;

public class CBOnQueryBCMessageResTask implements Runnable
{
    private PubMgr mPubMgr = null;
    private ArrayList<PubMessage> mMsgList = null;
    private int mRes = 0;
    public CBOnQueryBCMessageResTask(PubMgr pubMgr, int res, ArrayList<PubMessage> msglist) {
        mPubMgr = pubMgr;
        // A null list becomes an empty list, so the listener never gets null.
        if (null != msglist) {
            mMsgList = new ArrayList<>(msglist);
        }else{
            mMsgList = new ArrayList<>();
        }
        mRes = res;
    }
    @Override
    public void run() {
        mPubMgr.getSDK().getListener().onQueryBCMessageRes(mRes, mMsgList);
    }
}
