/*
 * Pulls history from a timestamp: run selects URL type 4, adds the stamp under ts, and sends the
 * shared base request only if the body was built.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.im.IMMgr;

public class PullHistoryMsgByTimeTask extends PullHistoryMsgBaseTask {
    private long mStamp = 0;

    public PullHistoryMsgByTimeTask(IMMgr mgr, long uid, short appid, long ts, int order, int limit, String cookie, long peerUid, long gid, short toAppid) {
        super(mgr, uid, appid, toAppid,order, limit, cookie, peerUid, gid);
        mStamp = ts;
    }

    @Override
    public void run() {
        pullHistory();
    }

    private void pullHistory() {
        setUrl(4);
        setExtCondAndValue(QueryType.TS, mStamp);
        if (createSendJson()) {
            super.run();
        }
    }
}
