/*
 * Removes the chat-list row for a pubUid and peerUid pair, optionally removes that pair's messages
 * too, and always reports a result code to the SDK listener.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.db.DBService;

/**
 * 删除聊天任务
 */
public class DBDeleteChatTask implements Runnable {
    private PubMgr mPubMgr = null;
    private long mPubUid = 0L;
    private long mPeerUid = 0L;
    private boolean mDelMsgs = false;

    /**
     * 构造
     *
     * @param mgr    PubMgr实例
     * @param pubUid 公共号uid
     * @param peerUid 对方uid
     * @param delMsgs 是否移除消息
     */
    public DBDeleteChatTask(PubMgr mgr, long pubUid, long peerUid, boolean delMsgs) {
        mPubMgr = mgr;
        mPubUid = pubUid;
        mPeerUid = peerUid;
        mDelMsgs = delMsgs;
    }

    @Override
    public void run() {
        // res stays 1 only when the chat-list table is null. Otherwise it becomes 0, whatever
        // removeChatList did.
        int res = 1;
        if (DBService.getInstance().getChatListTable() != null) {
            DBService.getInstance().getChatListTable().removeChatList(mPubUid, mPeerUid);
            res = 0;
        }

        // Removing messages never changes res, so a missing message table still reports 0 when the
        // row was removed.
        if (mDelMsgs) {
            if (DBService.getInstance().getMsgTable() != null) {
                DBService.getInstance().getMsgTable().removeMsg(mPubUid, mPeerUid);
            }
        }

        // The manager is used without a null check, so the task needs a non-null PubMgr.
        mPubMgr.getSDK().getListener().onDeleteChatListRes(res, mPubUid, mPeerUid);
    }
}
