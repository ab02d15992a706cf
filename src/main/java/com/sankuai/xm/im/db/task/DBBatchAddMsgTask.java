/*
 * Saves a batch of one-to-one messages grouped by the pair of slId and peerAppid, so each
 * conversation's cache is loaded once and its messages go in with a single addMsgs call. When acks
 * are requested and a manager exists, each conversation whose add returns 1 has its message ids
 * acked through ackIMMsgs. The working lists are emptied at the end, so running the same task
 * again does nothing.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 批量添加单聊消息
 *
 */
public class DBBatchAddMsgTask implements Runnable {

    private ArrayList<MsgInfo> mMsgList = null;
    private IMMgr mIMmgr = null;
    private boolean mNeedAck = false;

    /**
     * Single-message form, with no manager and no acks.
     */
    public DBBatchAddMsgTask(MsgInfo info) {
        if (mMsgList == null) {
            mMsgList = new ArrayList<MsgInfo>();
        }

        mMsgList.add(info);
    }

    public DBBatchAddMsgTask(ArrayList<MsgInfo> list, IMMgr mgr, boolean needAck) {
        // Copies the caller's elements, so the final clear leaves the caller's list intact; list
        // must be non-null.
        mMsgList = new ArrayList<MsgInfo>(list);
        mIMmgr = mgr;
        mNeedAck = needAck;
    }

    @Override
    public void run() {
        if (mMsgList == null || mMsgList.isEmpty()) {
            return;
        }

        if (DBService.getInstance().getMsgTable() == null) {
            return;
        }

        final HashMap<CacheKeyInfo, ArrayList<MsgInfo>> msgList = new HashMap<CacheKeyInfo, ArrayList<MsgInfo>>();

        for (int i = 0; i < mMsgList.size(); i++) {
            MsgInfo msg = mMsgList.get(i);
            // Each message gets a fresh key object. The map still finds an earlier equal key
            // through equals and hashCode, which compare both fields.
            CacheKeyInfo info = new CacheKeyInfo();
            info.peerAppid = msg.peerAppid;
            info.slid = msg.slId;

            if (msgList.containsKey(info)) {
                msgList.get(info).add(msg);
            } else {
                ArrayList<MsgInfo> msgArr = new ArrayList<MsgInfo>();
                msgArr.add(msg);

                msgList.put(info, msgArr);
            }
        }

        // Order between conversations follows the HashMap, not the batch; within one conversation,
        // messages stay in batch order.
        for (Map.Entry<CacheKeyInfo, ArrayList<MsgInfo>> msgs : msgList.entrySet()) {
            CacheKeyInfo info = msgs.getKey();

            if (!DBService.getInstance().getMsgTable().hasCahce(info.slid, info.peerAppid)) {
                DBService.getInstance().getMsgTable().loadMsgs(info.peerAppid, info.slid, 0);
            }

            int ret = DBService.getInstance().getMsgTable().addMsgs(info.peerAppid, info.slid, msgs.getValue());

            // A result other than 1 acks none of this conversation's messages.
            if (mNeedAck && mIMmgr != null && ret == 1) {
                ArrayList<Long> msgIds = new ArrayList<Long>();
                for (MsgInfo msg : msgs.getValue()) {
                    msgIds.add(Long.valueOf(msg.msgId));
                }

                mIMmgr.ackIMMsgs(msgIds);
            }

            msgs.getValue().clear();
        }

        msgList.clear();
        mMsgList.clear();
    }

    /**
     * Map key for one conversation: two keys are equal only when slid and peerAppid both match.
     */
    private class CacheKeyInfo {
        public long slid;
        public short peerAppid; // 对方的appid

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison makes an instance of any subclass unequal to this key.
            if (o == null || getClass() != o.getClass()) return false;

            CacheKeyInfo that = (CacheKeyInfo) o;

            if (peerAppid != that.peerAppid) return false;
            if (slid != that.slid) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit slid into an int by XOR of its two halves, then mixes in peerAppid.
            // Example: slid 5 and peerAppid 3 give 5, then 31 * 5 + 3 = 158.
            int result = (int)(slid ^ (slid >>> 32));
            result = 31 * result + peerAppid;
            return result;
        }
    }
}
