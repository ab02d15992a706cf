/*
 * Pulls history for an explicit list of message ids. The constructor copies the caller's list and
 * turns on the check flag that is passed to the result callbacks. run selects URL type 10, puts
 * the ids as a JSON array under mids, builds the body and then runs the shared base request.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.util.IMLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class PullHistoryMsgByMidsTask extends PullHistoryMsgBaseTask {
    private ArrayList<Long> mMsgList = null;

    public PullHistoryMsgByMidsTask(IMMgr mgr, long uid, short appid, ArrayList<Long> mids, int order, int limit, String cookie, long peerUid, long gid, short toAppid) {
        super(mgr, uid, appid, toAppid, order, limit, cookie, peerUid, gid);
        mMsgList = new ArrayList<Long>();
        if (mids != null) {
            mMsgList.addAll(mids);
        }
        setCheck(true);
    }

    @Override
    public void run() {
        pullHistory();
    }

    private void pullHistory() {
        setUrl(10);
        // With no ids it returns before any request, callback or event, so a caller waiting for a
        // result receives nothing.
        if (mMsgList == null || mMsgList.isEmpty()) {
            return;
        }

        try {
            JSONArray jarr = new JSONArray();
            for (int i=0; i<mMsgList.size(); i++) {
                long msgId = mMsgList.get(i);
                jarr.put(i, msgId);
            }
            setExtCondAndValue(QueryType.MIDS, jarr);
            IMLog.log("PullHistoryMsgByMidsTask.pullHistory, jarr="+jarr.toString());
        } catch (Exception e) {
            e.printStackTrace();
            IMLog.error("PullHistoryMsgByMidsTask.pullHistory, ex="+e.getMessage());
            return;
        }

        if (createSendJson()) {
            super.run();
        }
    }
}
