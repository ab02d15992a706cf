/*
 * Wraps the outcome of a big-image download (result code, message uuid, file path and type) in a
 * Runnable. The result is handed to the SDK listener later, on whatever thread runs the task.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.pub.PubMgr;

/**
 * CBOnDownloadBigImageResTask 下载大图回调结果
 */
public class CBOnDownloadBigImageResTask implements Runnable {
    private PubMgr mPubMgr = null;
    private int mRes = 0;
    private String mMsgUuid = null;
    private String mFilepath = null;
    private short mType = 0;

    public CBOnDownloadBigImageResTask(PubMgr mgr, int res, String msgUuid, String filepath, short type) {
        mPubMgr = mgr;
        mRes = res;
        mMsgUuid = msgUuid;
        mFilepath = filepath;
        mType = type;
    }

    @Override
    public void run() {
        // The listener is looked up through the manager only when run() executes. mPubMgr, its SDK
        // and the listener must be non-null at that point, or a NullPointerException escapes
        // run().
        mPubMgr.getSDK().getListener().onDownloadBigImageRes(mRes, mMsgUuid, mFilepath, mType);
    }
}
