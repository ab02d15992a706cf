package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMMsgHelper;

import java.util.ArrayList;

public class DBUpdateChatListStatusTask implements Runnable {

	private IMMgr mIMMgr = null;
	private String mKey = null;
	private int mStatus = 0;
	private long mMsgStamp = 0;
	
	public DBUpdateChatListStatusTask(IMMgr imMgr, String key, int status, long msgStamp) {
		mIMMgr = imMgr;
		mKey = key;
		mStatus = status;
		mMsgStamp = msgStamp;
	}

	@Override
	public void run() {
		if (DBService.getInstance().getChatListTable() != null) {
			ChatListInfo old = DBService.getInstance().getChatListTable().getChatList(mKey);
			// 若消息时间戳小于会话已设消息时间戳，则忽略设置
			if (old != null && old.sstamp > mMsgStamp) {
				return;
			}
			
			// Equal stamps still apply, since only a strictly newer session stamp blocks the
			// update.
			DBService.getInstance().getChatListTable().updateStatus(mKey, mStatus);
			
			// Re-read after the write so listeners see the stored row; a missing row sends no
			// notification.
			ChatListInfo chatListInfo = DBService.getInstance().getChatListTable()
					.getChatList(mKey);
			if (chatListInfo != null) {
				ArrayList<IMChatList> chats = new ArrayList<IMChatList>();
				chats.add(IMMsgHelper.translate2ChatList(chatListInfo));
				mIMMgr.getSDK().getListener().onChatListChange(chats);
			}
		}
	}

}
