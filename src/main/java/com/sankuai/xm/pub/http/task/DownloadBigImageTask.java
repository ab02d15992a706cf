/*
 * Downloads the large image of a message, choosing URL and path by a type code, and reports
 * results to PubMgr. The task is its own listener. Progress goes to the SDK listener in 5-percent
 * steps, and failures are rerun through AsyncExecutor before a final failure is reported.
 * DOWNLOAD_LIST is checked and marked under its lock, so two tasks of this class cannot both mark
 * one URL as downloading.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubMsgInfo;

import java.io.File;

public class DownloadBigImageTask extends DownloadBaseTask implements DownloadBaseTask.DownloadListener {
    private PubMgr mPubMgr = null;
    private PubMsgInfo mMsgInfo = null;
    private short mType = 0;
    /**
     * Largest byte count reached by an earlier attempt; after a retry, progress below it is not
     * reported.
     */
    private int mLastDownloadLen = 0;
    private int mCurLen = 0;
    private int mod = 0;
    private int mRetries = 0;

    public DownloadBigImageTask(PubMgr pubMgr, PubMsgInfo info, short type){
        super(true);
        mPubMgr = pubMgr;
        mMsgInfo = info.clone();
        mType = type;
        setDownloadListener(this);
        setUrlAndPath(getUrl(), getFilePath());
        mCurLen = 0;
        mod = 0;

        // Registers the URL only if it is absent, leaving any existing state untouched.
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

            synchronized (DOWNLOAD_LIST) {
                if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                    int flag = DOWNLOAD_LIST.get(getRemoteUrl());
                    if (flag == DOWNLOADING) {
                        PubLog.error("DownloadBigImageTask.run, duplicate task, uuid="+mMsgInfo.msgUuid+", url="+getRemoteUrl());
                        return;
                    } else if (flag == REDOWNLOAD && mRetries == 0) {
                        PubLog.error("DownloadBigImageTask.run, duplicate task in retry, uuid="+mMsgInfo.msgUuid+", url="+getRemoteUrl());
                        return;
                    } else {
                        DOWNLOAD_LIST.put(getRemoteUrl(), DOWNLOADING);
                    }
                }
            }

            super.run();
        }
    }

    private String getUrl(){
        String ret = mMsgInfo.content_reserve2;
        // Types other than 3 use content_reserve2 and reserve_string2; type 3 uses
        // content_reserve3 and content.
        if (mType == 2) {
            ret = mMsgInfo.content_reserve2;
        }else if(mType == 3){
            ret = mMsgInfo.content_reserve3;
        }
        return ret;
    }
    private String getFilePath(){
        String ret = mMsgInfo.reserve_string2;
        if(mType == 2){
            ret = mMsgInfo.reserve_string2;
        }else if(mType == 3){
            ret = mMsgInfo.content;
        }
        return ret;
    }

	@Override
	public void onDownloadPrepare() {
		
	}

	@Override
	public void onDownloadProcess(int curLen, int totalLen) {
	    mCurLen = curLen;
 		if(curLen >= mLastDownloadLen){
 		    // The long cast keeps curLen * 100 from overflowing int. Example: 500 of 2000 bytes
 		    // gives 25.
 		    int schedule = (int) ((long) curLen * 100 / totalLen);
 		    // cond is mod * 5, and mod grows by one per report. So a report fires on each callback
 		    // until the threshold passes the percentage.
 		    int cond = mod*100/20;
 		    if(schedule >= cond) {
 		        mPubMgr.getSDK().getListener().onDownloadSchedule(schedule, 4, mMsgInfo.msgUuid);
                mod++;
 		    }
 		}
	}

	@Override
	public void onDownloadSuccess() {
        mPubMgr.onDownloadImageRes(14, mMsgInfo, mType);
        synchronized (DOWNLOAD_LIST) {
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                DOWNLOAD_LIST.remove(getRemoteUrl());
            }
        }
	}

	@Override
	public void onDownloadFailure() {
	    // mRetries 0, 1 and 2 schedule reruns after 10, 20 and 30 s. The fourth failure reports 13
	    // and frees the URL.
	    if(mRetries <= 2){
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
	        mPubMgr.onDownloadImageRes(13, mMsgInfo, mType);
	        synchronized (DOWNLOAD_LIST) {
	            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
	                DOWNLOAD_LIST.remove(getRemoteUrl());
	            }
	        }
	    }
	}
}
