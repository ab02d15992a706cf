/*
 * Tracks which single or group chat the user has open, and turns joins, leaves and sync events
 * into work posted to the ProtoWorker queue. joinChat records the chat, takes a snapshot of its
 * chat-list row and posts a mark-as-read task. leaveChat records a read position, clears the
 * current chat and posts a rebuild of the chat-list row from the latest stored message.
 * addSyncReadItem writes a read position only when it moves forward past both the stored item and
 * the per-chat timestamp kept by updateLastSync. Most public methods synchronize on the single
 * instance, which guards the current-chat fields and the timestamp map.
 */
package com.sankuai.xm.im.chat;

import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.IMSyncReadItem;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddSyncReadTask;
import com.sankuai.xm.im.db.task.DBUpdateMsg2ReadTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.protobase.ProtoWorker;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatService {

    /**
     * Created lazily by double-checked locking; volatile makes the constructed instance visible to
     * threads that skip the lock.
     */
    private static volatile ChatService sInstance = null;

    /**
     * Zero means no chat is open, and isInChat and syncRead test for that first.
     */
    private long      mCurChatId     = 0;
    private short     mPeerAppid     = 0;
    private boolean   mIsCurGroup    = false;
    private IMMgr     mIMMgr         = null;
    private ChatListInfo mCurChatlist  = null;
    /**
     * Latest sync timestamp per chat-list key, which updateLastSync only ever raises; a missing
     * key reads as 0.
     */
    private HashMap<String, Long> mLastSyncTSs   = new HashMap<String, Long>();

    public static ChatService getInstance()
    {
        if (sInstance == null)
        {
            synchronized (ChatService.class) {
                if (sInstance == null)
                {
                    sInstance = new ChatService();
                }
            }
        }

        return sInstance;
    }

    /**
     * Resets the current chat and empties the timestamp map before dropping the instance, so the
     * next getInstance builds a fresh one with no manager set.
     */
    public static void releaseInstance()
    {
        if (sInstance != null)
        {
            synchronized (ChatService.class) {
                if (sInstance != null)
                {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    private ChatService()
    {
    }

    private synchronized void release()
    {
        initChatInfo();
        mLastSyncTSs.clear();
    }

    private void initChatInfo()
    {
        mCurChatId = 0;
        mPeerAppid = 0;
        mIsCurGroup = false;
    }

    /**
     * The task captures mIMMgr and mCurChatlist as they are at call time; extensionAction is
     * handed to the task, and joinChat uses it to close its timing event.
     */
    private void handleMsgStatus(final long chatId, final short peerAppid, final boolean isGroup, final boolean reduce, Runnable extensionAction)
    {
        DBUpdateMsg2ReadTask task = new DBUpdateMsg2ReadTask(mIMMgr, chatId, peerAppid, isGroup, reduce, mCurChatlist);
        task.setExtensionAction(extensionAction);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Queues a read-position item whose lstamp is the chat-list row's sstamp, and returns silently
     * when either table or the row is missing. It is not synchronized itself, but every caller in
     * this class holds the instance lock.
     */
    public void addSyncReadItem(long chatId, short peerAppid, boolean isGroup)
    {
        String chatKey = IMMsgHelper.getChatlistKey(chatId, IMMsgHelper.getChatType(isGroup), peerAppid);
        if (DBService.getInstance().getChatListTable() == null)
            return;

        ChatListInfo current = DBService.getInstance().getChatListTable().getChatList(chatKey);
        if (current == null)
            return;

        IMSyncReadItem item = new IMSyncReadItem();
        item.chatId = chatId;
        item.chatType = IMMsgHelper.getChatType(isGroup);
        item.peerAppid = peerAppid;
        item.lstamp = current.sstamp;

        if (DBService.getInstance().getSyncReadTable() == null)
            return;

        IMSyncReadItem old = DBService.getInstance().getSyncReadTable().getSyncItem(item.chatId, item.chatType, item.peerAppid);
        // Keeps lstamp moving forward: with a stored lstamp of 100, a row sstamp of 100 writes
        // nothing, while 120 goes on and keeps the stored rstamp.
        if (old != null)
        {
            if (old.lstamp >= item.lstamp)
                return;

            item.rstamp = old.rstamp;
        }

        long lastSyncTS = getLastSyncTS(item.chatId, item.chatType, item.peerAppid);
        // A last-sync value of 0 means none is recorded; otherwise a row stamp of 120 is dropped
        // against a last sync of 130 and posted against 110.
        if (lastSyncTS != 0 && item.lstamp <= lastSyncTS)
        {
            IMLog.log("ChatService.addSyncReadItem, dont add item, lstamp < lastSyncTS");
            return;
        }

        DBAddSyncReadTask task = new DBAddSyncReadTask(item);
        ProtoWorker.getInstance().post(task);
    }

    public synchronized void setIMMgr(IMMgr mgr)
    {
        this.mIMMgr = mgr;
    }

    /**
     * Makes this chat the current one, overwriting any chat opened earlier even if leaveChat was
     * never called for it.
     */
    public synchronized void joinChat(long chatId, short peerAppid, boolean isGroup)
    {
        // chat type: 1 = single, 2 = group
        String key = IMMsgHelper.getChatlistKey(chatId, isGroup ? 2 : 1, peerAppid);
        // Starts an "ijc" timed event for this key; the Runnable passed to handleMsgStatus ends
        // it.
        LogRecordUtils.asyncLogEventStart("ijc", key);

        mCurChatId  = chatId;
        mPeerAppid  = peerAppid;
        mIsCurGroup = isGroup;

        if (isGroup)
            key = IMMsgHelper.getChatlistKey(chatId, 2, peerAppid);

        // A snapshot of the row at join time, which syncRead later compares against fresh reads.
        mCurChatlist = DBService.getInstance().getChatListTable() == null ? null : DBService.getInstance().getChatListTable().getChatList(key);

        // Only chats that still have unread messages get a read-position item on entry.
        if (mCurChatlist != null && mCurChatlist.unread > 0)
            addSyncReadItem(chatId, peerAppid, isGroup);

        final String finalKey = key;
        handleMsgStatus(chatId, peerAppid, isGroup, false, new Runnable() {
            @Override
            public void run() {
                LogRecordUtils.asyncLogEventEnd("ijc", finalKey, null);
            }
        });

        IMLog.log("ChatService.joinChat, chatId="+chatId+", peerAppid="+peerAppid+", isGroup="+isGroup);
    }

    /**
     * The read position is recorded before the current chat is cleared.
     */
    public synchronized void leaveChat(long chatId, short peerAppid, boolean isGroup)
    {
        addSyncReadItem(chatId, peerAppid, isGroup);

        // isGroup is not compared, so a match on id and peerAppid alone clears the current chat.
        if (chatId == mCurChatId && peerAppid == mPeerAppid)
            initChatInfo();

        IMLog.log("ChatService.leaveChat, chatId="+chatId+", peerAppid="+peerAppid+", isGroup="+isGroup);

        // Rebuilds the chat-list row from the newest stored message, with unread set to 0.
        ProtoWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MsgInfo msg = null;
                if (DBService.getInstance().getChatListTable() == null)
                    return;
                if (isGroup) {
                    msg = DBService.getInstance().getGrpMsgTable().getLatestGrpMsg(chatId);
                    // For group chats the group table's cache for this chat is also reduced.
                    DBService.getInstance().getGrpMsgTable().reduceCache(chatId);
                }
                else
                    msg = DBService.getInstance().getMsgTable().getLatestMsg(chatId, peerAppid);

                if (mIMMgr != null && msg != null)
                {
                    ChatListInfo chatListInfo = IMMsgHelper.msgInfo2ChatListInfo(msg);
                    chatListInfo.unread = 0;

                    ChatListInfo latest = DBService.getInstance().getChatListTable().getChatList(chatListInfo.key);
                    // Writes the row and notifies the listener only when a row already exists and
                    // its msgUuid differs, ignoring case; if no row exists, nothing is written.
                    if (latest != null && !latest.msgUuid.equalsIgnoreCase(chatListInfo.msgUuid))
                    {
                        DBService.getInstance().getChatListTable().addChatList(chatListInfo);
                        ArrayList<IMChatList> chats = new ArrayList<IMChatList>();
                        chats.add(IMMsgHelper.translate2ChatList(chatListInfo));
                        mIMMgr.getSDK().getListener().onChatListChange(chats);
                    }
                }
            }
        });
    }

    /**
     * A group chat matches on chatId alone, while a single chat also needs the same peerAppid;
     * with no chat open, nothing matches.
     */
    public synchronized boolean isInChat(long chatId, short peerAppid, boolean isGroup)
    {
        boolean result = false;
        if (mCurChatId != 0)
        {
            if (isGroup && chatId == mCurChatId && mIsCurGroup == true)
                result = true;
            else if (!isGroup && mIsCurGroup == false && chatId == mCurChatId && peerAppid == mPeerAppid)
                result = true;
        }
        return result;
    }

    public synchronized boolean isInChat(long chatId, short peerAppid, int chatType)
    {
        boolean result = false;
        // Only chat type 2 counts as a group, and any other value is checked as a single chat.
        boolean isGroup = chatType == 2;
        if (mCurChatId != 0)
        {
            if (isGroup && chatId == mCurChatId && mIsCurGroup == true)
                result = true;
            else if (!isGroup && mIsCurGroup == false && chatId == mCurChatId && peerAppid == mPeerAppid)
                result = true;
        }
        return result;
    }

    /**
     * Adds a read-position item when the current row is gone or differs from the join snapshot in
     * key, msgUuid, msgStatus or unread. The snapshot is not refreshed here.
     */
    public synchronized void syncRead()
    {
        if (mCurChatId == 0)
            return;

        int chatType = mIsCurGroup ? 2 : 1;
        String key = IMMsgHelper.getChatlistKey(mCurChatId, chatType, mPeerAppid);
        ChatListInfo cur = DBService.getInstance().getChatListTable() == null ? null : DBService.getInstance().getChatListTable().getChatList(key);

        if (cur == null || !cur.equals(mCurChatlist))
        {
            addSyncReadItem(mCurChatId, mPeerAppid, mIsCurGroup);
        }
    }

    /**
     * Keeps the largest timestamp per key: after 50, a 40 is ignored and a 60 replaces it.
     */
    public synchronized void updateLastSync(long chatId, int chatType, short peerAppid, long ts)
    {
        String key = IMMsgHelper.getChatlistKey(chatId, chatType, peerAppid);
        if (mLastSyncTSs.containsKey(key))
        {
            long lastTs = mLastSyncTSs.get(key);
            if (lastTs < ts)
                mLastSyncTSs.put(key, ts);
        }
        else
            mLastSyncTSs.put(key, ts);
    }

    public synchronized long getLastSyncTS(long chatId, int chatType, short peerAppid)
    {
        String key = IMMsgHelper.getChatlistKey(chatId, chatType, peerAppid);
        return mLastSyncTSs.containsKey(key) ? mLastSyncTSs.get(key) : 0;
    }
}
