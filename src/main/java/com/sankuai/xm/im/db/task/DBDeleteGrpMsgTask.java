package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMMsgHelper;

public class DBDeleteGrpMsgTask implements Runnable {
	private IMMgr mIMMgr = null;
	private String mUuid = null;
	
	public DBDeleteGrpMsgTask(IMMgr imMgr, String uuid) {
		mIMMgr = imMgr;
		mUuid = uuid;
	}
	
	@Override
    public void run() {
		int res = 1;

		if (DBService.getInstance().getGrpMsgTable() != null) {		
			// Read before removal because its session id, category and appid are needed afterwards
			// to refresh the chat list.
			MsgInfo delMsg = DBService.getInstance().getGrpMsgTable().getGrpMsg(mUuid);
			DBService.getInstance().getGrpMsgTable().removeGrpMsgByUuid(mUuid);  
			// res is 0 once the table is open, whether or not the uuid matched a row.
			res = 0;			
			
			if (delMsg != null) {				
				MsgInfo latest = DBService.getInstance().getGrpMsgTable().getLatestGrpMsg(delMsg.slId);
				ChatListInfo current = DBService.getInstance().getChatListTable().getChatList(IMMsgHelper.getChatlistKey(
						delMsg.slId, delMsg.category, delMsg.peerAppid));
				updateChatlist(current, latest);
			}
		}
		mIMMgr.getSDK().getListener().onDeleteGroupMessageRes(res, mUuid);
		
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
