/*
 * Tracks, per chat, the lowest and highest message sequence id seen and the ids missing between
 * them. checkSeqId chooses the chat key: category 1 messages count only when addressed to the
 * current user and are keyed by toUid plus cluster id, category 2 by chat id plus cluster id, and
 * others are ignored. recordSeqId widens the range, marks skipped ids as lost and schedules
 * pullTask ten seconds later, removes ids that fill a gap, and reports anything else as a repeat.
 * pullTask reports and pulls single and group losses, told apart by key prefix, then clears every
 * lost set; reset clears ranges and losses together. Writers and the scans in pullTask all lock on
 * the helper.
 */
package com.sankuai.xm.im.message.seqid;

import com.meituan.android.paladin.b;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.MessageManager;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.monitor.Monitor2;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息序列号检测工具类
 * 1. 缓存接收到的消息的序列号区间。
 * 2. 检查消息的序列号，并根据结果调用上报（监控），或拉取消息。
 * 3. 重置缓存的序列号。
 *
 */
public class MsgSeqIdCheckHelper {

    static {
        b.a("");
    }

    //key:uid+clusterid; uid可以是单聊的uid，也可以是群聊的groupchat
    //技巧：把单聊的uid以IMClient.getInstance().getUid()开头，这样在处理离线拉取的时候就可以把单聊和群聊区分开来
    private ConcurrentHashMap<String, SeqRange> rangeByChat = new ConcurrentHashMap<>();
    //key:uid+clusterid,value:漏掉的消息序列号id
    private ConcurrentHashMap<String, ConcurrentHashMap<Long, Object>> lostSeqIds = new ConcurrentHashMap<>();

    //MessageManager实例
    private MessageManager messageManager;

    public MsgSeqIdCheckHelper(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    public synchronized void reset() {
        rangeByChat.clear();
        lostSeqIds.clear();
    }

    public void checkSeqId(IMMessage msg) {
        // Messages without a positive sequence id are not tracked at all.
        if (msg == null || msg.getSeqId() <= 0) {
            return;
        }

        switch (msg.getCategory()) {
            case 1:
                // Category 1 messages not addressed to the current user are skipped, which is why
                // every single-chat key starts with the current uid.
                if (msg.getToUid() == IMClient.getInstance().getUid()) {
                    recordSeqId(msg.getToUid() + "" + msg.getClusterId(), msg.getSeqId());
                }
                break;
            case 2:
                recordSeqId(msg.getChatId() + "" + msg.getClusterId(), msg.getSeqId());
                break;
            default:
                break;
        }
    }

    //记录消息序列号seq的逻辑
    private synchronized void recordSeqId(String uid, long seqId) {
        SeqRange range = rangeByChat.get(uid);
        if (range == null) {
            // The first id seen opens a range of one, e.g. [10,10], with nothing lost.
            rangeByChat.put(uid, new SeqRange(seqId, seqId));
        } else {
            long start = range.startSeqId;
            long end = range.endSeqId;
            // Stays null until the chat's first gap creates the set.
            ConcurrentHashMap<Long, Object> loseSet = lostSeqIds.get(uid);
            // Example: range [10,12] and received 7 give a new start of 7, with ids 8 and 9 marked
            // lost.
            if (start > seqId) {
                //修改最小序列号启封值
                range.startSeqId = seqId;

                //检测和报告消息漏掉的记录，拉取
                if (start - seqId > 1) {
                    StringBuilder builder = new StringBuilder();
                    for (long l = seqId + 1; l < start; l++) {
                        if (null == loseSet) {
                            loseSet = new ConcurrentHashMap<Long, Object>();
                            lostSeqIds.put(uid, loseSet);
                        }
                        loseSet.put(l, l);
                        builder.append(l);
                        builder.append(",");
                    }
                    IMLog.error("MsgSeqIdCheckHelper.checkMsgSeqId,lost seqid=%s, start=%s, end=%s, recv=%s", builder, start, end, seqId);
                    // Every gap found schedules another run; the first run to execute clears all
                    // lost ids, so later runs find none of those earlier gaps.
                    ThreadPoolScheduler.getInstance().schedule(15, pullTask, 10 * 1000);
                }
            } else if (end < seqId) {
                //修改最大序列号启封值
                range.endSeqId = seqId;

                //检测和报告消息漏掉的记录，拉取
                if (seqId - end > 1) {
                    StringBuilder builder = new StringBuilder();
                    for (long l = end + 1; l < seqId; l++) {
                        if (null == loseSet) {
                            loseSet = new ConcurrentHashMap<Long, Object>();
                            lostSeqIds.put(uid, loseSet);
                        }
                        loseSet.put(l, l);
                        builder.append(l);
                        builder.append(",");
                    }
                    IMLog.error("MsgSeqIdCheckHelper.checkMsgSeqId, lost seqid=%s, start=%s,end=%s, recv=%s", builder, start, end, seqId);
                    ThreadPoolScheduler.getInstance().schedule(15, pullTask, 10 * 1000);
                }
            } else if (null != loseSet && loseSet.contains(seqId)) {
                //序列号介于low和high之间，消息补齐
                IMLog.error("MsgSeqIdCheckHelper.checkMsgSeqId, start=%s ,end=%s, recv & remove lost=%s", start, end, seqId);
                loseSet.remove(seqId);
            } else {
                //序列号介于low和high之间,消息重复
                reportRepeatSeqId(uid, seqId);
                IMLog.error("MsgSeqIdCheckHelper.checkMsgSeqId, repeat seqid, start=%s, end=%s, recv=%s", start, end, seqId);
            }
        }
    }

    //缺失消息拉取，包括单聊拉取和群聊拉取
    private Runnable pullTask = new Runnable() {
        @Override
        public void run() {
            //执行离线消息拉取
            pullSingleChatLost();
            pullGroupLost();

            //清除缓存
            synchronized (MsgSeqIdCheckHelper.this) {
                // Only the lost sets are cleared; ranges stay, so a missing id arriving later
                // counts as a repeat.
                lostSeqIds.clear();
            }
        }

        //单聊消息拉取
        private void pullSingleChatLost() {
            if (hasSingleChatLost()) {
                IMLog.error("MsgSeqIdCheckHelper.mPullOffLineTask,checkPullMsg");
                // One pull covers all single chats, not each chat that has losses.
                messageManager.getPullHandler().pull(1, 1);
            }
        }

        //群聊消息拉取
        private void pullGroupLost() {
            if (hasGroupLost()) {
                IMLog.error("MsgSeqIdCheckHelper.mPullOffLineTask,checkPullGrpMsg");
                messageManager.getPullHandler().pull(1, 2);
            }
        }

        //判断单聊是否存在缺失消息
        private boolean hasSingleChatLost() {
            boolean hasLose = false;

            synchronized (MsgSeqIdCheckHelper.this) {
                Iterator<Map.Entry<String, ConcurrentHashMap<Long, Object>>> entryIterator = lostSeqIds.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, ConcurrentHashMap<Long, Object>> entry = entryIterator.next();

                    //uid规则以IMClient.getInstance().getUid()开头，表示单聊，否则是群聊
                    if (entry.getKey().startsWith(String.valueOf(IMClient.getInstance().getUid())) && !entry.getValue().isEmpty()) {
                        hasLose = true;
                        Enumeration<Long> seqIdEnumeration = entry.getValue().keys();
                        // Size and enumeration agree because the only writers, recordSeqId and
                        // reset, hold the same lock as this scan.
                        Long[] seqIdArray = new Long[entry.getValue().size()];
                        int length = 0;
                        while (seqIdEnumeration.hasMoreElements()) {
                            seqIdArray[length++] = seqIdEnumeration.nextElement();
                        }
                        reportLostSeqIds(entry.getKey(), seqIdArray);
                    }
                }
                return hasLose;
            }
        }

        //判断群聊是否存在缺失消息
        private boolean hasGroupLost() {
            boolean hasLose = false;

            synchronized (MsgSeqIdCheckHelper.this) {
                Iterator<Map.Entry<String, ConcurrentHashMap<Long, Object>>> entryIterator = lostSeqIds.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, ConcurrentHashMap<Long, Object>> entry = entryIterator.next();

                    //uid不是以IMClient.getInstance().getUid()开头，表示群聊，否则是单聊
                    if (!entry.getKey().startsWith(String.valueOf(IMClient.getInstance().getUid())) && !entry.getValue().isEmpty()) {
                        hasLose = true;
                        Enumeration<Long> seqIdEnumeration = entry.getValue().keys();
                        Long[] seqIdArray = new Long[entry.getValue().size()];
                        int length = 0;
                        while (seqIdEnumeration.hasMoreElements()) {
                            seqIdArray[length++] = seqIdEnumeration.nextElement();
                        }
                        reportLostSeqIds(entry.getKey(), seqIdArray);
                    }
                }
                return hasLose;
            }
        }
    };

    /**
     * Mutable bounds of the ids seen for one chat; written only inside recordSeqId under the
     * helper's lock.
     */
    private class SeqRange {
        public SeqRange(long s, long e) {
            startSeqId = s;
            endSeqId = e;
        }

        long startSeqId;
        long endSeqId;

        @Override
        public String toString() {
            return "Pair{" +
                    "start=" + startSeqId +
                    ", end=" + endSeqId +
                    '}';
        }
    }

    private void reportLostSeqIds(String uid, Long[] seqIds) {
        Map<String, Object> dimensions = new HashMap<>();
        dimensions.put("chat", uid);
        // Ids are formatted by Arrays.toString, e.g. "[13, 14]".
        dimensions.put("ids", Arrays.toString(seqIds));
        Monitor2.report("seqmis", dimensions);
    }

    private void reportRepeatSeqId(String uid, long seqid) {
        Map<String, Object> dimensions = new HashMap<>();
        dimensions.put("chat", uid);
        dimensions.put("seqId", seqid);
        Monitor2.report("", dimensions);
    }
}
