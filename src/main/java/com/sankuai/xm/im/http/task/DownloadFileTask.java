/*
 * Downloads a file attachment to the path in the message's content field, reporting progress
 * tagged 8 and retrying up to three times with growing delays. It follows the same registry and
 * retry flow as the large-image task, but it reports to IMMgr.onDownloadPrepare and onDownloadRes
 * and reads DOWNLOAD_LIST without taking its lock.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;

public class DownloadFileTask extends DownloadBaseTask implements DownloadBaseTask.DownloadListener{

    private IMMgr mImMgr = null;
    private MsgInfo mMsgInfo = null;
    private int mLastDownloadLen = 0;
    private int mCurLen = 0;
    private int mod = 0;
    private int mRetries = 0;

    public DownloadFileTask(IMMgr imMgr, MsgInfo msgInfo) {
        super(true);
        this.mImMgr = imMgr;
        this.mMsgInfo = msgInfo.clone();

        setDownloadListener(this);
        // The URL comes from content_reserve3 and the destination from content.
        setUrlAndPath(mMsgInfo.content_reserve3, mMsgInfo.content);

        mCurLen = 0;
        mod = 0;

        if (!DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
            DOWNLOAD_LIST.put(getRemoteUrl(), DOWNLOAD);
        }
    }

    @Override
    public void run() {
        String local = getDestFilePath();
        File f = new File(local);
        if (f.exists()) {
            onDownloadSuccess();
        } else {
            // A URL with no registry entry, for instance one removed after a final result, is
            // downloaded without being marked DOWNLOADING.
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                int flag = DOWNLOAD_LIST.get(getRemoteUrl());
                if (flag == DOWNLOADING) {
                    IMLog.error("DownloadVoiceMailTask.run, duplicate task, uuid=" + mMsgInfo.msgUuid + ", url=" + getRemoteUrl());
                    return;
                } else if (flag == REDOWNLOAD && mRetries == 0) {
                    IMLog.error("DownloadVoiceMailTask.run, duplicate task in retry, uuid=" + mMsgInfo.msgUuid + ", url=" + getRemoteUrl());
                    return;
                }

                DOWNLOAD_LIST.put(getRemoteUrl(), DOWNLOADING);
            }

            super.run();
        }
    }

    @Override
    public void onDownloadPrepare() {
        mImMgr.onDownloadPrepare(mMsgInfo);
    }

    @Override
    public void onDownloadProcess(int lenght, int totalLenght) {
        mCurLen = lenght;

        if (mCurLen >= mLastDownloadLen) {
            int schedule = (int) ((long) mCurLen * 100 / totalLenght);
            // Report progress in steps of 5 percent
            int quota = mod * 100 / 20;
            if (schedule >= quota) {
                mImMgr.getSDK().getListener().onDownloadSchedule(schedule, 8, mMsgInfo.msgUuid);
                ++mod;
            }
        }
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
        if (mRetries <= 2) {
            // Keeps the furthest length reached, so progress on the retry is withheld until it
            // passes that point.
            if (mCurLen >= mLastDownloadLen) {
                mLastDownloadLen = mCurLen;
            }
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            ++mRetries;
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                DOWNLOAD_LIST.put(getRemoteUrl(), REDOWNLOAD);
            }
        } else {
            mLastDownloadLen = 0;
            mImMgr.onDownloadRes(13, mMsgInfo);
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                DOWNLOAD_LIST.remove(getRemoteUrl());
            }
        }
    }
}
