/*
 * Pulls a page of history messages that is keyed by one message id, using the shared HTTP flow of
 * PullHistoryMsgBaseTask.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.im.IMMgr;

public class PullHistoryMsgsByMsgIdTask extends PullHistoryMsgBaseTask {
    private long mMsgId = 0;

    public PullHistoryMsgsByMsgIdTask(IMMgr imMgr, long uid, short appId, long msgId, int direction, int limit, String cookie, long peerUid, long gid, short toAppId) {
        super(imMgr, uid, appId, toAppId, direction, limit, cookie, peerUid, gid);
        this.mMsgId = msgId;
    }

    public void run() {
        pullMsgs();
    }

    public void setGrpJts(long jts) {
        super.setGrpJts(jts);
    }

    private void pullMsgs() {
        setUrl(5);
        setExtCondAndValue("id", mMsgId);
        // The base request runs only when createSendJson succeeds; otherwise the task ends without
        // sending anything.
        if (createSendJson()) {
            super.run();
        }
    }
}
