/*
 * Deletes one message by uuid, then repairs the chat-list row for its pair so the row matches the
 * pair's latest remaining message. It reports the result to the SDK listener. The repair runs only
 * when the message was found before it was removed.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;

/**
 * 删除消息任务
 */
public class DBDeleteMsgTask implements Runnable {
    private PubMgr mPubMgr = null;
    private String mUuid = null;

    /**
     * 构造
     *
     * @param mgr      PubMgr实例
     * @param msgUuid 消息uuid
     */
    public DBDeleteMsgTask(PubMgr mgr, String msgUuid) {
        mPubMgr = mgr;
        mUuid = msgUuid;
    }

    @Override
    public void run() {
        int res = 1;
        if (DBService.getInstance().getMsgTable() != null) {
            // Reads the message before removing it, because its pubUid and peerUid are needed
            // afterwards to find the new latest message.
            PubMsgInfo delMsg = DBService.getInstance().getMsgTable().getMsg(mUuid);
            DBService.getInstance().getMsgTable().removeMsgByUuid(mUuid);
            // res becomes 0 whenever the message table exists, even if no message had this uuid.
            res = 0;
            if (delMsg != null) {
                PubMsgInfo latest = DBService.getInstance().getMsgTable().getLatestMsg(delMsg.pubUid, delMsg.peerUid);
                PubChatListInfo current = DBService.getInstance().getChatListTable().getChatList(delMsg.pubUid, delMsg.peerUid);
                updateChatlist(current, latest);
            }
        }

        mPubMgr.getSDK().getListener().onDeleteMessageRes(res, mUuid);
    }

    /**
     * 根据最后的消息信息更新chatlist
     *
     * @param current 更新前聊天信息
     * @param latest  最近消息
     */
    private void updateChatlist(PubChatListInfo current, PubMsgInfo latest) {
        // When no message is left for the pair, the row is removed; deleting the only message of a
        // pair ends here.
        if (latest == null && current != null) {
            DBService.getInstance().getChatListTable().removeChatList(current.pubUid, current.peerUid);
        } else if (latest != null) {
            PubChatListInfo latestChatlist = PubMsgHelper.msgInfo2ChatListInfo(latest);
            // The row is rewritten with unread 0 and flag 4095 when there was no row or when it
            // names a different message. A row that already names the latest message is left
            // untouched.
            if ((current == null) || !current.msgUuid.equals(latestChatlist.msgUuid)) {
                latestChatlist.unread = 0;
                latestChatlist.flag = 4095;
                DBService.getInstance().getChatListTable().addChatList(latestChatlist);
            }
        }
    }
}
