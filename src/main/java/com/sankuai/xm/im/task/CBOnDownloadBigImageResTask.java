/*
 * Carries the result of a large-image download (result code, message id, file path and type) and,
 * when run, passes all four unchanged to the SDK listener's onDownloadBigImageRes callback.
 */
package com.sankuai.xm.im.task;

import com.sankuai.xm.im.IMMgr;

public class CBOnDownloadBigImageResTask implements Runnable {
    private IMMgr mIMMgr = null;
    private int mRes = 0;
    private String mMsgUuid = null;
    private String mFilepath = null;
    private short mType = 0;

    public CBOnDownloadBigImageResTask(IMMgr imMgr, int code, String msgUuid, String filepath, short type) {
        mIMMgr = imMgr;
        mRes = code;
        mMsgUuid = msgUuid;
        mFilepath = filepath;
        mType = type;
    }

    @Override
    public void run() {
        mIMMgr.getSDK().getListener().onDownloadBigImageRes(mRes, mMsgUuid, mFilepath, mType);
    }
}
