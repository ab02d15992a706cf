/*
 * Sends and receives link messages (msgtype 6: link, title, image and summary) in one-to-one and
 * group chats. sendLink and sendGrpLink rate-check through the IMMgr, build a MsgInfo and hand it
 * to sendLinkDefault. That method stores the message, updates the chat list, marshals a
 * PIMLinkInfo and posts a send task to ProtoWorker. Incoming messages are deduplicated by msgUuid
 * before being stored and reported. The category field, 1 for one-to-one and 2 for group, picks
 * the DB table and the send task throughout.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMLinkInfo;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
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
import com.sankuai.xm.proto.im.PIMLinkInfo;
import com.sankuai.xm.protobase.ProtoWorker;

public class LinkMsgHandler implements IMsgHandler
{
	private IMMgr mIMMgr = null;
	
	public LinkMsgHandler(IMMgr rec)
	{
		mIMMgr = rec;
	}
	
	@Override
	public int sendMessage(IMMessage msg)
	{
		int result;
		if (!msg.isGroup)
		{
			// A peerAppid of 0 means none was given, so the sender's own app id is used and
			// written back into msg.
			if (msg.peerAppid == 0) {
			    msg.peerAppid = LoginMyInfo.getInstance().getAppId();
			}
			result = sendLink(msg.peerAppid, msg.chatId, msg.extension, (IMLinkInfo) msg.body);
		}
		else
		{
			result = sendGrpLink(msg.chatId, msg.extension, (IMLinkInfo) msg.body);
		}
		return result;
	}
	
	/**
	 * Reuses the stored MsgInfo with its msgUuid and category and refreshes only sstamp; no rate
	 * check is made and 0 is always returned.
	 */
	@Override
	public int resendMessage(MsgInfo info)
	{
		info.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		sendLinkDefault(info);
		return 0;
	}
	
	/**
	 * A msgUuid already in the one-to-one table is acked with session type 1 and dropped, so a
	 * stored repeat is not saved or reported again. A new message is marked fileStatus 14 and flag
	 * -1 and its insert is posted to ProtoWorker; the chat list and listeners are then updated
	 * without waiting on that task.
	 */
	@Override
	public void onRecvMessage(MsgInfo info)
	{
		MsgInfo old = DBService.getInstance().getMsgTable().getMsg(info.msgUuid);;
		if (old != null)
		{
			// 已存在此消息，则直接返回消息Ack
			mIMMgr.ackOneMsg(1, info.msgId);
			IMLog.log("LinkMsgHandler.onRecvMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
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
			IMLog.log("LinkMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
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
	 * Returns 4 without sending when isSendFrequency(now) is true, otherwise 0. setLastSendTs runs
	 * only after a message goes out, so a rejected attempt leaves the stored timestamp unchanged.
	 */
	public int sendLink(short toAppid, long peerUid, String extension, IMLinkInfo linkInfo)
	{
		int result = 0;
		long now = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(now)) {
			result = 4;
		} else {
			MsgInfo info = createLinkInfo(linkInfo);
			info.recver = peerUid;
			info.slId = peerUid;
			info.peerAppid = toAppid;
			info.category = 1;
			info.extension = extension;
			
			sendLinkDefault(info);
			mIMMgr.setLastSendTs(now);
		}
		return result;
	}
	
	/**
	 * Also used for resends, so the packet is rebuilt only from MsgInfo: content becomes link,
	 * content_reserve1 title, content_reserve2 image and content_reserve3 content. This mirrors
	 * createLinkInfo, so both mappings must change together. The packet carries the sender's own
	 * app id, not peerAppid.
	 */
	private void sendLinkDefault(MsgInfo info)
	{
		info.msgStatus = 3;
		info.fileStatus = 4;
		info.flag = -1;
		addMsg2DB(info, true);
		
		mIMMgr.updateChatList(info);
		PIMLinkInfo linkInfo = new PIMLinkInfo();
		linkInfo.setAppId(LoginMyInfo.getInstance().getAppId());
		linkInfo.title = info.content_reserve1;
		linkInfo.image = info.content_reserve2;
		linkInfo.content = info.content_reserve3;
		linkInfo.link = info.content;
		byte[] msg = linkInfo.marshall();
		sendMsg(info, msg);
	}
	
	public int sendGrpLink(long gid, String extension, IMLinkInfo linkInfo)
	{
		int result = 0;
		long now = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(now)) {
			result = 4;
		} else {
			MsgInfo info = createLinkInfo(linkInfo);
			info.recver = gid;
			info.slId = gid;
			info.category = 2;
			info.extension = extension;
			
			sendLinkDefault(info);
			mIMMgr.setLastSendTs(now);
		}
		return result;
	}
	
	private MsgInfo createLinkInfo(IMLinkInfo linkInfo)
	{
		MsgInfo info = new MsgInfo();
		info.msgtype = 6;
		info.sender = mIMMgr.getMyUid();
		info.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		info.fromName = LoginMyInfo.getInstance().getNick();
		info.msgUuid = mIMMgr.getMsgUUID();
		info.dir = 0;
		
		info.content = linkInfo.link;
		info.content_reserve1 = linkInfo.title;
		info.content_reserve2 = linkInfo.image;
		info.content_reserve3 = linkInfo.content;
		
		return info;
	}
	
	/**
	 * Category 1 uses SendImMsgTask; any other value uses SendGrpIMMsgTask.
	 */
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
