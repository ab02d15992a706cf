/*
 * Tracks the sequence ids of incoming messages and records any ids that fall in gaps as lost.
 * Single-chat messages share one id range; group messages keep a separate range for each slId.
 * checkMsgSeqId and checkGrpMsgSeqId widen a range, add the skipped ids to a lost set, and remove
 * ids that arrive late inside the range. Whenever a new gap appears, mPullOffLineTask is passed to
 * ProtoWorker's cannel and then posted again with a 10-second delay. When the task runs, it asks
 * the offline message helper to pull messages if any lost set is non-empty.
 */
package com.sankuai.xm.im.helper;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.base.util.ConcurrentHashSet;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.protobase.ProtoWorker;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class MsgSeqIdCheckHelper {
    /**
     * Holds the lowest (first) and highest (second) single-chat seqId seen so far. It is null
     * until the first valid message arrives, and set back to null by clear().
     */
    private AtomicReference<Pair> mRecvSeqId = new AtomicReference<>();

    /**
     * Holds single-chat seqIds inside the seen range that have not arrived yet.
     */
    private ConcurrentHashSet<Long> mLostSeqIdSet = new ConcurrentHashSet<>();

    /**
     * Maps each group slId to its lowest and highest seen seqId.
     */
    private ConcurrentHashMap<Long, Pair> mRecvGrpMsgMap = new ConcurrentHashMap();

    /**
     * Maps each group slId to its lost seqIds. An entry is created only when that chat first shows
     * a gap, and clear() empties the sets but keeps the entries.
     */
    private ConcurrentHashMap<Long, ConcurrentHashSet<Long>> mLostGrpSeqIdSetMap = new ConcurrentHashMap<>();

    private IMMgr mIMMgr;

    public MsgSeqIdCheckHelper(IMMgr imMgr) {
        mIMMgr = imMgr;
    }

    /**
     * The fields are changed in place on the instance already stored, so the reference or map slot
     * is replaced only for a chat's first message.
     */
    private class Pair {
        long first;
        long second;

        public Pair(long f, long s) {
            first = f;
            second = s;
        }

        @Override
        public String toString() {
            return "Pair{" +
                    "first=" + first +
                    ", second=" + second +
                    '}';
        }
    }

    /**
     * With range [5,8], seqId 3 adds 4 to the lost set and sets first to 3. seqId 6 removes 6 from
     * the set. seqId 11 adds 9 and 10 and sets second to 11. seqId 8 (equal to second) changes
     * nothing.
     */
    public void checkMsgSeqId(MsgInfo msg) {
        // A non-positive seqId is never tracked, so it cannot start or stretch a range.
        if (msg == null || msg.seqId <= 0) {
            IMLog.error("MsgSeqIdCheckHelper.checkMsgSeqId msg is null or seqId less than 0");
            return;
        }
        // The read of the Pair and the later writes to its fields are separate steps, so calls
        // running at the same time can interleave between them.
        Pair curSeqId = mRecvSeqId.get();
        IMLog.log("thread test, MsgSeqIdCheckHelper.checkMsgSeqId seqId: " + msg.seqId + "  curSeqId: " + curSeqId);
        if (curSeqId == null) {
            IMLog.log("MsgSeqIdCheckHelper.checkMsgSeqId curSeqId is null");
            mRecvSeqId.set(new Pair(msg.seqId, msg.seqId));
        } else {
            long first = curSeqId.first;
            long second = curSeqId.second;
            long start_time = System.currentTimeMillis();
            if (first > msg.seqId) {
                // The loop adds first - seqId - 1 ids, and none when seqId is exactly one below
                // first.
                for (long i = msg.seqId + 1; i < first; i++) {
                    mLostSeqIdSet.add(i);
                }
                long end_time = System.currentTimeMillis();
                curSeqId.first = msg.seqId;
                ProtoWorker.getInstance().cannel(mPullOffLineTask);
                ProtoWorker.getInstance().post(mPullOffLineTask, 10 * 1000);
                IMLog.log("thread test, MsgSeqIdCheckHelper.checkMsgSeqId, chatid = " + msg.slId + ",msguuid = " + msg.msgUuid + ", for time = " + (end_time - start_time) + "ms");
            } else {
                // An id strictly inside the range counts as a late arrival. Removing an id that is
                // not in the set does nothing.
                if (msg.seqId < second) {
                    mLostSeqIdSet.remove(msg.seqId);
                } else {
                    curSeqId.second = msg.seqId;
                    // Only a jump of two or more leaves a gap; seqId equal to second + 1 just
                    // extends the range.
                    if (msg.seqId - second > 1) {
                        for (long i = second + 1; i < msg.seqId; i++) {
                            mLostSeqIdSet.add(i);
                        }
                        IMLog.error("thread test, MsgSeqIdCheckHelper.checkMsgSeqId current receive msg.msgid " + msg.msgId + " msg.uuid: "+ msg.msgUuid +" msg.seqId: " + msg.seqId + " seqId:" + curSeqId
                                + ", for time = " + (System.currentTimeMillis() - start_time) + "ms");
                        ProtoWorker.getInstance().cannel(mPullOffLineTask);
                        ProtoWorker.getInstance().post(mPullOffLineTask, 10 * 1000);
                    }
                }
            }
        }
    }

    /**
     * Uses the same range-and-gap rules as checkMsgSeqId, keyed by msg.slId, with a lost set per
     * chat.
     */
    public void checkGrpMsgSeqId(MsgInfo msg) {
        if (msg == null || msg.seqId <= 0) {
            IMLog.error("MsgSeqIdCheckHelper.checkGrpMsgSeqId msg is null or seqId less than 0");
            return;
        }
        Pair curSeqId = mRecvGrpMsgMap.get(msg.slId);
        IMLog.log("MsgSeqIdCheckHelper.checkGrpMsgSeqId seqId: " + msg.seqId + " curSeqId: " + curSeqId);
        ConcurrentHashSet<Long> set;
        if (curSeqId == null) {
            IMLog.log("MsgSeqIdCheckHelper.checkGrpMsgSeqId curSeqId is null");
            mRecvGrpMsgMap.put(msg.slId, new Pair(msg.seqId, msg.seqId));
        } else {
            long first = curSeqId.first;
            long second = curSeqId.second;
            // This is null if no gap was ever recorded for this chat, so the late-arrival branch
            // guards against it.
            set = mLostGrpSeqIdSetMap.get(msg.slId);
            if (first > msg.seqId) {
                if (set == null) {
                    set = new ConcurrentHashSet<>();
                    mLostGrpSeqIdSetMap.put(msg.slId, set);
                }
                for (long i = msg.seqId + 1; i < first; i++) {
                    set.add(i);
                }
                curSeqId.first = msg.seqId;
                ProtoWorker.getInstance().cannel(mPullOffLineTask);
                ProtoWorker.getInstance().post(mPullOffLineTask, 10 * 1000);
            } else {
                if (msg.seqId < second) {
                    if (set != null) {
                        set.remove(msg.seqId);
                    }
                } else {
                    curSeqId.second = msg.seqId;
                    if (msg.seqId - second > 1) {
                        IMLog.error("MsgSeqIdCheckHelper.checkGrpMsgSeqId current receive msg.msgid " + msg.msgId + " msg.uuid: " + msg.msgUuid + " msg.seqId: " + msg.seqId + " curSeqId:" + curSeqId);
                        if (set == null) {
                            set = new ConcurrentHashSet<>();
                            mLostGrpSeqIdSetMap.put(msg.slId, set);
                        }
                        for (long i = second + 1; i < msg.seqId; i++) {
                            set.add(i);
                        }
                        ProtoWorker.getInstance().cannel(mPullOffLineTask);
                        ProtoWorker.getInstance().post(mPullOffLineTask, 10 * 1000);
                    }
                }
            }
        }
    }

    public void clear() {
        // The group sets are emptied rather than removed, so chats seen before keep their map
        // entries.
        mRecvSeqId.set(null);
        mRecvGrpMsgMap.clear();
        mLostSeqIdSet.clear();
        clearLostSeqIdListMap();
    }

    private void clearLostSeqIdListMap() {
        Iterator<Map.Entry<Long, ConcurrentHashSet<Long>>> iterator = mLostGrpSeqIdSetMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, ConcurrentHashSet<Long>> entry = iterator.next();
            ConcurrentHashSet<Long> lostSeqIds = entry.getValue();
            if (lostSeqIds.size() > 0) {
                lostSeqIds.clear();
            }
        }
    }

    // Pulls offline messages for any sequence gaps still recorded when the delayed task runs.
    private Runnable mPullOffLineTask = new Runnable() {
        @Override
        public void run() {
            IMLog.log("MsgSeqIdCheckHelper.PullOffLineTask.run()");
            // Groups are checked first. One non-empty set in any chat triggers a single pull for
            // all groups, and then every group set is emptied.
            if (checkPull(mLostGrpSeqIdSetMap)) {
                IMLog.error("MsgSeqIdCheckHelper.mPullOffLineTask group lost message, so pull group offline message");
                mIMMgr.getOfflineMsgHelper().pullOfflineGrpMsg(1, mIMMgr.getMyUid());
                clearLostSeqIdListMap();
            }
            // The set is emptied after the pull request, so the ids are not looked for again on
            // later runs.
            if (mLostSeqIdSet.size() > 0) {
                IMLog.error("MsgSeqIdCheckHelper.mPullOffLineTask lost message, so pull offline message mLostSeqIdSet.size: " + mLostSeqIdSet.size());
                mIMMgr.getOfflineMsgHelper().pullOfflineMsg(1, mIMMgr.getMyUid());
                mLostSeqIdSet.clear();
            }
        }

        // Returns true at the first non-empty set it finds; an empty map returns false.
        private boolean checkPull(ConcurrentHashMap<Long, ConcurrentHashSet<Long>> map) {
            Iterator<Map.Entry<Long, ConcurrentHashSet<Long>>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, ConcurrentHashSet<Long>> entry = iterator.next();
                ConcurrentHashSet<Long> lostSeqIds = entry.getValue();
                if (lostSeqIds.size() > 0) {
                    return true;
                }
            }
            return false;
        }
    };
}
