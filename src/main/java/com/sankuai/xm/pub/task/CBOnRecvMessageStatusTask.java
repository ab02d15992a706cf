/*
 * Carries the status update for a received public message, keyed by uuid with separate message and
 * file status codes, to the SDK listener's onRecvPubMessageStatus when run.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.pub.PubMgr;

public class CBOnRecvMessageStatusTask implements Runnable
{
    private PubMgr mPubMgr = null;
    private String mUuid = null;
    private int mMsgStatus = 0;
    private int mFileStatus = 0;
    
    public CBOnRecvMessageStatusTask(PubMgr pubMgr, String uuid,int msgStatus,int fileStatus) {
        mPubMgr = pubMgr;
        mUuid = uuid;
        mMsgStatus = msgStatus;
        mFileStatus = fileStatus;
    }
    @Override
    public void run() {
        mPubMgr.getSDK().getListener().onRecvPubMessageStatus(mUuid, mMsgStatus, mFileStatus);
    }
}
