package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMMsgHelper;

public class DBDeleteMsgTask implements Runnable {
	private IMMgr mIMMgr = null;
	private String mUuid = null;
	
	public DBDeleteMsgTask(IMMgr imMgr, String uuid) {
		mIMMgr = imMgr;
		mUuid = uuid;
	}
	
	@Override
    public void run() {
		int res = 1;

		if (DBService.getInstance().getMsgTable() != null) {		
			// Fetched before removal since its slId, category and peer appid locate the latest
			// message and the chat list entry afterwards.
			MsgInfo delMsg = DBService.getInstance().getMsgTable().getMsg(mUuid);
			DBService.getInstance().getMsgTable().removeMsgByUuid(mUuid);  
			// res is 0 whenever the table is open, even if the uuid matched nothing.
			res = 0;			
			
			if (delMsg != null) {				
				// The latest one-to-one message is looked up by both peer id and appid.
				MsgInfo latest = DBService.getInstance().getMsgTable().getLatestMsg(
						delMsg.slId, delMsg.peerAppid);
				ChatListInfo current = DBService.getInstance().getChatListTable().getChatList(IMMsgHelper.getChatlistKey(
						delMsg.slId, delMsg.category, delMsg.peerAppid));
				updateChatlist(current, latest);
			}
		}
		mIMMgr.getSDK().getListener().onDeleteMessageRes(res, mUuid);
		
    }
    
    private void updateChatlist(ChatListInfo current, MsgInfo latest) {
    	if (latest == null && current != null) {
    		//没有消息的情况下，不再显示在会话列表中
    		DBService.getInstance().getChatListTable().removeChatList(current.key);
    	}
    	else if (latest != null) {
    		ChatListInfo latestChatlist = IMMsgHelper.msgInfo2ChatListInfo(latest);
    		// 会话列表中的消息已是最新消息时不需要更新
    		if (current == null || !current.msgUuid.equals(latestChatlist.msgUuid)) {
    			// The chat list entry is rebuilt from the newest remaining message, with its
    			// unread count reset to 0.
    			latestChatlist.unread = 0;
    			latestChatlist.flag = 0xFFF;
    			DBService.getInstance().getChatListTable().addChatList(latestChatlist);
    		}
    	}
    }

}
