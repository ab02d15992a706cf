/*
 * Builds, sends, resends and receives contact-card messages, keeping the card's fields in reserve
 * slots of a `MsgInfo`. `sendMessage` routes to `sendVCard` or `sendGrpVCard`. Both rate-check,
 * build the record with `createVCardMsg`, then call `sendVCardDefault`, which stores it, updates
 * the chat list and posts the marshalled `PIMVCardInfo` packet. The receive callbacks drop any
 * uuid already stored, only acking it. Otherwise they store the message, update the chat list and
 * notify listeners.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.IMVCardInfo;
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
import com.sankuai.xm.proto.im.PIMVCardInfo;
import com.sankuai.xm.protobase.ProtoWorker;

public class VCardMsgHandler implements IMsgHandler{

	private IMMgr mIMMgr = null;
	
	public VCardMsgHandler(IMMgr imMgr) {
		mIMMgr = imMgr;
	}

	@Override
	public int sendMessage(IMMessage msg) {
		// The own app id replaces a zero `peerAppid` only for one-to-one chats; the group path
		// never reads `peerAppid`.
		if(!msg.isGroup){
			if(msg.peerAppid == 0) {
				msg.peerAppid = LoginMyInfo.getInstance().getAppId();
			}
			return sendVCard(msg.peerAppid, msg.chatId, msg.extension, (IMVCardInfo)msg.body);
		} else {
			return sendGrpVCard(msg.chatId, msg.extension, (IMVCardInfo)msg.body);
		}
	}

	@Override
	public int resendMessage(MsgInfo msgInfo) {
		// Resending keeps the original uuid and card fields and only refreshes `sstamp`. It skips
		// the send-rate check and returns 0 whatever happens next.
		msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		sendVCardDefault(msgInfo);
		return 0;
	}

	@Override
	public void onRecvMessage(MsgInfo msgInfo) {
		// The uuid is looked up in the one-to-one table, and a duplicate is acked with type 1 so
		// it is neither stored nor shown twice.
		MsgInfo info = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
		if(info != null){
			mIMMgr.ackOneMsg(1, msgInfo.msgId);
			IMLog.log("VCardMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
			return;
		}

		msgInfo.fileStatus = 14;
		msgInfo.flag = -1;

		DBAddMsgTask addMsgTask = new DBAddMsgTask(this, msgInfo);
		ProtoWorker.getInstance().post(addMsgTask);

		mIMMgr.updateChatList(msgInfo);
		
		IMMessage imMsg = IMMsgHelper.msgInfo2IMMessage(msgInfo);
		mIMMgr.notifyRecvMessage(imMsg);
	}

	@Override
	public void onRecvGrpMessage(MsgInfo msgInfo) {
		// Same flow as `onRecvMessage`, but against the group table, acking duplicates with type
		// 2.
		MsgInfo info = DBService.getInstance().getGrpMsgTable().getGrpMsg(msgInfo.msgUuid);
		if(info != null){
			mIMMgr.ackOneMsg(2, msgInfo.msgId);
			IMLog.log("VCardMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
			return;
		}

		msgInfo.fileStatus = 14;
		msgInfo.flag = -1;

		DBAddGrpMsgTask addMsgTask = new DBAddGrpMsgTask(this, msgInfo);
		ProtoWorker.getInstance().post(addMsgTask);

		mIMMgr.updateChatList(msgInfo);
		
		IMMessage imMsg = IMMsgHelper.msgInfo2IMMessage(msgInfo);
		mIMMgr.notifyRecvMessage(imMsg);
	}

	@Override
	public void onAckMessage(int type, long msgId) {
		mIMMgr.ackOneMsg(type, msgId);
	}
	
	/**
	 * One timestamp is used for both the rate check and `setLastSendTs`, so the recorded send time
	 * equals the one that passed the check. A rejected send returns 4 and leaves the last-send
	 * time unchanged.
	 */
	public int sendVCard(short toappid, long toUid, String extension, IMVCardInfo info){
		long timestamp = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(timestamp)) {
			return 4;
		}
		
		MsgInfo msgInfo = createVCardMsg(info);
		// Category 1 selects the one-to-one DB task and send task in `sendVCardDefault`; any other
		// value takes the group branch.
		msgInfo.category = 1;
		msgInfo.recver = toUid;
		msgInfo.slId = toUid;
		msgInfo.peerAppid = toappid;
		msgInfo.extension = extension;
		sendVCardDefault(msgInfo);
		
		mIMMgr.setLastSendTs(timestamp);
		return 0;
	}

	/**
	 * The packet is rebuilt from the `MsgInfo` reserve fields rather than from an `IMVCardInfo`,
	 * so a resend, which has only the stored `MsgInfo`, produces the same payload as the first
	 * send.
	 */
	private void sendVCardDefault(MsgInfo msgInfo) {
		IMLog.log("VCardMsgHandler.sendVCardDefault, msgUuid=" + msgInfo.msgUuid + ", from=" + msgInfo.fromName + ", toUid=" + msgInfo.recver + ", uid=" + msgInfo.reserve64_1);
		msgInfo.flag = -1;
		msgInfo.msgStatus = 3;
		msgInfo.fileStatus = 4;
		
		if (msgInfo.category == 1) {
			DBAddMsgTask dbTask = new DBAddMsgTask(mIMMgr, msgInfo, true);
			ProtoWorker.getInstance().post(dbTask);
		} else {
			DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(mIMMgr, msgInfo, true);
			ProtoWorker.getInstance().post(dbTask);
		}
		
		mIMMgr.updateChatList(msgInfo);
	
		PIMVCardInfo info = new PIMVCardInfo();
		info.uid = msgInfo.reserve64_1;
		info.name = msgInfo.content_reserve1;
		info.account = msgInfo.content_reserve2;
		// The casts keep only the low 16 bits, so a stored type of 70000 is sent as 4464.
		info.type = (short)msgInfo.reserve32_1;
		info.subtype = (short)msgInfo.reserve32_2;
		byte[] msg = info.marshall();
		
		IMSendPacketInfo iInfo = IMMsgHelper.msgInfo2PacketInfo(msgInfo);
		if(msgInfo.category == 1){
			SendImMsgTask task = new SendImMsgTask(mIMMgr, iInfo, msg);
			ProtoWorker.getInstance().post(task);
		} else {
			SendGrpIMMsgTask task = new SendGrpIMMsgTask(mIMMgr, iInfo, msg);
			ProtoWorker.getInstance().post(task);
		}
	}
	
	public int sendGrpVCard(long grpId, String extension, IMVCardInfo info){
		long timestamp = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(timestamp)) {
			return 4;
		}
		
		MsgInfo msgInfo = createVCardMsg(info);
		// No `peerAppid` is set here; group messages are addressed by the group id alone.
		msgInfo.category = 2;
		msgInfo.recver = grpId;
		msgInfo.slId = grpId;
		msgInfo.extension = extension;
		sendVCardDefault(msgInfo);
		
		mIMMgr.setLastSendTs(timestamp);
		
		return 0;
	}
	
	/**
	 * `type` and `subtype` go to `reserve32_1` and `reserve32_2`, where `sendVCardDefault` reads
	 * them back. Callers must still set `category` and `recver` before sending.
	 */
	private MsgInfo createVCardMsg(IMVCardInfo info) {
		MsgInfo msgInfo = new MsgInfo();
		msgInfo.msgtype = 10;
		msgInfo.sender = LoginMyInfo.getInstance().getUid();
		msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		msgInfo.fromName = LoginMyInfo.getInstance().getNick();
		msgInfo.msgUuid = mIMMgr.getMsgUUID();
		msgInfo.dir = 0;
		msgInfo.content_reserve1 = info.name;
		msgInfo.content_reserve2 = info.account;
		msgInfo.reserve64_1 = info.uid;
		msgInfo.reserve32_1 = info.type;
		msgInfo.reserve32_2 = info.subtype;
		return msgInfo;
	}

}
