/*
 * Updates the chat list row after a message is recalled, then removes that message's entry from
 * the manager's shared map of received recalls and runs an optional UI callback. The entry's
 * status value is read before removal, and only a status of 7 lowers the unread count. A row is
 * rewritten only if it is missing, older than the message, or shows this same message, or when the
 * status is 7.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.chat.ChatService;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMMsgHelper;

import java.util.HashMap;

/***
 * 根据撤回消息更新ChatList，处理完成后从IMMgr的撤回列表中移除该消息。
 */
public class DBUpdateChatlistForCancelMsgTask implements Runnable {
    private IMMgr mgr;
    private MsgInfo mMsgInfo = null;
    private Runnable mUITask = null;
    public DBUpdateChatlistForCancelMsgTask(IMMgr mgr, MsgInfo msg, Runnable task) {
        // Works on a clone of the message, not on the caller's object.
        this.mgr = mgr; mMsgInfo = msg.clone(); mUITask = task;
    }

    @Override
    public void run() {
        // Without the table this returns early, so the recall entry stays in the map and the UI
        // task does not run.
        if (DBService.getInstance().getChatListTable() == null)
            return ;

        boolean isGroup = false;
        if (mMsgInfo.category == 2) isGroup = true;
        boolean isInChat = ChatService.getInstance().isInChat(mMsgInfo.slId, mMsgInfo.peerAppid, isGroup);
        // 更新chatlist
        HashMap<String, Integer> recvCancelList = mgr.getRecvCancelMsgList();
        ChatListInfo chat = IMMsgHelper.msgInfo2ChatListInfo(mMsgInfo);
        ChatListInfo curLatest = DBService.getInstance().getChatListTable().getChatList(chat.key);
        if(curLatest==null) {
            // 插入新ChatList
            DBService.getInstance().getChatListTable().addChatList(chat);
        } else {
            // A message with no entry in the recall map gets -1, which matches none of the
            // branches below.
            int status = (recvCancelList.get(mMsgInfo.msgUuid) == null) ? -1 : recvCancelList.get(mMsgInfo.msgUuid);
            // The recalled message is newer than the stored row, so it replaces that row whatever
            // its status.
            if (curLatest.sstamp < chat.sstamp) {
                if (isInChat) {
                    chat.unread = 0;
                    chat.flag = 2;
                }
                // 更新新的ChatList
                DBService.getInstance().getChatListTable().addChatList(chat);
            } else if (curLatest.sstamp == chat.sstamp && curLatest.msgUuid.equals(chat.msgUuid)) {
                // 更新未读数
                if (status == 7) {
                    // Takes one off the stored count and never goes below zero, for example 3
                    // becomes 2 and 0 stays 0.
                    chat.unread = (curLatest.unread == 0) ? 0 : curLatest.unread - 1;
                    chat.flag = 2;
                }
                // update chatlist unread
                if (isInChat) {
                    chat.unread = 0;
                    chat.flag = 2;
                }
                DBService.getInstance().getChatListTable().addChatList(chat);
            } else {
                // 更新未读数
                if (status == 7) {
                    // The row shows another or newer message, so only its unread count and flag
                    // change, and only for status 7.
                    curLatest.unread = (curLatest.unread == 0) ? 0 : curLatest.unread - 1;
                    curLatest.flag = 2;
                    if (isInChat) {
                        curLatest.unread = 0;
                    }
                    DBService.getInstance().getChatListTable().addChatList(curLatest);
                }
            }
        }
        // Removed only after the status was read above, so each recall is handled once.
        recvCancelList.remove(mMsgInfo.msgUuid);
        if (mUITask != null) {
            // Runs on the same thread, after the database writes.
            mUITask.run();
        }
    }
}
