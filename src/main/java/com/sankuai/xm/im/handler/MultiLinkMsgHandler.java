/*
 * Sends and receives multi-link messages (msgtype 7), whose body is a content string plus a num
 * value, in one-to-one and group chats. sendMultiLink and sendGrpMultiLink rate-check through the
 * IMMgr, build a MsgInfo and pass it to sendMultiLinkDefault. That method stores the message,
 * updates the chat list, marshals a PIMMultiLinkInfo and posts a send task to ProtoWorker.
 * Received messages are deduplicated by msgUuid before being stored and reported. Category 1
 * selects the one-to-one table and task, and 2 selects the group ones.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.IMMultiLinkInfo;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.task.SendGrpIMMsgTask;
import com.sankuai.xm.im.task.SendImMsgTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.im.PIMMultiLinkInfo;
import com.sankuai.xm.protobase.ProtoWorker;

public class MultiLinkMsgHandler implements IMsgHandler
{
	private IMMgr mIMMgr = null;
	
	public MultiLinkMsgHandler(IMMgr rec)
	{
		mIMMgr = rec;
	}
	
	@Override
	public int sendMessage(IMMessage msg)
	{
		int result;
		if (!msg.isGroup)
		{
			// With no peer app id given (0), the sender's own app id is used and also written back
			// into msg.
			if (msg.peerAppid == 0) {
			    msg.peerAppid = LoginMyInfo.getInstance().getAppId();
			}
			result = sendMultiLink(msg.peerAppid, msg.chatId, msg.extension, (IMMultiLinkInfo) msg.body);
		}
		else
		{
			result = sendGrpMultiLink(msg.chatId, msg.extension, (IMMultiLinkInfo) msg.body);
		}
		return result;
	}
	
	/**
	 * Only sstamp is refreshed; the stored uuid, category, content and num are sent again as they
	 * are, with no rate check, and 0 is always returned.
	 */
	@Override
	public int resendMessage(MsgInfo info)
	{
		info.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		sendMultiLinkDefault(info);
		return 0;
	}
	
	@Override
	public void onRecvMessage(MsgInfo info)
	{
		MsgInfo old = DBService.getInstance().getMsgTable().getMsg(info.msgUuid);;
		if (old != null)
		{
			// 已存在此消息，则直接返回消息Ack
			mIMMgr.ackOneMsg(1, info.msgId);
			IMLog.log("MultiLinkMsgHandler.onRecvMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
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
	
	/**
	 * A msgUuid already in the group table is acked with session type 2 and dropped. Otherwise the
	 * message gets fileStatus 14 and flag -1, is stored through DBAddGrpMsgTask and is reported
	 * without waiting for the insert.
	 */
	@Override
	public void onRecvGrpMessage(MsgInfo info)
	{
		MsgInfo old = DBService.getInstance().getGrpMsgTable().getGrpMsg(info.msgUuid);;
		if (old != null)
		{
			// 已存在此消息，则直接返回消息Ack
			mIMMgr.ackOneMsg(2, info.msgId);
			IMLog.log("MultiLinkMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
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
	
	/**
	 * Returns 4, with nothing sent or stored, when isSendFrequency(now) is true, otherwise 0. The
	 * last-send time is recorded only after a real send.
	 */
	public int sendMultiLink(short toAppid, long peerUid, String extension, IMMultiLinkInfo multiLinkInfo)
	{
		int result = 0;
		long now = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(now)) {
			result = 4;
		} else {
			MsgInfo info = createMultiLinkMsg(multiLinkInfo);
			info.recver = peerUid;
			info.slId = peerUid;
			info.peerAppid = toAppid;
			info.extension = extension;
			info.category = 1;
			
			sendMultiLinkDefault(info);
			mIMMgr.setLastSendTs(now);
		}
		return result;
	}
	
	private void sendMultiLinkDefault(MsgInfo info)
	{
		info.msgStatus = 3;
		info.fileStatus = 4;
		info.flag = -1;
		addMsg2DB(info, true);
		
		mIMMgr.updateChatList(info);
		PIMMultiLinkInfo linkInfo = new PIMMultiLinkInfo();
		linkInfo.setAppId(LoginMyInfo.getInstance().getAppId());
		// num travels through reserve32_1 and is narrowed to short here. A value within
		// -32768..32767 comes through exact, while 40000, for example, would go out as -25536.
		linkInfo.num = (short)info.reserve32_1;
		linkInfo.content = info.content;
		byte[] msg = linkInfo.marshall();
		sendMsg(info, msg);
	}
	
	public int sendGrpMultiLink(long gid, String extension, IMMultiLinkInfo multiLinkInfo)
	{
		int result = 0;
		long now = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(now)) {
			result = 4;
		} else {
			MsgInfo info = createMultiLinkMsg(multiLinkInfo);
			info.recver = gid;
			info.slId = gid;
			info.extension = extension;
			info.category = 2;
			
			sendMultiLinkDefault(info);
			mIMMgr.setLastSendTs(now);
		}
		return result;
	}
	
	/**
	 * Builds the common MsgInfo for both chat kinds; recipient, slId, extension and category are
	 * left for the caller. reserve32_1 holds num so that a resend can rebuild the packet from
	 * MsgInfo alone.
	 */
	private MsgInfo createMultiLinkMsg(IMMultiLinkInfo pubMultiLinkInfo)
	{
		MsgInfo info = new MsgInfo();
		info.msgtype = 7;
		info.sender = mIMMgr.getMyUid();
		info.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		info.fromName = LoginMyInfo.getInstance().getNick();
		info.msgUuid = mIMMgr.getMsgUUID();
		info.dir = 0;
		
		info.content = pubMultiLinkInfo.content;
		info.reserve32_1 = pubMultiLinkInfo.num;
		
		return info;
	}
	
	private void sendMsg(MsgInfo info, byte[] msg)
	{
		IMSendPacketInfo iInfo = IMMsgHelper.msgInfo2PacketInfo(info);
		if (info.category == 1)
		{
			SendImMsgTask task = new SendImMsgTask(mIMMgr, iInfo, msg);
			ProtoWorker.getInstance().post(task);
		}
		else
		{
			SendGrpIMMsgTask task = new SendGrpIMMsgTask(mIMMgr, iInfo, msg);
			ProtoWorker.getInstance().post(task);
		}
	}
	
	/**
	 * Category 1 is stored through DBAddMsgTask and any other value through DBAddGrpMsgTask;
	 * callback is passed through unchanged.
	 */
	private void addMsg2DB(MsgInfo info, boolean callback)
	{
		if (info.category == 1)
		{
			DBAddMsgTask dbTask = new DBAddMsgTask(mIMMgr, info, callback);
			ProtoWorker.getInstance().post(dbTask);
		}
		else
		{
			DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(mIMMgr, info, callback);
			ProtoWorker.getInstance().post(dbTask);
		}
	}
}
