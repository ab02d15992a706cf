/*
 * Saves a batch of group messages grouped by group id, so each group's cache is loaded once and
 * its messages go in with a single addGrpMsgs call. When acks are requested and a manager exists,
 * each group whose add returns 1 has its message ids acked through ackGrpMsgs. The working lists
 * are emptied at the end, so running the same task again finds an empty list and returns.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 批量添加群消息
 *
 */
public class DBBatchAddGrpMsgTask implements Runnable {

    private ArrayList<MsgInfo> mMsgList = null;
    private IMMgr mIMmgr = null;
    private boolean mNeedAck = false;

    /**
     * Single-message form: with no manager and mNeedAck false, nothing is acked.
     */
    public DBBatchAddGrpMsgTask(MsgInfo info) {
        if (mMsgList == null) {
            mMsgList = new ArrayList<MsgInfo>();
        }

        mMsgList.add(info);
    }

    public DBBatchAddGrpMsgTask(ArrayList<MsgInfo> list, IMMgr mgr, boolean needAck) {
        // Copies the list's elements into the task's own list; list must be non-null.
        mMsgList = new ArrayList<MsgInfo>(list);
        mIMmgr = mgr;
        mNeedAck = needAck;
    }

    @Override
    public void run() {
        if (mMsgList == null || mMsgList.isEmpty()) {
            return;
        }

        if (DBService.getInstance().getGrpMsgTable() == null) {
            return;
        }

        final HashMap<Long, ArrayList<MsgInfo>> msgList = new HashMap<Long, ArrayList<MsgInfo>>();

        IMLog.log("DBBatchAddGrpMsgTask.run");

        // Messages keep their arrival order within each group, but the HashMap gives no fixed
        // order between groups.
        for (int i = 0; i < mMsgList.size(); i++) {
            MsgInfo msg = mMsgList.get(i);

            if (!msgList.containsKey(msg.slId)) {
                ArrayList<MsgInfo> gMsgs = new ArrayList<MsgInfo>();
                gMsgs.add(msg);

                msgList.put(msg.slId, gMsgs);
            } else {
                msgList.get(msg.slId).add(msg);
            }
        }

        for (Map.Entry<Long, ArrayList<MsgInfo>> gMsgs : msgList.entrySet()) {
            long slId = gMsgs.getKey().longValue();

            if (!DBService.getInstance().getGrpMsgTable().hasCahce(slId)) {
                DBService.getInstance().getGrpMsgTable().loadGrpMsgs(slId, 0, 0);
            }

            int ret = DBService.getInstance().getGrpMsgTable().addGrpMsgs(slId, gMsgs.getValue());

            // Ids are acked in the group's message order; a result other than 1 acks none of that
            // group's messages.
            if (mNeedAck && mIMmgr != null && ret == 1) {
                ArrayList<Long> msgIds = new ArrayList<Long>();
                for (MsgInfo msg : gMsgs.getValue()) {
                    msgIds.add(Long.valueOf(msg.msgId));
                }

                mIMmgr.ackGrpMsgs(msgIds);
            }

            // Empties each group's list only after it has been stored and acked.
            gMsgs.getValue().clear();
        }

        msgList.clear();
        // Both constructors give the task its own list, so this clear leaves the caller's list
        // untouched.
        mMsgList.clear();
    }

}
