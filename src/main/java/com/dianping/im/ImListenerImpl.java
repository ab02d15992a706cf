/*
 * Adapts IM SDK callbacks for the UI layer. Messages and chat-list entries are converted to their
 * UI types through UIMessageHandler and UIInfoHandler, and the results are forwarded to the
 * MessageTransferManager singleton. Chat-list changes and successful server-side chat deletions go
 * to SDKManager instead. Many callbacks, including the group-management and search-by-uid ones,
 * have empty bodies. The synchronized methods share this instance's lock, so those callbacks never
 * run at the same time as one another on one listener.
 */
package com.dianping.im;

import com.sankuai.xm.im.GInfoItem;
import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMSDK;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.ArrayList;
import java.util.List;

public class ImListenerImpl implements IMSDK.IIMListener {

	@Override
	public synchronized void onDatabaseReady() {
	}

	@Override
	public void onPullOfflineMsgFinished() {
	}

	@Override
	public void onPullOfflineGrpMsgFinished() {
	}

	@Override
	public void onSendMessageRes(IMMessage msg) {
		// Logs the type, uuid, chat, sender and status before forwarding the converted message.
		ProtoLog.log("ImListenerImpl.onSendMessageRes,  msgType=" + msg.msgType
				+ ", uuid=" + msg.msgUuid + ", chatId=" + msg.chatId
				+ ", sender=" + msg.sender + ",msgstatus=" + msg.msgStatus);
		MessageTransferManager.getInstance().onSendMessageRes(
				UIMessageHandler.imMessageToUImessage(msg));
	}

	@Override
	public void onSendMessageStatus(String msgUuid, int msgStatus, int fileStatus) {
		ProtoLog.log("ImListenerImpl.onSendMessageStatus,  msguid = "
				+ msgUuid + "-- - msgStatus = " + msgStatus
				+ "----fileStatus = " + fileStatus);
		MessageTransferManager.getInstance().onSendMessageStatus(msgUuid,
				msgStatus, fileStatus);
	}

	@Override
	public void onRecvMessage(ArrayList<IMMessage> msgs) {
		ArrayList<UIMessage> uiMessages = new ArrayList<UIMessage>();
		// Each SDK message is converted one by one, keeping its order, and the whole batch is then
		// forwarded in a single call.
		for (IMMessage imMessage : msgs) {
			uiMessages.add(UIMessageHandler.imMessageToUImessage(imMessage));
		}
		MessageTransferManager.getInstance().onRecvMessage(uiMessages);
	}

	@Override
	public synchronized void onRecvMessageStatus(String msgUuid, int msgStatus, int fileStatus) {
		MessageTransferManager.getInstance().onRecvMessageStatus(msgUuid, msgStatus, fileStatus);
	}

	@Override
	public synchronized void onChatListChange(ArrayList<IMChatList> chats) {
		// Null and empty lists are only logged, so SDKManager is never told about an empty chat
		// list.
		if (chats != null && !chats.isEmpty()) {
			SDKManager.getInstance().IMChatListChange(chats);
		} else {
			ProtoLog.error("ImListnerImpl.onChatListChange,chats=null");
		}
	}

	@Override
	public void onDeleteChatlistRes(int res, long peerUid, short peerAppid) {
		// The SDK reports only the peer's ids, so a minimal one-to-one IMChatList is built just to
		// reach the UI conversion.
		IMChatList chat = new IMChatList();
		chat.chatId = peerUid;
		chat.peerAppid = peerAppid;
		chat.isGroup = false;
		MessageTransferManager.getInstance().onDeleteChatRes(res,
				UIMessageHandler.imChatList2UIChatlistInfo(chat));
	}

	@Override
	public void onDeleteGroupChatlistRes(int res, long gid) {
		IMChatList chat = new IMChatList();
		chat.chatId = gid;
		// Group entries carry app id 0 and are marked as groups.
		chat.peerAppid = 0;
		chat.isGroup = true;
		MessageTransferManager.getInstance().onDeleteChatRes(res,
				UIMessageHandler.imChatList2UIChatlistInfo(chat));
	}

	@Override
	public void onDeleteMessageRes(int res, String msgUuid) {
		MessageTransferManager.getInstance().onDeleteMessageRes(res, msgUuid);
	}

	@Override
	public void onDeleteGroupMessageRes(int res, String msgUuid) {
		// Group message deletions are forwarded exactly like one-to-one deletions.
		MessageTransferManager.getInstance().onDeleteMessageRes(res, msgUuid);
	}

	@Override
	public synchronized void onQueryMessageRes(int res, long peerUid,
			short appId, ArrayList<IMMessage> msgs) {
		// A null message list is passed on as null, not converted into an empty list.
		if (msgs != null) {
			MessageTransferManager.getInstance().onQueryMessageRes(res,
					UIMessageHandler.imMessageList2UIMessageList(msgs));
		} else {
			MessageTransferManager.getInstance().onQueryMessageRes(res, null);
		}
	}

	@Override
	public synchronized void onQueryGroupMessageRes(int res, long gid, ArrayList<IMMessage> msgs) {
		if (msgs != null) {
			MessageTransferManager.getInstance().onQueryMessageRes(res,
					UIMessageHandler.imMessageList2UIMessageList(msgs));
		} else {
			MessageTransferManager.getInstance().onQueryMessageRes(res, null);
		}
	}

	/**
	 * Group creation and membership results are accepted and dropped.
	 */
	public synchronized void onGroupCreateRes(int result, long gid) {
	}

	public synchronized void onGroupMembersAddRes(int result, long gid) {
	}

	public synchronized void onGroupMembersRemoveRes(int result, long gid) {
	}

	public synchronized void onQueryGInfoRes(int result, GInfoItem ginfo) {
	}

	public void onQueryGrpMembersRes(int res, long gid,
			ArrayList<GMemberInfo> members) {

	}

	@Override
	public void onDownloadProgress(int schedule, String url) {
		MessageTransferManager.getInstance()
				.onDownloadProgress(url, schedule);
	}

	@Override
	public void onDownloadFinish(int result, String respores, String fileName) {
		MessageTransferManager.getInstance().onDownloadFinish(result,
				respores, fileName);

	}

	@Override
	public void onUploadProgress(String msgUuid, int schedule) {
		MessageTransferManager.getInstance().onUploadProgress(msgUuid,
				schedule);
	}

	@Override
	public void onLocalSearchGInfo(String searchKey, List<GInfoItem> array) {
		// A null array still produces a call, with an empty list.
		List<UIInfo> res = new ArrayList<UIInfo>();
		if (array != null) {
			for (GInfoItem gInfoItem : array) {
				res.add(UIInfoHandler.gInfoItem2UIInfo(gInfoItem));
			}
		}
		// The fixed value 2 is passed together with the converted group results.
		MessageTransferManager.getInstance().onLocalSearchRes(
				2, res);
	}

	@Override
	public void onLocalSearchGInfoByUid(long uid, List<GInfoItem> array) {
	}

	@Override
	public void onLocalSearchMsgInfo(String searchKey, List<IMMessage> array) {
	}

	@Override
	public void onLocalSearchGrpMsgInfo(String searchKey, List<IMMessage> array) {
	}

	@Override
	public void onGrpListGetRes(int res, ArrayList<GListItem> glist) {
		// Only a successful, non-empty group list is forwarded. Failures and empty lists produce
		// no UI callback.
		if (res == 0 && glist != null && !glist.isEmpty()) {
			MessageTransferManager.getInstance().onGrpListGetRes(
					UIInfoHandler.gListItems2UIInfos(glist));
		}
	}

	@Override
	public void onDeleteServerChatRes(int res, long chatId, short toAppid,
			int category) {
		// On success only the local copy of the chat is deleted, with 0L as the second argument.
		// On failure the UI is told through onDeleteChatRes.
		if (res == 0) {
			SDKManager.getInstance().deleteLocalChat(chatId, 0L, toAppid, category);
		} else {
			IMChatList chat = new IMChatList();
			chat.chatId = chatId;
			chat.peerAppid = toAppid;
			// category 2 marks a group chat
			chat.isGroup = category == 2;
			MessageTransferManager.getInstance().onDeleteChatRes(res, UIMessageHandler.imChatList2UIChatlistInfo(chat));
		}

	}

	@Override
	public void onCancelMessageRes(int res, String msgUuid) {

	}

	@Override
	public void onCancelGroupMessageRes(int res, String msgUuid) {

	}
}
