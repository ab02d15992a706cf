/*
 * Runs a repeating timeout check for pending sends. Each run calls the send helper's checkTimeOut,
 * then posts itself back to ProtoLPWorker with a delay of 10000, until stop sets the flag.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.protobase.ProtoLPWorker;
import com.sankuai.xm.pub.PubMgr;

public class CheckTimeOutTask implements Runnable
{
    private PubMgr mPubMgr = null;
    private boolean mStopped = false;
    
    public CheckTimeOutTask(PubMgr pubMgr) {
        mPubMgr = pubMgr;
    }

    /**
     * This only clears the flag and does not post the task, so the caller must post it too for
     * checks to resume.
     */
    public void start() {
        mStopped = false;
    }
    public void stop() {
        mStopped = true;
    }
    @Override
    public void run() {
        if (!mStopped) {
            mPubMgr.getSendHelper().checkTimeOut();
            
            // The task reschedules itself from inside run, so stopping the cycle needs only the
            // flag.
            ProtoLPWorker.getInstance().post(this, 10000);
        }
    }
}
