package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.chat.ChatService;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.IMSyncReadItem;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;

import java.util.ArrayList;

public class DBHandleSyncReadTask implements Runnable {
	private IMMgr mIMMgr = null;
	private ArrayList<IMSyncReadItem> mItems = null;
	private boolean mIsOffline = false;
	
	public DBHandleSyncReadTask(IMMgr imMgr, ArrayList<IMSyncReadItem> items, boolean isOffline) {
		this.mIMMgr = imMgr;
		this.mItems = items;
		this.mIsOffline = isOffline;
	}
	
	@Override
    public void run() {
		// The offline pull still runs when there is nothing to sync, so every exit with mIsOffline
		// set calls pullOfflineAllMsgs.
		if (mItems == null || mItems.isEmpty()) {
	        if (mIsOffline) {
	        	mIMMgr.getOfflineMsgHelper().pullOfflineAllMsgs(mIMMgr.getMyUid());
	        }
			return;
		}
		
		DBService.IMSyncReadTable syncTable = DBService.getInstance().getSyncReadTable();
		if (syncTable == null) {
	        if (mIsOffline) {
	        	mIMMgr.getOfflineMsgHelper().pullOfflineAllMsgs(mIMMgr.getMyUid());
	        }
			return;
		}
		
		ArrayList<IMChatList> changeChats = new ArrayList<IMChatList>();
		for (IMSyncReadItem it : mItems) {
			boolean isGroup = false;
			// Only chat type 2 (group) and 1 (one-to-one) are handled; any other type is skipped.
			if (it.chatType == 2) {
				isGroup = true;
			} else if (it.chatType != 1) {
				continue;
			}
			
			boolean isInChat = ChatService.getInstance().isInChat(it.chatId, it.peerAppid, isGroup);
			
			IMSyncReadItem oldItem = syncTable.getSyncItem(it.chatId, it.chatType, it.peerAppid);
			if (oldItem != null) {
				// 已保存的已读时间戳比同步通知中的更晚，则不处理多端同步通知
				if (oldItem.rstamp > it.rstamp) {
					continue;
				}
				// Keeps the stored lstamp so a sync item only moves the read stamp; an equal
				// rstamp is still applied.
				it.lstamp = oldItem.lstamp;
			}
			syncTable.addSyncItem(it);

			String chatKey = IMMsgHelper.getChatlistKey(it.chatId, it.chatType, it.peerAppid);
			ChatListInfo chat = DBService.getInstance().getChatListTable().getChatList(chatKey);
			if (chat == null) {
				continue;
			}
			
			// Snapshot taken before any edits so that unchanged chats are not reported to the
			// listener.
			ChatListInfo oldChat = chat.clone();

			// When everything up to the session's last stamp is read, the whole session is marked
			// read instead of counting.
			if (chat.sstamp < it.rstamp) {
				// 如果当前会话的时间戳小于已读时间戳，直接将未读设为0，避免后续计算未读
				chat.unread = 0;
				DBService.getInstance().getChatListTable().setUnread(chatKey, chat.unread);
				if (isGroup) {
					DBService.getInstance().getGrpMsgTable().updateSessionRead(it.chatId);
				} else {
					DBService.getInstance().getMsgTable().updateSessionRead(it.chatId, it.peerAppid);
				}

				if (chat.equals(oldChat)) {
					IMLog.log("DBHandleSyncReadTask, chat uid = " + it.chatId + ", update no change");
					continue;
				}
				changeChats.add(IMMsgHelper.translate2ChatList(chat));
			} else if (!isInChat) {
				// 根据已读时间戳计算未读数。若当前会话没有进入，直接根据已读时间戳更新未读数  
				int unread = 0;

				if (isGroup) {
					DBService.getInstance().getGrpMsgTable().syncRead(it.chatId, it.rstamp);
					unread = DBService.getInstance().getGrpMsgTable().getUnread(it.chatId);
				} else {
					DBService.getInstance().getMsgTable().syncRead(it.chatId, it.peerAppid, it.rstamp);
					unread = DBService.getInstance().getMsgTable().getUnread(it.chatId, it.peerAppid);
				}
				
				chat.unread = unread;
				DBService.getInstance().getChatListTable().setUnread(chatKey, unread);

				if (chat.equals(oldChat)) {
					IMLog.log("DBHandleSyncReadTask, chat uid = " + it.chatId + ", update no change");
					continue;
				}
				changeChats.add(IMMsgHelper.translate2ChatList(chat));
			}
		}
		
        // The offline pull runs before the change notification is sent.
        if (mIsOffline) {
        	mIMMgr.getOfflineMsgHelper().pullOfflineAllMsgs(mIMMgr.getMyUid());
        }
        
		if (!changeChats.isEmpty()) {
			mIMMgr.getSDK().getListener().onChatListChange(changeChats);
		}
    }

}
