/*
 * Stores and reports received messages but sends nothing: sendMessage and resendMessage do nothing
 * and return 0. Received one-to-one and group messages go through the same msgUuid deduplication,
 * storage, chat-list update and notification as in the other handlers.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.protobase.ProtoWorker;

public class UnKnownMsgHandler implements IMsgHandler
{
	private IMMgr mIMMgr = null;
	public UnKnownMsgHandler(IMMgr mIMMgr)
	{
		this.mIMMgr = mIMMgr;
	}
	
	@Override
	public int sendMessage(IMMessage msg)
	{
		return 0;
	}
	
	@Override
	public int resendMessage(MsgInfo info)
	{
		return 0;
	}
	
	/**
	 * A msgUuid already stored is acked with session type 1 and not stored or reported again.
	 * Otherwise fileStatus 14 and flag -1 are set, the insert is posted, and the chat list and
	 * listeners are updated.
	 */
	@Override
	public void onRecvMessage(MsgInfo info)
	{
		MsgInfo old = DBService.getInstance().getMsgTable().getMsg(info.msgUuid);;
		if (old != null)
		{
			// 已存在此消息，则直接返回消息Ack
			mIMMgr.ackOneMsg(1, info.msgId);
			IMLog.log("UnKnownMsgHandler.onRecvMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
		}
		else
		{
			info.fileStatus = 14;
			info.flag = -1;
			DBAddMsgTask task = new DBAddMsgTask(this, info);
			ProtoWorker.getInstance().post(task);
			
			mIMMgr.updateChatList(info);
			mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(info));
		}
	}
	
	@Override
	public void onRecvGrpMessage(MsgInfo info)
	{
		MsgInfo old = DBService.getInstance().getGrpMsgTable().getGrpMsg(info.msgUuid);;
		if (old != null)
		{
			// 已存在此消息，则直接返回消息Ack
			mIMMgr.ackOneMsg(2, info.msgId);
			IMLog.log("UnKnownMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
		}
		else
		{
			info.fileStatus = 14;
			info.flag = -1;
			DBAddGrpMsgTask task = new DBAddGrpMsgTask(this, info);
			ProtoWorker.getInstance().post(task);
			
			mIMMgr.updateChatList(info);
			mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(info));
		}
	}
	
	@Override
	public void onAckMessage(int sessionType, long msgId)
	{
		mIMMgr.ackOneMsg(sessionType, msgId);
	}
}
