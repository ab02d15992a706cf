/*
 * Downloads one size of a message image, without progress reporting, and passes the result to
 * PubMgr. The size type chooses URL and destination. The DOWNLOAD_LIST entry stops duplicate
 * concurrent downloads of one URL. Failures are rerun through AsyncExecutor up to three times
 * before 13 is reported; success, including an already existing file, reports 14.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubMsgInfo;

import java.io.File;

public class DownloadImageTask extends DownloadBaseTask implements DownloadBaseTask.DownloadListener{
    private PubMgr mPubMgr = null;
    private PubMsgInfo mMsgInfo = null;
    private short mSizeType = 0;
    private int mRetries = 0;

    public DownloadImageTask(PubMgr pubMgr, PubMsgInfo msgInfo, short imgSizeType ) {
        // Passing false turns progress callbacks off, so onDownloadProcess is never reached.
        super(false);
        mPubMgr = pubMgr;
        mMsgInfo = msgInfo.clone();
        mSizeType = imgSizeType;
        setDownloadListener(this);
        setUrlAndPath(getUrl(), getFilePath());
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

            // DOWNLOADING means another task is fetching this URL. REDOWNLOAD with mRetries 0
            // means another task is waiting to retry it. Both cases skip this run.
            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                int flag = DOWNLOAD_LIST.get(getRemoteUrl());
                if (flag == DOWNLOADING) {
                    PubLog.error("DownloadImageTask.run, duplicate task, uuid="+mMsgInfo.msgUuid+", url="+getRemoteUrl());
                    return;
                } else if (flag == REDOWNLOAD && mRetries == 0) {
                    PubLog.error("DownloadImageTask.run, duplicate task in retry, uuid="+mMsgInfo.msgUuid+", url="+getRemoteUrl());
                    return;
                } else {
                    DOWNLOAD_LIST.put(getRemoteUrl(), DOWNLOADING);
                }
            }

            super.run();
        }
    }

    /**
     * Size type 2 uses content_reserve2, 3 uses content_reserve3, and any other value
     * content_reserve1.
     */
    private String getUrl(){
        String ret = mMsgInfo.content_reserve1;
        if (mSizeType == 2) {
            ret = mMsgInfo.content_reserve2;
		}else if(mSizeType == 3){
		    ret = mMsgInfo.content_reserve3;
		}
        return ret;
    }
    /**
     * Paths pair with getUrl: 2 uses reserve_string2, 3 uses content, and others reserve_string1.
     */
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
	    mPubMgr.onDownloadPrepare(mMsgInfo);
	}

	@Override
	public void onDownloadProcess(int curLen, int totalLen) {
		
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
	    // Each failure sets REDOWNLOAD so that new tasks for this URL hold back. This task, with
	    // mRetries now above 0, passes the check on its rerun.
	    if(mRetries <= 2){
	        AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
	        mRetries++;
	        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
	            DOWNLOAD_LIST.put(getRemoteUrl(), REDOWNLOAD);
	        }
	    }else{
	        mPubMgr.onDownloadRes(13, mMsgInfo);
	        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
	            DOWNLOAD_LIST.remove(getRemoteUrl());
	        }
	    }
	}

}
