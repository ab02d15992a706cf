package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;

/** 
 * @file DBDeleteChatlistTask.java
 * @desc 删除会话
 */
public class DBDeleteChatlistTask implements Runnable {
    
    private IMMgr mIMMgr = null;
    private long mGid = 0;
    private long mUid = 0;
    private short mPeerAppid = 0;
	private boolean mDelMsgs = false;
	
	public DBDeleteChatlistTask(IMMgr imMgr, long gid, long uid, short peerAppid, boolean isDelMsgs) {
        mIMMgr = imMgr;
        mGid = gid;
        mUid = uid;
        mPeerAppid = peerAppid;
        mDelMsgs = isDelMsgs;
    }

	@Override
    public void run() {
		IMLog.log("DBDeleteChatlistTask.run, gid=" + mGid + ", uid=" + mUid + ", toAppid=" + 
				mPeerAppid + ", del=" + mDelMsgs);
		
		String key = "";
		boolean isGroup = false;
		int result = 1;

		// A nonzero gid wins and selects the group key; otherwise a nonzero peer appid selects the
		// one-to-one key. If both are 0, no key is built and the task is treated as one-to-one.
		if (mGid != 0) {
			key = IMMsgHelper.getChatlistKey(mGid, 2, (short) 0);
			isGroup = true;
		}
		else if (mPeerAppid != 0) {
			key = IMMsgHelper.getChatlistKey(mUid, 1, mPeerAppid);
			isGroup = false;
    	}
		
		// 删除chatlist
		if (DBService.getInstance().getChatListTable() != null) {
			DBService.getInstance().getChatListTable().removeChatList(key);
			// result becomes 0 only when the chat list table is open; otherwise listeners get 1.
			result = 0;
		}
		
		// 删除消息
		if (mDelMsgs) {
			if (isGroup) {
				if (DBService.getInstance().getGrpMsgTable() != null) {
					DBService.getInstance().getGrpMsgTable().removeGrpMsg(mGid);
				}
			} else {
				if (DBService.getInstance().getMsgTable() != null) {
					DBService.getInstance().getMsgTable().removeMsg(mUid, mPeerAppid);
				}
			}
		}
		
    	
    	// The listener is always called, even when nothing could be removed, so callers get a
    	// result either way.
    	if (isGroup) {
    		mIMMgr.getSDK().getListener().onDeleteGroupChatlistRes(result, mGid);
    	}
    	else {
    		mIMMgr.getSDK().getListener().onDeleteChatlistRes(result, mUid, mPeerAppid);
    	}
    }

}
