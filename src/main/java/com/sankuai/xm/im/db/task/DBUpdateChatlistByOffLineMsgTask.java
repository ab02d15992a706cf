package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.chat.ChatService;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;

/** 
 * @desc 收到离线消息，更新对应的session，消息会话列表。
 */
public class DBUpdateChatlistByOffLineMsgTask implements Runnable {
	private MsgInfo mMsgInfo = null;
	private int mUnread = 0;
	
	public DBUpdateChatlistByOffLineMsgTask(MsgInfo msgInfo, int unread) {
		// Cloned so later changes to the caller's message do not alter what this task writes.
		mMsgInfo = msgInfo.clone();
		mUnread = unread;
	}

	@Override
    public void run() {
		if (DBService.getInstance().getChatListTable() != null) {
			boolean isGroup = false;
			// Category 2 is treated as a group chat.
			if (mMsgInfo.category == 2) {
				isGroup = true;
			}
			boolean isInChat = ChatService.getInstance().isInChat(mMsgInfo.slId, mMsgInfo.peerAppid, 
					isGroup);
			
			ChatListInfo chat = IMMsgHelper.msgInfo2ChatListInfo(mMsgInfo);
			chat.unread = mUnread;
			
			ChatListInfo curLatest = DBService.getInstance().getChatListTable().getChatList(chat.key);
			IMLog.log("DBUpdateChatlistByOffLineMsgTask.run, key=" + chat.key + 
					", unread=" + mUnread);
			
			//如果当前会话在显示，不加上未读
			if (curLatest == null) {
				//把新增的消息作为最近的消息			
				if(isInChat){
					chat.unread = 0;
				}
				chat.flag = 2;
				DBService.getInstance().getChatListTable().addChatList(chat);
			}
			else if (curLatest.sstamp < chat.sstamp) {
				//消息为新消息，更新最近消息的属性
				chat.unread = chat.unread + curLatest.unread;
				if(isInChat){
					chat.unread = 0;
				}
				chat.flag = 2;
				DBService.getInstance().getChatListTable().addChatList(chat);
			}
			else {
				//消息的时间戳不大于最近的消息的时间戳
				curLatest.unread = curLatest.unread + chat.unread;
				// An open chat always ends with 0 unread, whichever stamp is newer.
				if (isInChat) {
					curLatest.unread = 0;
				}
				curLatest.flag = 2;
				// Older or equal stamps keep the stored latest message and only add the unread
				// count; e.g. 3 stored plus 2 new gives 5.
				DBService.getInstance().getChatListTable().addChatList(curLatest);
			}
		}
    }
}
