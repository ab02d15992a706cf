/*
 * Updates the conversation list from a batch of messages in one write, and can announce the
 * changed rows to the SDK listener. Each message becomes a list row. A row is kept only if its
 * chat has no row yet, or if its sstamp is newer than the latest row known for that chat. Kept
 * rows get flag 4095 and carry over the stored unread count without counting the new message. A
 * null or empty list, or a missing table, does nothing.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量更新会话列表线程任务
 *
 */
public class DBBatchAddChatListTask implements Runnable {

    private List<MsgInfo> mMsgList = null;
    private IMMgr mImMgr = null;
    private boolean mNotify = false;

    public DBBatchAddChatListTask(IMMgr mgr, List<MsgInfo> list, boolean notify) {
        mMsgList = list;
        mImMgr = mgr;
        mNotify = notify;
    }

    @Override
    public void run() {
        if (mMsgList == null || mMsgList.isEmpty()) {
            return;
        }

        DBService.ChatListTable table = DBService.getInstance().getChatListTable();
        if (table == null) {
            return;
        }

        IMLog.log("DBBatchAddChatListTask.run");

        List<ChatListInfo> chatList = new ArrayList<ChatListInfo>();
        ArrayList<IMChatList> changeChatLists = new ArrayList<IMChatList>();

        Map<String, ChatListInfo> batchLatest = new HashMap<String, ChatListInfo>();
        for (MsgInfo t : mMsgList) {
            ChatListInfo chat = IMMsgHelper.msgInfo2ChatListInfo(t);
            // Nothing is written until the loop ends, so each message is compared with the latest
            // row already taken in this list for its chat, else with the stored row.
            ChatListInfo curLatest = batchLatest.get(chat.key);
            if (curLatest == null) {
                curLatest = table.getChatList(chat.key);
            }

            if (curLatest == null) {
                // A chat with no row at all keeps whatever unread count the converted row came
                // with.
                chat.flag = 4095;
                batchLatest.put(chat.key, chat);
                chatList.add(chat);
                changeChatLists.add(IMMsgHelper.translate2ChatList(chat));
            } else if (curLatest.sstamp < chat.sstamp) { // 最新数据，全更新
                chat.flag = 4095;
                // Example: the stored row is at sstamp 100 and the batch holds stamps 120 then 150
                // for that chat, so both rows are kept and written in that order. With stamps 150
                // then 120, only the 150 row is kept.
                chat.unread = curLatest.unread;
                batchLatest.put(chat.key, chat);
                chatList.add(chat);
                changeChatLists.add(IMMsgHelper.translate2ChatList(chat));
            }
        }

        // The same chat can appear more than once in chatList, in batch order.
        if (chatList.size() > 0) {
            table.addChatLists(chatList);
        }

        // The listener gets every kept row, including ones a later row superseded. It is called
        // only when a manager was given, notify is set and at least one row changed.
        if (mImMgr != null && mNotify && !changeChatLists.isEmpty()) {
            mImMgr.getSDK().getListener().onChatListChange(changeChatLists);
        }
    }

}
