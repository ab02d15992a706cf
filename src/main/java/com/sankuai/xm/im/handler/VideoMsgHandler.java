/*
 * Sends, resends and receives short video messages. A send is validated, stored, added to the chat
 * list, then either uploaded or sent at once. Without a `videoUrl`, `UploadVideoTask` runs on
 * `AsyncExecutor` and gets this handler. In `onUploadRes`, result 4 moves the local files, stores
 * the message and calls `sendPIMVideoInfo`; result 3 stores a failed state and posts a status
 * callback. A received video is checked for a duplicate uuid and stored with local cache paths.
 * Listeners are then notified and its screenshot URL is queued with `DownloadManager`.
 */
package com.sankuai.xm.im.handler;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.IMVideoInfo;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.download2.DownloadManager;
import com.sankuai.xm.im.download2.DownloadRequest;
import com.sankuai.xm.im.http.task.UploadVideoTask;
import com.sankuai.xm.im.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.im.task.SendGrpIMMsgTask;
import com.sankuai.xm.im.task.SendImMsgTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.im.PIMVideoInfo;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.protobase.utils.FileType;

import java.io.File;
import java.util.UUID;

public class VideoMsgHandler implements IMsgHandler{
	private IMMgr mIMMgr = null;
	/**
	 * The value is used twice: as the required path suffix and as the expected result of
	 * `FileType.getFileType`.
	 */
	private static final String VIDEO_FILE_TYPE = "mp4";

	public VideoMsgHandler(IMMgr imMgr) {
		mIMMgr = imMgr;
	}

	public IMMgr getIMMgr(){
		return mIMMgr;
	}
	
	@Override
	public int sendMessage(IMMessage msg) {
		IMLog.debug("VideoMsgHandler.sendMessage msg: " + msg);
		if(msg.isGroup) {
			msg.peerAppid = 0;	//先确保是需要使用group，否则可能出现同时有appid和group的情况
		} else if(msg.peerAppid == 0) {
			msg.peerAppid = LoginMyInfo.getInstance().getAppId();
		}
		return sendVideo(msg.peerAppid, msg.chatId, msg.extension, (IMVideoInfo)msg.body, msg.isGroup);
	}

	@Override
	public int resendMessage(MsgInfo info) {
		IMLog.debug("VideoMsgHandler.resendMessage info: " + info);
		// The local video at `content_reserve2` must still exist even if already uploaded; returns
		// 3 otherwise. Upload repeats only when `content_reserve1` (the screenshot URL) is empty.
		File f = new File(info.content_reserve2);
		if (!f.exists()) {
			return 3;
		}
		
		info.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		boolean needUpLoad = TextUtils.isEmpty(info.content_reserve1);
		sendVideoDefault(info, needUpLoad);
		
		return 0;
	}

	@Override
	public void onRecvMessage(MsgInfo info) {
		onReceiveMsg(info, false);
	}

	@Override
	public void onRecvGrpMessage(MsgInfo info) {
		onReceiveMsg(info, true);
	}

	@Override
	public void onAckMessage(int type, long id) {
		mIMMgr.ackOneMsg(type, id);
	}

	public void onUploadRes(int result, MsgInfo msgInfo) {
		IMLog.log("VideoMsgHandler.onUploadRes, msginfo=" + msgInfo.toString());
		// Other result values change nothing. The message keeps whatever status `sendVideoDefault`
		// stored.
		if(result == 3){
			msgInfo.msgStatus = 4;
			msgInfo.fileStatus = 3;
			msgInfo.flag = 6;
			
			if(msgInfo.category == 1){
				DBAddMsgTask task = new DBAddMsgTask(msgInfo);
				ProtoWorker.getInstance().post(task);
			}else{
				DBAddGrpMsgTask task = new DBAddGrpMsgTask(msgInfo);
				ProtoWorker.getInstance().post(task);
			}
			
			mIMMgr.updateChatListStatus(msgInfo);
			//状态回调
			CBOnSendMessageStatusTask task = new CBOnSendMessageStatusTask(mIMMgr, msgInfo.msgUuid, 4, 3);
			ProtoWorker.getInstance().post(task);
			LogRecordUtils.logEvent("sender", "cmid", msgInfo.msgUuid);
		}
		else if(result == 4){
			String fileFolder = mIMMgr.getIMFolder();
			// The files are moved before `content_reserve2`/`3` are reassigned, because `moveFile`
			// needs the old paths. The new names come from the uploaded URLs, the same naming
			// `onReceiveMsg` uses for received videos.
			FileUtils.moveFile(msgInfo.content_reserve2, fileFolder + FileUtils.getCacheFileName(msgInfo.content));
			FileUtils.moveFile(msgInfo.content_reserve3, fileFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1));
		
			msgInfo.content_reserve2 = fileFolder + FileUtils.getCacheFileName(msgInfo.content);
			msgInfo.content_reserve3 = fileFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);

			msgInfo.msgStatus = 3;
			msgInfo.fileStatus = 4;
			msgInfo.flag = -1;
			
			// These DB tasks are built without the manager argument used in `sendVideoDefault`.
			if(msgInfo.category == 1){
				DBAddMsgTask dbTask = new DBAddMsgTask(msgInfo);
				ProtoWorker.getInstance().post(dbTask);
			}else{
				DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(msgInfo);
				ProtoWorker.getInstance().post(dbTask);
			}
			
			sendPIMVideoInfo(msgInfo);
		}
	}

	private void onReceiveMsg(MsgInfo msgInfo, boolean bGroup) {
		IMLog.log("VideoMsgHandler.onReceiveMsg, msginfo=" + msgInfo.toString());
		String fileFolder = mIMMgr.getIMFolder();
		
		MsgInfo info = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
		if(info != null){
			//重复消息只回执
			mIMMgr.ackOneMsg(bGroup ? 2 : 1, msgInfo.msgId);
			IMLog.log("VideoMsgHandler.onReceiveMsg, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgid=" + msgInfo.msgId);
			return;
		}
	
		// Local paths are fixed to the IM folder plus the cache names of the video URL and
		// screenshot URL before storing, so the stored row already holds them.
		msgInfo.content_reserve2 = fileFolder + FileUtils.getCacheFileName(msgInfo.content);
		msgInfo.content_reserve3 = fileFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
		msgInfo.flag = -1;
		if(bGroup){
			DBAddGrpMsgTask addMsgTask = new DBAddGrpMsgTask(this, msgInfo);
			ProtoWorker.getInstance().post(addMsgTask);
		}else{
			DBAddMsgTask addMsgTask = new DBAddMsgTask(this, msgInfo);
			ProtoWorker.getInstance().post(addMsgTask);
		}
		mIMMgr.updateChatList(msgInfo);
		IMMessage imMsg = IMMsgHelper.msgInfo2IMMessage(msgInfo);
		mIMMgr.notifyRecvMessage(imMsg);
		
		// Only the screenshot URL (`content_reserve1`) is queued here, with the token from
		// `reserve_string3`.
		DownloadManager.getInstance().addRequest(new DownloadRequest(1, msgInfo.content_reserve1, msgInfo.reserve_string3, msgInfo));
		DownloadManager.getInstance().start();
	}
	
	public int sendVideo(short toAppid, long toUid, String extension, IMVideoInfo imVideoInfo, boolean isGroup) {
		long timestamp = System.currentTimeMillis();
		if (mIMMgr.isSendFrequency(timestamp)) {
			return 4;
		}

		// A non-empty `videoUrl` skips every local-file check below.
		boolean needUpLoad = TextUtils.isEmpty(imVideoInfo.videoUrl);
		if (needUpLoad) {
			if (TextUtils.isEmpty(imVideoInfo.videoPath)) {
				return 14;
			}

			// The suffix test is case-sensitive but the type test is not, so `clip.MP4` is
			// rejected here with 6.
			if (!imVideoInfo.videoPath.endsWith("." + VIDEO_FILE_TYPE)) {
				return 6;
			}

			File f = new File(imVideoInfo.videoPath);
			if (!f.exists()) {
				return 3;
			}

			String type = FileType.getFileType(imVideoInfo.videoPath);
			if (!VIDEO_FILE_TYPE.equalsIgnoreCase(type)) {
				return 6;
			}

			long fileSize = f.length();
			// 31457280 is 30 × 1024 × 1024 bytes; a file of exactly that size passes.
			if (fileSize > 31457280L) {
				return 5;
			}

			if (fileSize <= 0) {
				return 12;
			}

			// Duration must lie in 1000..15000 inclusive: 999 returns 16, 15001 returns 15.
			if (imVideoInfo.duration < 1000) {
				return 16;
			}

			if (imVideoInfo.duration > 15000) {
				return 15;
			}
		}

		MsgInfo msgInfo = createVideoMsgInfo(imVideoInfo, toAppid, toUid, extension, isGroup);

		sendVideoDefault(msgInfo, needUpLoad);

		mIMMgr.setLastSendTs(timestamp);

		return 0;
	}

	private MsgInfo createVideoMsgInfo(IMVideoInfo imVideoInfo, short peerAppId, long toUid, String extension, boolean isGroup) {

		MsgInfo msgInfo = new MsgInfo();

		// Unlike the vCard handler, the uuid is a random `UUID` string here, not one from `IMMgr`.
		msgInfo.msgUuid = getUuid();
		msgInfo.msgtype = 3;
		msgInfo.sender = LoginMyInfo.getInstance().getUid();
		msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
		msgInfo.fromName = LoginMyInfo.getInstance().getNick();
		msgInfo.dir = 0;

		msgInfo.content = imVideoInfo.videoUrl;
		msgInfo.content_reserve1 = imVideoInfo.screenshotUrl;
		msgInfo.content_reserve2 = imVideoInfo.videoPath;
		msgInfo.content_reserve3 = imVideoInfo.screenshotPath;
		msgInfo.reserve_string3 = imVideoInfo.token;
		msgInfo.reserve32_1 = imVideoInfo.duration;
		msgInfo.reserve32_2 = imVideoInfo.size;
		msgInfo.reserve32_3 = imVideoInfo.width;
		msgInfo.reserve32_4 = imVideoInfo.height;
		msgInfo.reserve64_1 = imVideoInfo.timestamp;

		msgInfo.peerAppid = peerAppId;
		msgInfo.recver = toUid;
		msgInfo.slId = toUid;
		// Group sends get category 2, matching the `category == 1` tests in `sendVideoDefault` and
		// `sendPIMVideoInfo`.
		msgInfo.category = isGroup ? 2 : 1;
		msgInfo.extension = extension;

		return msgInfo;
	}

	private void sendVideoDefault(MsgInfo msgInfo, boolean needUpLoad) {
		msgInfo.flag = -1;
		msgInfo.msgStatus = 3;
		// `fileStatus` 1 marks a pending upload; 4 is the same value `onUploadRes` sets after a
		// successful one.
		if (needUpLoad) {
			msgInfo.fileStatus = 1;
		} else {
			msgInfo.fileStatus = 4;
		}

		if (msgInfo.category == 1) {
			DBAddMsgTask dbTask = new DBAddMsgTask(mIMMgr, msgInfo, true);
			ProtoWorker.getInstance().post(dbTask);
		} else {
			DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(mIMMgr, msgInfo, true);
			ProtoWorker.getInstance().post(dbTask);
		}
		mIMMgr.updateChatList(msgInfo);

		if (needUpLoad) {
			short appId = LoginMyInfo.getInstance().getAppId();
			UploadVideoTask task = new UploadVideoTask(this, msgInfo, appId, mIMMgr.getMyUid(), LoginMyInfo.getInstance().getCookie());
			AsyncExecutor.getInstance().post(task);
		} else {
			sendPIMVideoInfo(msgInfo);
		}
	}

	/**
	 * The shorts keep only the low 16 bits: a width of 40000 is sent as -25536. Durations passing
	 * `sendVideo`'s limit of 15000 fit.
	 */
	private void sendPIMVideoInfo(MsgInfo msgInfo) {
		PIMVideoInfo pimVideoInfo = new PIMVideoInfo();
		pimVideoInfo.setAppId(LoginMyInfo.getInstance().getAppId());
		pimVideoInfo.videoUrl = msgInfo.content;
		pimVideoInfo.screenshotUrl = msgInfo.content_reserve1;
		pimVideoInfo.duration = (short) msgInfo.reserve32_1;
		pimVideoInfo.size = msgInfo.reserve32_2;
		pimVideoInfo.width = (short) msgInfo.reserve32_3;
		pimVideoInfo.height = (short) msgInfo.reserve32_4;
		pimVideoInfo.timestamp = msgInfo.reserve64_1;
		pimVideoInfo.token = msgInfo.reserve_string3;
		IMSendPacketInfo iInfo = IMMsgHelper.msgInfo2PacketInfo(msgInfo);
		if (msgInfo.category == 1) {
			SendImMsgTask task = new SendImMsgTask(mIMMgr, iInfo, pimVideoInfo.marshall());
			ProtoWorker.getInstance().post(task);
		} else {
			SendGrpIMMsgTask task = new SendGrpIMMsgTask(mIMMgr, iInfo, pimVideoInfo.marshall());
			ProtoWorker.getInstance().post(task);
		}
	}
	
	/**
	 * Gives a fresh random version-4 UUID string on each call.
	 */
	private String getUuid() {
		return UUID.randomUUID().toString();
	}
}
