package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量更新会话列表线程任务
 *
 */
public class DBBatchAddChatListTask implements Runnable {

    private List<MsgInfo> mMsgList = null;
    private IMMgr mImMgr = null;
    private boolean mNotify = false;

    public DBBatchAddChatListTask(IMMgr mgr, List<MsgInfo> list, boolean notify) {
        // The list is kept by reference and read only when the task runs.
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

        // Unlike the single-message task there is no isInChat or status check: unread is only
        // carried over, never raised.
        for (MsgInfo t : mMsgList) {
            ChatListInfo chat = IMMsgHelper.msgInfo2ChatListInfo(t);
            // Every message is compared with the stored row, not with earlier messages in this
            // list, because nothing is written until the loop ends.
            ChatListInfo curLatest = table.getChatList(chat.key);

            // New rows get flag 4095 and the unread from msgInfo2ChatListInfo.
            if (curLatest == null) {
                chat.flag = 4095;
                chatList.add(chat);
                changeChatLists.add(IMMsgHelper.translate2ChatList(chat));
            } else if (curLatest.sstamp < chat.sstamp) { // 最新数据，全更新
                chat.flag = 4095;
                chat.unread = curLatest.unread;
                chatList.add(chat);
                changeChatLists.add(IMMsgHelper.translate2ChatList(chat));
            }
        }

        if (chatList.size() > 0) {
            table.addChatLists(chatList);
        }

        // The listener is told only when notify was set and at least one row changed.
        if (mImMgr != null && mNotify && !changeChatLists.isEmpty()) {
            mImMgr.getSDK().getListener().onChatListChange(changeChatLists);
        }
    }

}
