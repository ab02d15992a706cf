/*
 * Downloads one size variant of an image message without progress callbacks, retrying failed
 * transfers up to three times. The size value selects paired fields: 2 uses content_reserve2 and
 * reserve_string2, 3 uses content_reserve3 and content, and any other value uses content_reserve1
 * and reserve_string1. Duplicate-URL handling through DOWNLOAD_LIST and the result codes 14 and 13
 * sent to IMMgr.onDownloadRes match the other message download tasks.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;

public class DownloadImageTask extends DownloadBaseTask implements DownloadBaseTask.DownloadListener{

    private IMMgr mImMgr = null;
    private MsgInfo mMsgInfo = null;
    private int mRetries = 0;
    private short mSizeType = 0;

    public DownloadImageTask(IMMgr imMgr, MsgInfo msgInfo, short size) {
        super(false);
        this.mImMgr = imMgr;
        this.mMsgInfo = msgInfo.clone();
        this.mSizeType = size;

        setDownloadListener(this);
        setUrlAndPath(getUrl(), getFilePath());

        if (!DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
            DOWNLOAD_LIST.put(getRemoteUrl(), DOWNLOAD);
        }
    }

    @Override
    public void run() {
        String local = getDestFilePath();
        File f = new File(local);
        // An existing destination counts as success without any request, and it also clears the
        // URL's registry entry.
        if (f.exists()) {
            onDownloadSuccess();
        } else {
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                int flag = DOWNLOAD_LIST.get(getRemoteUrl());
                if (flag == DOWNLOADING) {
                    IMLog.error("DownloadImageTask.run, duplicate task, uuid=" + mMsgInfo.msgUuid + ", url=" + getRemoteUrl());
                    return;
                } else if (flag == REDOWNLOAD && mRetries == 0) {
                    IMLog.error("DownloadImageTask.run, duplicate task in retry, uuid=" + mMsgInfo.msgUuid + ", url=" + getRemoteUrl());
                    return;
                }
                DOWNLOAD_LIST.put(getRemoteUrl(), DOWNLOADING);
            }
            super.run();
        }
    }

    private String getUrl(){
        String ret = mMsgInfo.content_reserve1;
        if(mSizeType == 2){
            ret = mMsgInfo.content_reserve2;
        }else if(mSizeType == 3){
            ret = mMsgInfo.content_reserve3;
        }
        return ret;
    }

    private String getFilePath(){
        String ret = mMsgInfo.reserve_string1;
        if(mSizeType == 2){
            ret = mMsgInfo.reserve_string2;
        }else if(mSizeType == 3){
            ret = mMsgInfo.content;
        }
        return ret;
    }
    @Override
    public void onDownloadPrepare() {
        mImMgr.onDownloadPrepare(mMsgInfo);
    }

    @Override
    public void onDownloadProcess(int lenght, int totalLenght) {
    }

    @Override
    public void onDownloadSuccess() {
        mImMgr.onDownloadRes(14, mMsgInfo);
        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
            DOWNLOAD_LIST.remove(getRemoteUrl());
        }
    }

    @Override
    public void onDownloadFailure() {
        // Attempts 0 to 2 repost this task via getRetryDelay and mark the URL REDOWNLOAD; the
        // fourth failure reports 13 and removes the entry.
        if (mRetries <= 2) {
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            ++mRetries;
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                DOWNLOAD_LIST.put(getRemoteUrl(), REDOWNLOAD);
            }
        } else {
            mImMgr.onDownloadRes(13, mMsgInfo);
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                DOWNLOAD_LIST.remove(getRemoteUrl());
            }
        }
    }
}
