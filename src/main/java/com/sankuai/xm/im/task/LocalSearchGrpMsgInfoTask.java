/*
 * Searches the local group message table for a key within one group, going back through six time
 * windows from newest to oldest. Each window's matches are turned into IMMessage and passed to
 * notifyLocalSearchGrpMsgInfo before the next window is read, so the manager gets results in
 * batches. When message counts are available, each window's elapsed time, hit count and total
 * message count are logged as an event. setCancel can be called from another thread and stops the
 * loop before the next window starts.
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

public class LocalSearchGrpMsgInfoTask implements Runnable {

    /**
     * Fifteen days in milliseconds: 15 * 24 * 3600 * 1000 = 1,296,000,000; the L suffix makes the
     * final product long.
     */
    private static final long HALF_MONTH = 15 * 24 * 3600 * 1000L;

    private IMMgr mIMMgr;
    private String mSearchKey;
    private long mGid;
    /**
     * Volatile so a setCancel from another thread is seen by the loop; it is only checked between
     * windows, so a window already being searched finishes and is still reported.
     */
    private volatile boolean isCancel;

    public LocalSearchGrpMsgInfoTask(IMMgr mgr, String searchKey, long gid) {
        mIMMgr = mgr;
        mSearchKey = searchKey;
        mGid = gid;
    }

    public void setCancel() {
        isCancel = true;
    }

    @Override
    public void run() {
        DBService.GrpMsgTable table = DBService.getInstance().getGrpMsgTable();
        Long[] msgCount = DBService.getInstance().getMessageCountByUid(LoginMyInfo.getInstance().getUid());
        for (int i = 0; i < 6 && !isCancel; ++i) {
            long start = System.currentTimeMillis();
            // Windows step back from now: i=0 covers the last 15 days, i=1 covers days 15 to 30,
            // and so on; start is read again on each pass, so window edges drift by the time
            // earlier passes took.
            long begin = start - HALF_MONTH * (i + 1);
            long end = start - HALF_MONTH * i;
            // The sixth window starts at 0, so it takes in everything older than 75 days (5 * 15).
            if (i == 5) {
                begin = 0;
            }
            List<MsgInfo> list = table.search(mSearchKey, mGid, begin, end);
            List<IMMessage> l = new ArrayList<IMMessage>();
            for (MsgInfo t : list) {
                l.add(IMMsgHelper.msgInfo2IMMessage(t));
            }
            mIMMgr.notifyLocalSearchGrpMsgInfo(mSearchKey, l);
            if (msgCount != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("time", System.currentTimeMillis() - start);
                params.put("search_count", l.size());
                // Index 1 of the count array is reported as msg_num here, where the single-chat
                // search reports index 0.
                params.put("msg_num", msgCount[1]);
                LogRecordUtils.logEvent("ilsm", params);
            }
        }
    }
}
