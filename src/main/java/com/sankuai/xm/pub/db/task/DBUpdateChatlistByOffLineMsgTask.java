/*
 * Merges one offline message into the chat list. It builds a chat-list entry from the message,
 * then either inserts it, replaces an older row with it, or keeps a row that is not older, adding
 * the unread counts where a row exists and writing flag 2 in every case. Unread is forced to 0
 * when ChatService reports that this conversation is open.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.chat.ChatService;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;

public class DBUpdateChatlistByOffLineMsgTask implements Runnable {

    private PubMsgInfo mMsgInfo = null;
    private int mUnread = 0;

    public DBUpdateChatlistByOffLineMsgTask(PubMsgInfo msgInfo, int unread) {
        mMsgInfo = msgInfo.clone();
        mUnread = unread;
    }

    @Override
    public void run() {
        if (DBService.getInstance().getChatListTable() == null) {
            return;
        }

        boolean isOnChat = ChatService.getInstance().isInChat(this.mMsgInfo.pubUid, this.mMsgInfo.peerUid);

        PubChatListInfo info = PubMsgHelper.msgInfo2ChatListInfo(this.mMsgInfo);
        info.unread = mUnread;
        if (isOnChat) {
            info.unread = 0;
        }

        PubChatListInfo oldInfo = DBService.getInstance().getChatListTable().getChatList(info.pubUid, info.peerUid);
        PubLog.log("DBUpdateChatlistByOffLineMsgTask.run, pubUid=" + info.pubUid + ", peerUid=" + info.peerUid + ", unread=" + mUnread);

        if (oldInfo == null) {
            // 如果没有旧消息，插入新消息
            info.flag = 2;
            DBService.getInstance().getChatListTable().addChatList(info);
        } else if (oldInfo.sstamp < info.sstamp) {
            // 旧记录较早，用新消息覆盖并累加未读数
            info.unread = info.unread + oldInfo.unread;
            if (isOnChat) {
                info.unread = 0;
            }
            info.flag = 2;
            DBService.getInstance().getChatListTable().addChatList(info);
        } else {
            // 旧记录不早于新消息，保留旧记录并累加未读数
            oldInfo.unread = oldInfo.unread + info.unread;
            if (isOnChat) {
                oldInfo.unread = 0;
            }
            oldInfo.flag = 2;
            DBService.getInstance().getChatListTable().addChatList(oldInfo);
        }
    }
}
