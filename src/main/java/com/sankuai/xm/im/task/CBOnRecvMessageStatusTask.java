/*
 * Carries a received message's uuid with its message and file status codes, so a later run can
 * report them to the listener held by the manager's SDK.
 */
package com.sankuai.xm.im.task;

import com.sankuai.xm.im.IMMgr;

public class CBOnRecvMessageStatusTask implements Runnable {

    private IMMgr mIMMgr = null;
    private String mUuid = null;
    private int mMsgStatus = 0;
    private int mFileStatus = 0;

    public CBOnRecvMessageStatusTask(IMMgr mgr, String uuid, int msgStatus, int fileStatus) {
        mIMMgr = mgr;
        mUuid = uuid;
        mMsgStatus = msgStatus;
        mFileStatus = fileStatus;
    }

    @Override
    public void run() {
        // The SDK and listener are looked up when the task runs, not when it is built.
        mIMMgr.getSDK().getListener().onRecvMessageStatus(mUuid, mMsgStatus, mFileStatus);
    }
}
