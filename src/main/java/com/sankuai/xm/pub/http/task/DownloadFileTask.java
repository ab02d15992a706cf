/*
 * Downloads a message's file attachment from content_reserve3 into the path in content, and
 * reports to PubMgr. As its own listener it forwards prepare events, progress in 5-percent steps
 * with kind code 8, and the result codes: 14 on success, 13 on final failure. Failures are rerun
 * through AsyncExecutor with the base class delays. DOWNLOAD_LIST keeps a second task for the same
 * URL from starting while one runs or waits to retry.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubMsgInfo;

import java.io.File;

public class DownloadFileTask extends DownloadBaseTask implements DownloadBaseTask.DownloadListener {

    private PubMgr mPubMgr = null;
    private PubMsgInfo mMsgInfo = null;
    private int mLastDownloadLen = 0;
    private int mCurLen = 0;
    private int mod = 0;
    private int mRetries = 0;

    public DownloadFileTask(PubMgr pubMgr, PubMsgInfo info){
        super(true);
        mPubMgr = pubMgr;
        mMsgInfo = info.clone();
        setDownloadListener(this);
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
        final File f = new File(local);
        if (f.exists()) {
            onDownloadSuccess();
        } else {

            // If the entry is missing, for example because another task's completion removed it,
            // the download goes ahead without marking the URL.
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                int flag = DOWNLOAD_LIST.get(getRemoteUrl());
                if (flag == DOWNLOADING) {
                    PubLog.error("DownloadVoiceMailTask.run, duplicate task, uuid="+mMsgInfo.msgUuid+", url="+getRemoteUrl());
                    return;
                } else if (flag == REDOWNLOAD && mRetries == 0) {
                    PubLog.error("DownloadVoiceMailTask.run, duplicate task in retry, uuid="+mMsgInfo.msgUuid+", url="+getRemoteUrl());
                    return;
                } else {
                    DOWNLOAD_LIST.put(getRemoteUrl(), DOWNLOADING);
                }
            }

            super.run();
        }
    }

	@Override
	public void onDownloadPrepare() {
	    mPubMgr.onDownloadPrepare(mMsgInfo);
	}

	@Override
	public void onDownloadProcess(int curLen, int totalLen) {
	    mCurLen = curLen;
 		// Only counts past the furthest point of an earlier attempt are reported, so progress does
 		// not move backward on a retry.
 		if(curLen >= mLastDownloadLen){
 		    int schedule = (int) ((long) curLen * 100 / totalLen);
 		    int cond = mod*100/20;
 		    if(schedule >= cond) {
 		        mPubMgr.getSDK().getListener().onDownloadSchedule(schedule, 8, mMsgInfo.msgUuid);
                mod++;
 		    }
 		}
	}

	@Override
	public void onDownloadSuccess() {
        mPubMgr.onDownloadRes(14, mMsgInfo);
        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
            DOWNLOAD_LIST.remove(getRemoteUrl());
        }
	}

	@Override
	public void onDownloadFailure() {
	    if(mRetries <= 2){
	        // Keeps the highest count seen before rescheduling this same object, whose fields
	        // carry over into the rerun.
	        if(mCurLen >= mLastDownloadLen){
	            mLastDownloadLen = mCurLen;
	        }
	        AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
	        mRetries++;
	        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
	            DOWNLOAD_LIST.put(getRemoteUrl(), REDOWNLOAD);
	        }
	    }else{
            mLastDownloadLen = 0;
	        mPubMgr.onDownloadRes(13, mMsgInfo);
	        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
	            DOWNLOAD_LIST.remove(getRemoteUrl());
	        }
	    }
	}
}
