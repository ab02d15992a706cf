/*
 * Searches the locally stored public-account messages for a key, one time window at a time,
 * working back from now. Each window's hits are converted to PubMessage and handed to PubMgr
 * before the next window is searched, so results arrive in batches, newest first. setCancel stops
 * the loop before the next window starts. Each window also logs a "plsm" event with the time it
 * took, its hit count and the current user's total message count.
 */
package com.sankuai.xm.pub.task;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalSearchPubMsgInfoTask implements Runnable {

    /**
     * 15 days in milliseconds: 15*24*60*60 = 1,296,000, times 1000L gives 1,296,000,000 as a long.
     */
    private static final long HALF_MONTH = 15 * 24 * 60 * 60 * 1000L;
    private PubMgr mPubMgr;
    private String mSearchKey;
    private long mPubUid;
    /**
     * volatile, so a cancel set on another thread is seen by the loop's next condition check.
     */
    private volatile boolean isCancel;

    public LocalSearchPubMsgInfoTask(PubMgr pubMgr, String key, long pubUid) {
        mPubMgr = pubMgr;
        mSearchKey = key;
        mPubUid = pubUid;
    }

    public void setCancel() {
        isCancel = true;
    }

    @Override
    public void run() {
        DBService.MsgTable msgTable = DBService.getInstance().getMsgTable();
        // Counted once before the loop and reused in every window's log event.
        long msgNum = DBService.getInstance().getMessageCountByUid(LoginMyInfo.getInstance().getUid());
        // Six windows at most: i=0 covers the last 15 days, i=1 the 15 days before that, and so on
        // up to i=5.
        for (int i = 0; i < 6 && !isCancel; i++) {
            // The current time is read again on each pass, so the window edges move forward by the
            // time the earlier passes took.
            long startTime = System.currentTimeMillis();
            long fromTime = startTime - HALF_MONTH * (i + 1);
            long toTime = startTime - HALF_MONTH * i;
            // The last window's start is forced to 0, so the final pass covers every message older
            // than 75 days.
            if (i == 5) {
                fromTime = 0;
            }
            List<PubMsgInfo> list = msgTable.search(mSearchKey, mPubUid, fromTime, toTime);
            List<PubMessage> messageList = new ArrayList<>();
            for (PubMsgInfo msgInfo : list) {
                messageList.add(PubMsgHelper.msgInfo2IMMessage(msgInfo));
            }
            // Called for every window, even one with no hits, so the receiver gets an empty list
            // for it.
            mPubMgr.notifyLocalSearchPubMsg(mSearchKey, messageList);
            HashMap<String, Object> params = new HashMap<>();
            params.put("time", System.currentTimeMillis() - startTime);
            params.put("search_count", messageList.size());
            params.put("msg_num", msgNum);
            LogRecordUtils.logEvent("plsm", params);
        }
    }
}
