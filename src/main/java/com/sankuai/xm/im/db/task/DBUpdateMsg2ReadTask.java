/*
 * Marks one private or group conversation as read. It updates the matching message table, which
 * can also trim its cache, then sets the chat list row's unread count to 0. It tells the SDK
 * listener about the changed row only when the row exists and differs from the snapshot the caller
 * passed in. Each run ends by calling the optional extension action once, on every path.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMMsgHelper;

import java.util.ArrayList;

/**
 * 标记对话已读
 */
public class DBUpdateMsg2ReadTask implements Runnable {
	private IMMgr			mIMMgr = null;
	private long			mChatId = 0L;
	private short			mPeerAppid = 0;
	private boolean			mIsGroup = false;
	private boolean			mReduce = false;
	private ChatListInfo	mOldChatList = null;
	private Runnable		mExtensionAction = null;

	/**
	 * isGroup picks the group or private tables and the key type. oldChatListInfo is the row as
	 * the caller last saw it, and it is used only to skip a notification that would change
	 * nothing.
	 */
	public DBUpdateMsg2ReadTask(IMMgr mgr, long chatId, short peerAppid, boolean isGroup, boolean reduceCache, ChatListInfo oldChatListInfo) {
		mIMMgr = mgr; mChatId = chatId; mIsGroup = isGroup; mPeerAppid = peerAppid;
		mReduce = reduceCache; mOldChatList = oldChatListInfo;
	}

	/**
	 * Must be set before run() so that it takes effect.
	 */
	public void setExtensionAction(Runnable action) {
		mExtensionAction = action;
	}

	@Override
	public void run() {
		if(!mIsGroup) {
			// 更新p2p消息表.
			if (DBService.getInstance().getMsgTable() != null) {
				// Marks the session read. reduceCache runs only when mReduce is set and the
				// message table exists.
				DBService.getInstance().getMsgTable().updateSessionRead(mChatId, mPeerAppid);
				// 在标记消息为已读同时判断是否可以淘汰消息
				if (mReduce)
					DBService.getInstance().getMsgTable().reduceCache(mChatId, mPeerAppid);
			}
					
			// 更新chatlist
			if (DBService.getInstance().getChatListTable() != null) {
				// Private chats use key type 1 with the peer app id, and group chats below use
				// type 2.
				String key = IMMsgHelper.getChatlistKey(mChatId, 1, mPeerAppid);
				DBService.getInstance().getChatListTable().setUnread(key, 0);
				// 通知UI.
				if (mIMMgr != null) {
					ChatListInfo info = DBService.getInstance().getChatListTable().getChatList(key);
					// No row for this key: nothing to notify, so only the extension action runs.
					if(info == null) {
						if (mExtensionAction != null) {
							mExtensionAction.run();
						}
						return ;
					}
					
                    // The row after the update equals the caller's old copy, so the UI already
                    // shows it and no notification is sent.
                    if (info.equals(mOldChatList)) {
                        if (mExtensionAction != null) {
                            mExtensionAction.run();
                        }
                        return ;
                    }
                    
					ArrayList<IMChatList> list = new  ArrayList<IMChatList>();
					list.add(IMMsgHelper.translate2ChatList(info));
					// The listener gets a one-element list holding the updated row.
					mIMMgr.getSDK().getListener().onChatListChange(list);
				}
			}
		} else {
			// 更新group消息表
			if (DBService.getInstance().getGrpMsgTable() != null) {
				// The group table is keyed by chat id only; the peer app id is used only in the
				// chat list key.
				DBService.getInstance().getGrpMsgTable().updateSessionRead(mChatId);
				// 在标记消息为已读同时判断是否可以淘汰消息
				if (mReduce)
					DBService.getInstance().getGrpMsgTable().reduceCache(mChatId);
			}
					
			// 更新chatlist
			if (DBService.getInstance().getChatListTable() != null) {
				String key = IMMsgHelper.getChatlistKey(mChatId, 2, mPeerAppid);
				DBService.getInstance().getChatListTable().setUnread(key, 0);
				// 通知UI.
				if (mIMMgr != null) {
					ChatListInfo info = DBService.getInstance().getChatListTable().getChatList(key);
					if(info == null) {
						if (mExtensionAction != null) {
							mExtensionAction.run();
						}
						return ;
					}
					
                    if (info.equals(mOldChatList)) {
                        if (mExtensionAction != null) {
                            mExtensionAction.run();
                        }
                        return ;
                    }
                    
					ArrayList<IMChatList> list = new  ArrayList<IMChatList>();
					list.add(IMMsgHelper.translate2ChatList(info));
					mIMMgr.getSDK().getListener().onChatListChange(list);
				}
			}
		}
                
        // Reached when no early return was taken, including when the manager or the chat list
        // table is null.
        if (mExtensionAction != null) {
            mExtensionAction.run();
        }
	}
}
