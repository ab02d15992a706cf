/*
 * Applies incoming read-sync items one by one. It stores each item unless the stored one has a
 * later rstamp, then marks the pair's chat-list row and messages read. Rows whose contents changed
 * are gathered and sent to onChatListChange once, at the end. When _isOffline is true, all offline
 * messages are pulled on every exit path, including the early returns, and before the listener is
 * told.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubChatList;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.chat.ChatService;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubSyncReadItem;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;

/**
 * 处理已读同步信息任务
 */
public class DBHandleSyncReadTask implements Runnable {
    private PubMgr mPubMgr = null;
    private ArrayList<PubSyncReadItem> mItems = null;
    private boolean mIsOffline;

    /**
     * 构造
     *
     * @param mgr        PubMgr实例
     * @param items      同步信息
     * @param _isOffline 处理后是否拉取离线消息
     */
    public DBHandleSyncReadTask(PubMgr mgr, ArrayList<PubSyncReadItem> items, boolean _isOffline) {
        mPubMgr = mgr;
        mItems = items;
        mIsOffline = _isOffline;
    }

    @Override
    public void run() {
        if (mItems == null || mItems.isEmpty()) {
            if (mIsOffline) {
                mPubMgr.getOffLineMsgHelper().pullAllOfflineMsg(mPubMgr.getMyUid());
            }
            return;
        }

        DBService.PubSyncReadTable syncTable = DBService.getInstance().getPubSyncReadTable();
        if (syncTable == null) {
            if (mIsOffline) {
                mPubMgr.getOffLineMsgHelper().pullAllOfflineMsg(mPubMgr.getMyUid());
            }
            return;
        }

        ArrayList<PubChatList> changeChats = new ArrayList<>();
        for (PubSyncReadItem item : mItems) {
            // isInChat matters only when the row's sstamp is not older than rstamp. In that case
            // an open chat skips the partial read update entirely.
            boolean isInChat = ChatService.getInstance().isInChat(item.chatId, item.peerUid);
            PubSyncReadItem oldItem = syncTable.getSyncItem(item.chatId, item.peerUid, item.chatType);
            if (oldItem != null) {
                //只保留最新的同步任务
                if (oldItem.rstamp > item.rstamp) {
                    continue;
                }
                // The incoming item takes the stored lstamp, so storing it keeps the old lstamp
                // while rstamp moves forward. An equal rstamp still passes.
                item.lstamp = oldItem.lstamp;
            }
            syncTable.addSyncItem(item);
            PubChatListInfo chat = DBService.getInstance().getChatListTable().getChatList(item.chatId, item.peerUid);
            // An item with no chat-list row is still stored, but it changes nothing else and is
            // not reported.
            if (chat == null) {
                continue;
            }

            // oldChat is taken before any edit and compared with equals afterwards; only rows that
            // compare unequal are reported.
            PubChatListInfo oldChat = chat.clone();
            //如果消息最新的一条已读，则把整个会话置为已读
            if (chat.sstamp < item.rstamp) {
                // Here the read stamp is later than the row's last message, so the whole session
                // is marked read, whether or not the chat is open.
                chat.unread = 0;
                DBService.getInstance().getChatListTable().setUnread(item.chatId, item.peerUid, chat.unread);
                DBService.getInstance().getMsgTable().updateSessionRead(item.chatId, item.peerUid);
                if(!chat.equals(oldChat)) {
                    changeChats.add(PubMsgHelper.translate2ChatList(chat));
                }
            } else if (!isInChat) {
                // 批量将消息置为已读，rstamp之前时间戳的消息
                DBService.getInstance().getMsgTable().syncRead(item.chatId, item.peerUid, item.rstamp);

                // 获取会话对应的消息未读数
                int unread = DBService.getInstance().getMsgTable().getUnread(item.chatId, item.peerUid);
                // Unread is taken from the message table's count after syncRead, not worked out
                // from the old value.
                chat.unread = unread;
                // 根据会话的未读数设置chatlist对应的未读数
                DBService.getInstance().getChatListTable().setUnread(item.chatId, item.peerUid, unread);
                if(!chat.equals(oldChat)) {
                    changeChats.add(PubMsgHelper.translate2ChatList(chat));
                }
            }
        }

        // The offline pull comes before the listener call, so it starts even if the listener
        // throws.
        if (mIsOffline) {
            mPubMgr.getOffLineMsgHelper().pullAllOfflineMsg(mPubMgr.getMyUid());
        }

        if (!changeChats.isEmpty()) {
            mPubMgr.getSDK().getListener().onChatListChange(changeChats);
        }
    }
}
