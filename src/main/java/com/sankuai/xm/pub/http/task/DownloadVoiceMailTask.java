/*
 * Downloads a message's voice mail audio from content_reserve1 to the path in content, with no
 * progress reporting. It uses the same DOWNLOAD_LIST check and retry scheme as the other download
 * tasks. It reports 14 to PubMgr on success and 13 after the retries run out.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubMsgInfo;

import java.io.File;

public class DownloadVoiceMailTask extends DownloadBaseTask implements DownloadBaseTask.DownloadListener {

    private PubMgr mPubMgr = null;
    private PubMsgInfo mMsgInfo = null;
    private int mRetries = 0;

    public DownloadVoiceMailTask(PubMgr pubMgr, PubMsgInfo info){
        super(false);
        mPubMgr = pubMgr;
        mMsgInfo = info.clone();
        setDownloadListener(this);
        setUrlAndPath(info.content_reserve1, info.content);
        if (!DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
            DOWNLOAD_LIST.put(getRemoteUrl(), DOWNLOAD);
        }
    }

    @Override
    public void run() {
        String local = getDestFilePath();
        final File f = new File(local);
        // An already downloaded file skips both the network and the DOWNLOAD_LIST check.
        if (f.exists()) {
            onDownloadSuccess();
        } else {

            if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
                int flag = DOWNLOAD_LIST.get(getRemoteUrl());
                // Returning here leaves the URL's state to the other task, which removes it on
                // success or final failure.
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
	    
	}

	@Override
	public void onDownloadSuccess() {
        mPubMgr.onDownloadRes(14, mMsgInfo);
        // Removing the entry lets a later task for this URL start a fresh download.
        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
            DOWNLOAD_LIST.remove(getRemoteUrl());
        }
	}

	@Override
	public void onDownloadFailure() {
	    // Up to three reruns, after 10, 20 and 30 s, before the failure is final.
	    if(mRetries <= 2){
	        AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
	        mRetries++;
	        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
	            DOWNLOAD_LIST.put(getRemoteUrl(), REDOWNLOAD);
	        }
	    }else{
	        // Final failure after the fourth attempt; removing the entry lets later tasks try
	        // again.
	        mPubMgr.onDownloadRes(13, mMsgInfo);
	        if (DOWNLOAD_LIST.containsKey(getRemoteUrl())) {
	            DOWNLOAD_LIST.remove(getRemoteUrl());
	        }
	    }
	}
}
