/*
 * Merges one public-account message into the stored chat-list row for its pubUid and peerUid pair.
 * When a row is written, it reports that row to the SDK listener's onChatListChange. It converts
 * the message to a row, reads the stored row, and then inserts, replaces or only bumps unread by
 * comparing sstamp and msgUuid. A message counts as unread only with msgStatus 7, and unread is
 * forced to 0 while ChatService reports the pair as in chat.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubChatList;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.chat.ChatService;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;

/**
 * 新增聊天列表任务
 */
public class DBAddChatListTask implements Runnable {
    private PubMgr mPubMgr = null;
    private PubMsgInfo mMsgInfo = null;

    /**
     * 构造
     *
     * @param mgr  PubMgr实例
     * @param info 公共号消息信息
     */
    public DBAddChatListTask(PubMgr mgr, PubMsgInfo info) {
        mPubMgr = mgr;
        // Calls clone on the info, so a null info throws a NullPointerException here.
        mMsgInfo = info.clone();
    }

    @Override
    public void run() {
        PubChatListInfo chat = PubMsgHelper.msgInfo2ChatListInfo(mMsgInfo);
        PubChatListInfo curLatest = DBService.getInstance().getChatListTable()
                .getChatList(chat.pubUid, chat.peerUid);
        boolean isInChat = ChatService.getInstance().isInChat(chat.pubUid, chat.peerUid);
        PubChatList chatList = null;
        if (curLatest == null) {
            // With no stored row, only status 7 sets unread to 1 and flag to 2. Any other status
            // stores the row exactly as msgInfo2ChatListInfo built it.
            if (mMsgInfo.msgStatus == 7) {
                chat.unread = 1;
                if (isInChat) {
                    chat.unread = 0;
                }
                chat.flag = 2;
            }
            DBService.getInstance().getChatListTable().addChatList(chat);
            chatList = PubMsgHelper.translate2ChatList(chat);
        } else {
            // For a newer message, unread is the stored count plus one for status 7, else the
            // stored count. For example, stored 3 with status 7 gives 4, and being in chat resets
            // it to 0.
            if (curLatest.sstamp < chat.sstamp) {
                if (mMsgInfo.msgStatus == 7) {
                    chat.unread = 1;
                } else {
                    chat.unread = 0;
                }
                chat.unread = chat.unread + curLatest.unread;
                if (isInChat) {
                    chat.unread = 0;
                }
                chat.flag = 2;
                DBService.getInstance().getChatListTable().addChatList(chat);
                chatList = PubMsgHelper.translate2ChatList(chat);
            } else if (curLatest.sstamp == chat.sstamp && curLatest.msgUuid.equals(chat.msgUuid)) {
                chat.flag = 1024;
                if (isInChat) {
                    chat.unread = 0;
                    chat.flag |= 2;
                }
                DBService.getInstance().getChatListTable().addChatList(chat);
                chatList = PubMsgHelper.translate2ChatList(chat);
            } else {
                // For an older message, or the same sstamp with another msgUuid, the stored row
                // stays newest and only its unread grows by one for status 7. Other statuses write
                // nothing.
                if (mMsgInfo.msgStatus == 7) {
                    curLatest.unread = curLatest.unread + 1;
                    if (isInChat) {
                        curLatest.unread = 0;
                    }
                    curLatest.flag = 2;
                    DBService.getInstance().getChatListTable().addChatList(curLatest);
                    chatList = PubMsgHelper.translate2ChatList(curLatest);
                }
            }
        }

        // chatList is still null only in that no-write case, so the listener hears only about rows
        // actually written.
        if (chatList != null) {
            ArrayList<PubChatList> uichats = new ArrayList<>();
            uichats.add(chatList);
            mPubMgr.getSDK().getListener().onChatListChange(uichats);
        }
    }
}
