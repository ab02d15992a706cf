/*
 * Folds one chat or group message into its stored conversation-list row, then runs an optional
 * follow-up task. IMMsgHelper turns the message into a list row, and that row's key selects the
 * stored row. The stored row's sstamp then decides the outcome: the new row replaces it, refreshes
 * it, or the stored row only gets a higher unread count. If ChatService reports that the user is
 * inside that conversation, unread is forced to zero. When the chat list table is unavailable
 * nothing happens, and the follow-up task does not run either.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.chat.ChatService;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMMsgHelper;

/**
 * 添加单聊、群聊更新会话列表线程任务
 *
 */
public class DBAddChatListTask implements Runnable {

    private MsgInfo mMsgInfo = null;
    private Runnable mUITask = null;

    public DBAddChatListTask(MsgInfo msg, Runnable task) {
        // msg must be non-null. The task keeps whatever msg.clone() returns, not the caller's
        // reference.
        mMsgInfo = msg.clone();
        mUITask = task;
    }

    @Override
    public void run() {
        if (DBService.getInstance().getChatListTable() != null) {

            boolean isGroup = false;
            // Category 2 is looked up in ChatService as a group; every other category is looked up
            // as a one-to-one chat.
            if (mMsgInfo.category == 2) {
                isGroup = true;
            }

            boolean isInChat = ChatService.getInstance().isInChat(mMsgInfo.slId, mMsgInfo.peerAppid, isGroup);

            ChatListInfo chat = IMMsgHelper.msgInfo2ChatListInfo(mMsgInfo);

            ChatListInfo curLatest = DBService.getInstance().getChatListTable().getChatList(chat.key);

            if (curLatest == null) {
                // For the first row under this key, a status-7 message starts the row at unread 1
                // with flag 2.
                if (mMsgInfo.msgStatus == 7) {
                    chat.unread = 1;
                    chat.flag = 2;
                }
                if (isInChat) {
                    chat.unread = 0;
                }
                DBService.getInstance().getChatListTable().addChatList(chat);
            } else {
                // Example: the stored row has unread 3 and a newer status-7 message arrives,
                // giving 1 + 3 = 4, or 0 while the user is in the chat.
                if (curLatest.sstamp < chat.sstamp) { // 最新数据，全更新
                    if (mMsgInfo.msgStatus == 7) {
                        chat.unread = 1;
                    } else {
                        chat.unread = 0;
                    }

                    chat.unread += curLatest.unread;
                    chat.flag = 4095;
                    if (isInChat) {
                        chat.unread = 0;
                    }

                    DBService.getInstance().getChatListTable().addChatList(chat);
                } else if (curLatest.sstamp == chat.sstamp && curLatest.msgUuid.equals(chat.msgUuid)) {
                    // Same sstamp and same message uuid means the same message has arrived again.
                    // Unread stays as the converted row has it, and flag becomes 1024, or 1026
                    // once bit 2 is added while the user is in the chat.
                    chat.flag = 1024;
                    if (isInChat) {
                        chat.unread = 0;
                        chat.flag |= 2;
                    }

                    DBService.getInstance().getChatListTable().addChatList(chat);
                } else {
                    // An older message leaves the newer stored row in place. Only a status-7
                    // message writes that row back, with one more unread; any other status writes
                    // nothing.
                    if (mMsgInfo.msgStatus == 7) {
                        curLatest.unread += 1;
                        curLatest.flag = 2;
                        if (isInChat) {
                            curLatest.unread = 0;
                        }

                        DBService.getInstance().getChatListTable().addChatList(curLatest);
                    }
                }
            }

            // Runs on the same thread, and only after the table write for this message.
            if (mUITask != null) {
                mUITask.run();
            }
        }
    }

}
