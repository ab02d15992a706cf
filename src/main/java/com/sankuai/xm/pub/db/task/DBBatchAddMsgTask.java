/*
 * Inserts a batch of messages through addMsgs. When acks were requested and the insert returned 1,
 * it sends the message ids back through PubMgr. setIsSyncMsgAck chooses between sync-message acks
 * and plain acks. The single-message constructor sets no manager, so that form only stores.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;

/**
 * 批量添加消息任务
 */
public class DBBatchAddMsgTask implements Runnable {
    private ArrayList<PubMsgInfo> mMsgList = null;
    private PubMgr mPubMgr = null;
    private boolean mNeedAck = false;
    private boolean mIsSyncMsgAck = false;

    /**
     * 构造
     *
     * @param info 消息信息
     *
     */
    public DBBatchAddMsgTask(PubMsgInfo info) {
        if (mMsgList == null) {
            mMsgList = new ArrayList<>();
        }
        mMsgList.add(info);
    }

    /**
     * 构造
     *
     * @param list    消息列表
     * @param pubMgr  PubMgr实例
     * @param needAck 是否需要应答
     *
     */
    public DBBatchAddMsgTask(ArrayList<PubMsgInfo> list, PubMgr pubMgr, boolean needAck) {
        // Copies the caller's list into a new ArrayList, so later changes to that list do not
        // change the batch. A null list throws here.
        mMsgList = new ArrayList<>(list);
        mPubMgr = pubMgr;
        mNeedAck = needAck;
    }

    /**
     * 设置是否按同步消息应答
     *
     * @param isSyncMsgAck 是否按同步消息应答
     */
    public void setIsSyncMsgAck(boolean isSyncMsgAck) {
        // Must be called before run to have any effect; it only chooses ackSyncPubMsgs over
        // ackPubMsgs.
        mIsSyncMsgAck = isSyncMsgAck;
    }

    @Override
    public void run() {
        if (mMsgList != null && !mMsgList.isEmpty() && DBService.getInstance().getMsgTable() != null) {
            PubLog.log("DBBatchAddMsgTask.run");
            int ret = DBService.getInstance().getMsgTable().addMsgs(mMsgList);
            // If addMsgs returns anything other than 1, no message in the batch is acked.
            if (mNeedAck && mPubMgr != null && ret == 1) {
                ArrayList<Long> msgIds = new ArrayList<>();
                for (PubMsgInfo msg : mMsgList) {
                    // Collects one id per message in list order, keeping duplicates.
                    msgIds.add(Long.valueOf(msg.msgId));
                }
                if (mIsSyncMsgAck) {
                    mPubMgr.ackSyncPubMsgs(msgIds, false);
                } else {
                    mPubMgr.ackPubMsgs(msgIds, false);
                }
            }
        }
    }
}
