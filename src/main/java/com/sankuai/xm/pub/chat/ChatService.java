/*
 * Tracks which public-account conversation (pubUid, peerUid) is open and keeps its read state in
 * step. joinChat records the conversation and a snapshot of its chat list row. It then posts work
 * to PubWorker that marks the messages and the row as read and tells the SDK listener when the row
 * changed. leaveChat and syncRead queue read-sync items through PubMgr, and leaveChat also
 * refreshes the row from the newest stored message. Public methods lock the instance; posted tasks
 * run on the PubWorker thread.
 */
package com.sankuai.xm.pub.chat;

import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.pub.PubChatList;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatService {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile ChatService sInstance = null;

    private long mPubUid = 0;
    private long mPeerUid = 0;

    private HashMap<String, Long> mPersonal = new HashMap<>();
    private HashMap<Long, Long> mGroup = new HashMap<>();
    private PubMgr mPubMgr = null;

    /**
     * Chat list row read in joinChat and compared later to detect changes; leaveChat and
     * initChatInfo leave it in place.
     */
    private PubChatListInfo mCurChatlistInfo = null;

    public static ChatService getInstance() {
        if (sInstance == null) {
            synchronized (ChatService.class) {
                if (sInstance == null) {
                    sInstance = new ChatService();
                }
            }
        }
        return sInstance;
    }

    public static void releaseInstance() {
        if (sInstance != null) {
            synchronized (ChatService.class) {
                if (sInstance != null) {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    private ChatService() {

    }

    private void release() {
        initChatInfo();
    }

    private void initChatInfo() {
        mPubUid = 0;
        mPeerUid = 0;
    }

    /**
     * Posts a task that marks the conversation's messages read and sets the row's unread count to
     * 0. It then reports the row to the listener, unless the row is missing or equals the joinChat
     * snapshot. extensionAction, if given, runs exactly once on each path, after the listener call
     * when there is one.
     */
    private void markAsRead(final long pubUid, final long peerUid, final Runnable extensionAction) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (DBService.getInstance().getMsgTable() != null) {
                    DBService.getInstance().getMsgTable().setChatRead(pubUid, peerUid);
                }
                if (DBService.getInstance().getChatListTable() != null) {
                    DBService.getInstance().getChatListTable().setUnread(pubUid, peerUid, 0);

                    // update UI
                    if (mPubMgr != null) {
                        PubChatListInfo info = DBService.getInstance().getChatListTable().getChatList(pubUid, peerUid);
                        if (info == null) {
                            if (extensionAction != null) {
                                extensionAction.run();
                            }
                            return;
                        }

                        // A row equal to the snapshot is not reported.
                        if (info.equals(mCurChatlistInfo)) {
                            if (extensionAction != null) {
                                extensionAction.run();
                            }
                            return;
                        }
                        ArrayList<PubChatList> list = new ArrayList<>();
                        list.add(PubMsgHelper.translate2ChatList(info));
                        mPubMgr.getSDK().getListener().onChatListChange(list);
                    }
                }
                if (extensionAction != null) {
                    extensionAction.run();
                }
            }
        };
        PubWorker.getInstance().post(task);
    }

    public synchronized void setPubMgr(PubMgr mgr) {
        mPubMgr = mgr;
    }

    public synchronized void joinChat(final long pubUid, final long peerUid) {
        final String eventKey = String.valueOf(pubUid) + "_" + String.valueOf(peerUid);
        LogRecordUtils.asyncLogEventStart("pjc", eventKey);
        mPubUid = pubUid;
        mPeerUid = peerUid;
        // The snapshot is read synchronously, before the posted task resets unread, so it holds
        // the unread count from before joining.
        mCurChatlistInfo = DBService.getInstance().getChatListTable().getChatList(pubUid, peerUid);
        // A read-sync item is queued only when the row had unread messages.
        if (mCurChatlistInfo != null && mCurChatlistInfo.unread > 0) {
            mPubMgr.addSyncReadItem(pubUid, peerUid);
        }

        // The pjc log event ends on the worker thread once the read marking has run.
        markAsRead(mPubUid, mPeerUid, new Runnable() {
            @Override
            public void run() {
                LogRecordUtils.asyncLogEventEnd("pjc", eventKey, null);
            }
        });

        PubLog.log("ChatService.joinChat, pubUid=" + pubUid + ", peerUid=" + peerUid);
    }

    public synchronized void leaveChat(final long pubUid, final long peerUid) {
        // Leaving always queues a read-sync item, even when nothing is unread.
        mPubMgr.addSyncReadItem(pubUid, peerUid);
        // The current ids are cleared only if this was the open conversation; leaving another one
        // keeps them.
        if (mPubUid == pubUid && mPeerUid == peerUid) {
            initChatInfo();
        }
        PubLog.log("ChatService.leaveChat, pubUid=" + pubUid + ", peerUid=" + peerUid);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // mark as read
                PubMsgInfo msg = DBService.getInstance().getMsgTable().getLatestMsg(pubUid, peerUid);
                if (mPubMgr != null && msg != null) {
                    // The row is rebuilt from the newest stored message with unread 0. It is
                    // written and reported only when a row already exists and points at a
                    // different message (msgUuid compared ignoring case), so no row is created
                    // here.
                    PubChatListInfo pubChatListInfo = PubMsgHelper.msgInfo2ChatListInfo(msg);
                    pubChatListInfo.unread = 0;
                    PubChatListInfo latest = DBService.getInstance().getChatListTable().getChatList(pubUid, peerUid);
                    if (latest != null && !latest.msgUuid.equalsIgnoreCase(pubChatListInfo.msgUuid)) {
                        DBService.getInstance().getChatListTable().addChatList(pubChatListInfo);
                        PubChatList pubChatList = PubMsgHelper.translate2ChatList(pubChatListInfo);
                        ArrayList<PubChatList> list = new ArrayList<>();
                        list.add(pubChatList);
                        mPubMgr.getSDK().getListener().onChatListChange(list);
                    }
                }
            }
        };
        PubWorker.getInstance().post(task);
    }

    public synchronized boolean isInChat(long pubUid, long peerUid) {
        boolean ret = false;
        // After initChatInfo both ids are 0, so isInChat(0, 0) returns true.
        if (mPubUid == pubUid && mPeerUid == peerUid) {
            ret = true;
        }
        return ret;
    }

    public synchronized void syncRead() {
        // Both ids 0 means no open conversation, so there is nothing to sync.
        if(mPubUid == 0 && mPeerUid == 0)
            return;
        PubChatListInfo cur = DBService.getInstance().getChatListTable().getChatList(mPubUid, mPeerUid);
        // Queues a read-sync item when the row is missing or no longer equals the snapshot taken
        // in joinChat.
        if(cur == null || !cur.equals(mCurChatlistInfo)) {
            mPubMgr.addSyncReadItem(mPubUid,mPeerUid);
        }
    }
}
