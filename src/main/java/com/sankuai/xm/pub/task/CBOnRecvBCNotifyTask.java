/*
 * Holds a broadcast notification's app id, message id and sender uid, and passes them unchanged to
 * the SDK listener's onRecvBCNotify when run.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.pub.PubMgr;

public class CBOnRecvBCNotifyTask implements Runnable
{
    private PubMgr mPubMgr = null;
    private short mAppId = 0;
    private long mMsgId = 0;
    private long mFromuid = 0;
    
    public CBOnRecvBCNotifyTask(PubMgr pubMgr, short appId, long msgId, long fromUid){
        mPubMgr = pubMgr;
        mAppId = appId;
        mMsgId = msgId;
        mFromuid = fromUid;
    }
    @Override
    public void run() {
        mPubMgr.getSDK().getListener().onRecvBCNotify(mAppId,mMsgId,mFromuid);
    }
}
