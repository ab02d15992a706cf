/*
 * Sends and receives plain text messages (msgtype 1) in one-to-one and group chats. sendText and
 * sendGrpText check the rate limit, an empty body and a length cap, then build a MsgInfo with
 * default formatting and hand it to sendTextDefault. That method stores the message, updates the
 * chat list, encodes the text by its cipher type into a PIMTextInfo and posts a send task to
 * ProtoWorker. Received messages are deduplicated by msgUuid, then stored and reported. Category 1
 * or 2 selects the one-to-one or group table and send task.
 */
package com.sankuai.xm.im.handler;

import android.text.TextUtils;

import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.IMTextInfo;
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
import com.sankuai.xm.proto.im.PIMTextInfo;
import com.sankuai.xm.protobase.ProtoWorker;

public class TextMsgHandler implements IMsgHandler
{
	/**
	 * The limit is exclusive: texts of length 500 or more are rejected with code 2, so the longest
	 * accepted text has 499 chars.
	 */
	private static final int MAX_TEXT_LEN = 500;
	private IMMgr mIMMgr = null;
	
	public TextMsgHandler(IMMgr rec)
	{
		mIMMgr = rec;
	}
	
	@Override
	public int sendMessage(IMMessage msg)
	{
		int result;
		if (!msg.isGroup)
		{
			if (msg.peerAppid == 0) {
			    msg.peerAppid = LoginMyInfo.getInstance().getAppId();
			}
			result = sendText(msg.peerAppid, msg.chatId, msg.extension, (IMTextInfo) msg.body);
		}
		else
		{
			result = sendGrpText(msg.chatId, msg.groupName, msg.extension, (IMTextInfo) msg.body);
		}
		return result;
	}
	
	/**
	 * Only sstamp is refreshed; sendTextDefault re-encodes the stored content with its saved
	 * cipher type, and 0 is always returned.
	 */
	@Override
	public int resendMessage(MsgInfo info)
	{
		info.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		sendTextDefault(info);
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
			IMLog.log("TextMsgHandler.onRecvMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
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
			IMLog.log("TextMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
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
	 * Checks run in this order: rate limit (4), null or empty text (1), length cap (2); otherwise
	 * the message is sent and 0 is returned. A 499-char text is sent, while a 500-char one returns
	 * 2. The last-send time is recorded only on success.
	 */
	public int sendText(short toAppid, long peerUid, String extension, IMTextInfo body)
	{
		int result = 1;
		long now = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(now)) {
			result = 4;
		} else if (null == body || TextUtils.isEmpty(body.text)) {
			result = 1;
		} else if (body.text.length() >= MAX_TEXT_LEN) {
			result = 2;
		} else {
			MsgInfo info = createTextMsgInfo(body);
			info.recver = peerUid;
			info.slId = peerUid;
			info.peerAppid = toAppid;
			info.category = 1;
			info.extension = extension;
			
			sendTextDefault(info);
			mIMMgr.setLastSendTs(now);
			result = 0;
		}
		return result;
	}
	
	private void sendTextDefault(MsgInfo info)
	{
		// The text itself is not logged.
		IMLog.log("TextMsgHandler.sendTextDefault, category=" + info.category + ", msgUuid=" + info.msgUuid + ", toAppid=" + info.peerAppid + ", toUid=" + info.slId);
		info.msgStatus = 3;
		info.fileStatus = 4;
		info.flag = -1;
		addMsg2DB(info, true);
		
		mIMMgr.updateChatList(info);
		PIMTextInfo txtInfo = new PIMTextInfo();
		txtInfo.setAppId(LoginMyInfo.getInstance().getAppId());
		// Only the outgoing packet gets the encoded text. info.content, already handed to the DB
		// task, stays as given, so a resend encodes it afresh using reserve32_3.
		txtInfo.text = IMMsgHelper.contentEncode(info.content, info.reserve32_3);
		txtInfo.font_name = info.content_reserve1;
		// Formatting comes from the reserve fields set in createTextMsgInfo: reserve32_1 is the
		// font size (13 for new messages), a non-zero reserve32_2 means bold, and content_reserve1
		// is the font name.
		txtInfo.font_size = info.reserve32_1;
		txtInfo.bold = info.reserve32_2 != 0;
		txtInfo.cipher_type = (short)info.reserve32_3;
		byte[] msg = txtInfo.marshall();
		sendMsg(info, msg);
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
	
	/**
	 * Uses the same checks and return codes as sendText. Group messages also carry groupName, and
	 * peerAppid is not set on this path.
	 */
	public int sendGrpText(long gid, String groupName, String extension, IMTextInfo body)
	{
		int result = 2;
		long now = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(now)) {
			result = 4;
		} else if (null == body || TextUtils.isEmpty(body.text)) {
			result = 1;
		} else if (body.text.length() >= MAX_TEXT_LEN) {
			result = 2;
		} else {
			MsgInfo info = createTextMsgInfo(body);
			info.recver = gid;
			info.slId = gid;
			info.category = 2;
			info.extension = extension;
			info.groupName = groupName;
			
			sendTextDefault(info);
			mIMMgr.setLastSendTs(now);
			result = 0;
		}
		return result;
	}
	
	/**
	 * Reads body without a null check, relying on sendText and sendGrpText to have rejected null
	 * and empty bodies; the caller then sets recipient and category.
	 */
	private MsgInfo createTextMsgInfo(IMTextInfo body)
	{
		MsgInfo info = new MsgInfo();
		info.msgtype = 1;
		info.sender = mIMMgr.getMyUid();
		info.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		info.fromName = LoginMyInfo.getInstance().getNick();
		info.msgUuid = mIMMgr.getMsgUUID();
		info.dir = 0;
		
		info.reserve32_1 = 13;
		info.reserve32_2 = 0;
		info.reserve32_3 = body.cipher_type;
		info.content = body.text;
		info.content_reserve1 = ""; // font
		
		return info;
	}
}
