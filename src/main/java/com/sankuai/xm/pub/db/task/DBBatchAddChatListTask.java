/*
 * Turns a list of messages into chat-list rows, writes the kept rows in a single addChatLists call
 * and, if asked, reports them to the SDK listener. A row is kept when its pubUid and peerUid pair
 * has no current row or when its sstamp is later than the current one. Kept rows get flag 4095 and
 * carry over the previous unread count.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubChatList;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量添加聊天列表任务
 */
public class DBBatchAddChatListTask implements Runnable {
    private List<PubMsgInfo> mMsgList = null;
    private PubMgr pubMgr = null;
    private boolean mNotify = false;

    /**
     * 构造
     *
     * @param mgr     PubMgr实例
     * @param list    消息列表
     * @param _notify 是否需要回调
     */
    public DBBatchAddChatListTask(PubMgr mgr, List<PubMsgInfo> list, boolean _notify) {
        mMsgList = list;
        pubMgr = mgr;
        mNotify = _notify;
    }

    @Override
    public void run() {
        // A null or empty list, or a missing chat-list table, ends the task with no write and no
        // notice.
        if (mMsgList != null && !mMsgList.isEmpty()) {
            DBService.ChatListTable table = DBService.getInstance().getChatListTable();
            if (table == null) {
                return;
            }
            PubLog.log("DBBatchAddChatListTask.run");
            ArrayList<PubChatListInfo> chatList = new ArrayList<>();
            ArrayList<PubChatList> changeChatLists = new ArrayList<>();
            // Each message is compared with the latest row already taken in this batch for its
            // pair, else with the stored row. Two newer messages for one pair are both added.
            Map<String, PubChatListInfo> batchLatest = new HashMap<>();
            for (PubMsgInfo t : mMsgList) {
                PubChatListInfo chat = PubMsgHelper.msgInfo2ChatListInfo(t);
                // The key joins the two uids with an underscore, for example 12 and 34 give
                // "12_34", so pairs such as 1,23 and 12,3 get different keys.
                String key = chat.pubUid + "_" + chat.peerUid;
                PubChatListInfo curLatest = batchLatest.get(key);
                if (curLatest == null) {
                    curLatest = table.getChatList(chat.pubUid, chat.peerUid);
                }
                // For a new pair there is no count to carry, so unread stays as
                // msgInfo2ChatListInfo set it.
                if (curLatest == null) {
                    chat.flag = 4095;
                    batchLatest.put(key, chat);
                    chatList.add(chat);
                    changeChatLists.add(PubMsgHelper.translate2ChatList(chat));
                } else if (curLatest.sstamp < chat.sstamp) {
                    chat.flag = 4095;
                    chat.unread = curLatest.unread;
                    batchLatest.put(key, chat);
                    chatList.add(chat);
                    changeChatLists.add(PubMsgHelper.translate2ChatList(chat));
                }
            }

            if (chatList.size() > 0) {
                // All kept rows for the batch go to the table in one call after the loop, not one
                // by one.
                table.addChatLists(chatList);
            }

            // Rows are written even when _notify is false; only the listener call depends on the
            // flag, on a manager being given and on at least one row being kept.
            if (pubMgr != null && mNotify && !changeChatLists.isEmpty()) {
                pubMgr.getSDK().getListener().onChatListChange(changeChatLists);
            }
        }
    }
}
