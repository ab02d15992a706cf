/*
 * Searches the local one-to-one message table for a key in the chat with one peer, going back
 * through six time windows from newest to oldest. Each window's matches are turned into IMMessage
 * and passed to notifyLocalSearchMsgInfo before the next window is read, so results reach the
 * manager in batches. When message counts are available, each window's elapsed time, hit count and
 * total message count are logged as an event. setCancel can be called from another thread and
 * stops the loop before the next window starts.
 */
package com.sankuai.xm.im.task;

import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalSearchMsgInfoTask implements Runnable {

    /**
     * Fifteen days in milliseconds: 15 * 24 * 3600 * 1000 = 1,296,000,000; the L suffix makes the
     * final product long.
     */
    private static final long HALF_MONTH = 15 * 24 * 3600 * 1000L;

    private IMMgr mIMMgr;
    private String mSearchKey;
    private long mPeerUid;
    /**
     * Volatile so a setCancel from another thread is seen by the loop; it is only checked between
     * windows, so a window already being searched finishes and is still reported.
     */
    private volatile boolean isCancel;

    public LocalSearchMsgInfoTask(IMMgr imMgr, String searchKey, long peerUid) {
        mIMMgr = imMgr;
        mSearchKey = searchKey;
        mPeerUid = peerUid;
    }

    public void setCancel() {
        isCancel = true;
    }

    @Override
    public void run() {
        DBService.MsgTable table = DBService.getInstance().getMsgTable();
        Long[] msgCount = DBService.getInstance().getMessageCountByUid(LoginMyInfo.getInstance().getUid());
        for (int i = 0; i < 6 && !isCancel; ++i) {
            long start = System.currentTimeMillis();
            // Windows step back from now: i=0 covers the last 15 days, i=1 covers days 15 to 30,
            // and so on; start is read again on each pass, so window edges drift slightly.
            long begin = start - HALF_MONTH * (i + 1);
            long end = start - HALF_MONTH * i;
            // The last window starts at 0, so it takes in every message older than 75 days.
            if (i == 5) {
                begin = 0;
            }
            List<MsgInfo> list = table.search(mSearchKey, mPeerUid, begin, end);
            List<IMMessage> l = new ArrayList<IMMessage>();
            for (MsgInfo t : list) {
                l.add(IMMsgHelper.msgInfo2IMMessage(t));
            }
            mIMMgr.notifyLocalSearchMsgInfo(mSearchKey, l);
            if (msgCount != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("time", System.currentTimeMillis() - start);
                params.put("search_count", l.size());
                // Index 0 of the count array is reported here, where the group search reports
                // index 1.
                params.put("msg_num", msgCount[0]);
                LogRecordUtils.logEvent("ilsm", params);
            }
        }
    }
}
