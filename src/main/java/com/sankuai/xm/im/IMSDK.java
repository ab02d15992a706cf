package com.sankuai.xm.im;

import android.content.Context;

import com.sankuai.xm.im.chat.ChatService;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBDeleteChatlistTask;
import com.sankuai.xm.im.download2.DownloadManager;
import com.sankuai.xm.im.http.task.DeleteChatTask;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The IM SDK: chats between users and in groups over the login SDK's link, kept in a local
 * database under its folder; results reach the listener (group results the group listener).
 */
public class IMSDK {
    private final LoginSDK mLoginSDK;
    private final IIMListener mListener;
    private final IMMgr mMgr;
    private volatile IGInfoListener mGInfoListener;

    /** Results and events of the SDK; res 0 is success. */
    public interface IIMListener {
        void onDatabaseReady();

        void onPullOfflineMsgFinished();

        void onPullOfflineGrpMsgFinished();

        void onSendMessageRes(IMMessage msg);

        void onSendMessageStatus(String msgUuid, int msgStatus, int fileStatus);

        void onRecvMessage(ArrayList<IMMessage> msgs);

        void onRecvMessageStatus(String msgUuid, int msgStatus, int fileStatus);

        void onChatListChange(ArrayList<IMChatList> chats);

        void onDeleteChatlistRes(int res, long peerUid, short peerAppid);

        void onDeleteGroupChatlistRes(int res, long gid);

        void onDeleteMessageRes(int res, String msgUuid);

        void onDeleteGroupMessageRes(int res, String msgUuid);

        void onQueryMessageRes(int res, long peerUid, short appId, ArrayList<IMMessage> msgs);

        void onQueryGroupMessageRes(int res, long gid, ArrayList<IMMessage> msgs);

        void onDownloadProgress(int schedule, String url);

        /** result: 14 downloaded, 13 failed, 15 cancelled. */
        void onDownloadFinish(int result, String url, String fileName);

        void onUploadProgress(String msgUuid, int schedule);

        void onLocalSearchGInfo(String searchKey, List<GInfoItem> array);

        void onLocalSearchGInfoByUid(long uid, List<GInfoItem> array);

        void onLocalSearchMsgInfo(String searchKey, List<IMMessage> array);

        void onLocalSearchGrpMsgInfo(String searchKey, List<IMMessage> array);

        void onGrpListGetRes(int res, ArrayList<GListItem> glist);

        void onDeleteServerChatRes(int res, long chatId, short toAppid, int category);

        void onCancelMessageRes(int res, String msgUuid);

        void onCancelGroupMessageRes(int res, String msgUuid);

        /** A big image of a message was downloaded (res 14) or not (13) to filePath. */
        default void onDownloadBigImageRes(int res, String msgUuid, String filePath, short type) {
        }

        /** How far the attachment of a message (msgType) has come down, in percent. */
        default void onDownloadSchedule(int schedule, int msgType, String msgUuid) {
        }
    }

    /**
     * @param path the folder for the SDK's files (images, voice, files, video)
     */
    public IMSDK(LoginSDK loginSDK, String path, IIMListener listener) {
        mLoginSDK = loginSDK;
        mListener = listener;
        mMgr = new IMMgr(this, path);
    }

    /** Opens the uid's data; again for another uid. */
    public void init(long uid) {
        mMgr.init(uid);
    }

    public void release() {
        DBService.getInstance().release();
    }

    public LoginSDK getLoginSDK() {
        return mLoginSDK;
    }

    public Context getContext() {
        return mLoginSDK.getContext();
    }

    public IIMListener getListener() {
        return mListener;
    }

    public void setGInfoListener(IGInfoListener listener) {
        mGInfoListener = listener;
    }

    public IGInfoListener getGInfoListener() {
        return mGInfoListener;
    }

    IMMgr getMgr() {
        return mMgr;
    }

    // ---- messages ----

    /** 0 when the message went out (its result comes to the listener); else IMConst.ErroNo. */
    public int sendMessage(IMMessage msg) {
        return mMgr.sendMessage(msg);
    }

    public int resendMessage(String msgUuid, boolean isGroup) {
        return mMgr.resendMessage(msgUuid, isGroup);
    }

    /**
     * The kept messages of the chat with the user before beginTime (0: the newest), newest
     * first, at most count, into list; 0, or ERR_DB_NOT_READY before a user's data is open.
     */
    public int getMessage(short peerAppid, long peerUid, long beginTime, int count, ArrayList<IMMessage> list) {
        DBService.MsgTable table = DBService.getInstance().getMsgTable();
        if (table == null) {
            return IMConst.ErroNo.ERR_DB_NOT_READY;
        }
        for (MsgInfo info : table.getMsgs(peerAppid, peerUid, beginTime, count)) {
            list.add(IMMsgHelper.msgInfo2IMMessage(info));
        }
        return IMConst.ErroNo.ERR_OK;
    }

    public int getGroupMessage(long gid, long beginTime, int count, ArrayList<IMMessage> list) {
        DBService.GrpMsgTable table = DBService.getInstance().getGrpMsgTable();
        if (table == null) {
            return IMConst.ErroNo.ERR_DB_NOT_READY;
        }
        for (MsgInfo info : table.getGrpMsgs(gid, beginTime, count)) {
            list.add(IMMsgHelper.msgInfo2IMMessage(info));
        }
        return IMConst.ErroNo.ERR_OK;
    }

    public IMMessage getMessage(String msgUuid) {
        DBService.MsgTable table = DBService.getInstance().getMsgTable();
        MsgInfo info = table == null ? null : table.getMsg(msgUuid);
        return info == null ? null : IMMsgHelper.msgInfo2IMMessage(info);
    }

    public IMMessage getGroupMessage(String msgUuid) {
        DBService.GrpMsgTable table = DBService.getInstance().getGrpMsgTable();
        MsgInfo info = table == null ? null : table.getGrpMsg(msgUuid);
        return info == null ? null : IMMsgHelper.msgInfo2IMMessage(info);
    }

    /** Asks the server for older messages of the chat than msgId (0: the newest); they come to onQueryMessageRes. */
    public void queryMessageByMsgId(short peerAppid, long peerUid, long msgId, int count) {
        mMgr.getHistoryMsgHelper().pullHistoryMsgsByID(msgId, peerUid, peerAppid, count);
    }

    public void queryGroupMessageByMsgId(long gid, long msgId, int count) {
        mMgr.getHistoryMsgHelper().pullGrpHistoryMsgsByID(msgId, gid, count);
    }

    /** Recalls a message I sent; the result comes to onCancelMessageRes. */
    public int cancelMessage(String msgUuid) {
        return mMgr.cancelMessage(msgUuid, false);
    }

    public int cancelGroupMessage(String msgUuid) {
        return mMgr.cancelMessage(msgUuid, true);
    }

    public void deleteMessage(String msgUuid) {
        mMgr.getDeleteMsgHelper().deleteMessage(msgUuid, 1);
    }

    public void deleteGroupMessage(String msgUuid) {
        mMgr.getDeleteMsgHelper().deleteMessage(msgUuid, 2);
    }

    // ---- chats ----

    public ArrayList<IMChatList> getChatLists() {
        return mMgr.getChatLists();
    }

    public int getUnreadMessageCount() {
        DBService.ChatListTable table = DBService.getInstance().getChatListTable();
        return table == null ? 0 : table.getUnreadCnt();
    }

    /** The chat with the user is open: what came in is read now, and what comes while it is open. */
    public void notifyJoinChat(long peerUid, short peerAppid) {
        ChatService.getInstance().joinChat(peerUid, peerAppid, false);
    }

    public void notifyLeaveChat(long peerUid, short peerAppid) {
        ChatService.getInstance().leaveChat(peerUid, peerAppid, false);
    }

    public void notifyJoinGroupChat(long gid) {
        ChatService.getInstance().joinChat(gid, (short) 0, true);
    }

    public void notifyLeaveGroupChat(long gid) {
        ChatService.getInstance().leaveChat(gid, (short) 0, true);
    }

    /** Marks the chat read (as the chat list shows it) for the user's other devices. */
    public void notifyChatRead(long peerUid, short peerAppid) {
        ChatService.getInstance().addSyncReadItem(peerUid, peerAppid, false);
    }

    public void notifyGroupChatRead(long gid) {
        ChatService.getInstance().addSyncReadItem(gid, (short) 0, true);
    }

    /** Sends the read state kept since the last time to the server. */
    public void syncRead() {
        ChatService.getInstance().syncRead();
        ProtoWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mMgr.sendSyncRead();
            }
        });
    }

    /** Deletes the chat (category 1 with a user, 2 a group) on the server; the result comes to onDeleteServerChatRes. */
    public void deleteServerChat(long chatId, short toAppid, int category) {
        AsyncExecutor.getInstance().post(new DeleteChatTask(mMgr, mMgr.getMyUid(), mLoginSDK.getAppid(), toAppid, 1,
                chatId, mLoginSDK.getCookie(), category));
    }

    public void deleteChatList(long peerUid, short peerAppid, boolean deleteMsgs) {
        ProtoWorker.getInstance().post(new DBDeleteChatlistTask(mMgr, 0, peerUid, peerAppid, deleteMsgs));
    }

    public void deleteGroupChatlist(long gid, boolean deleteMsgs) {
        ProtoWorker.getInstance().post(new DBDeleteChatlistTask(mMgr, gid, 0, (short) 0, deleteMsgs));
    }

    // ---- groups ----

    public ArrayList<GListItem> getGroupList() {
        DBService.GListTable table = DBService.getInstance().getGListTable();
        return table == null ? new ArrayList<GListItem>() : table.getGList();
    }

    public ArrayList<GMemberInfo> getGroupMembers(long gid) {
        return mMgr.getGInfoHelper().getGroupMembers(gid);
    }

    public void queryGroupMembers(long gid) {
        mMgr.getGInfoHelper().queryGroupMembers(gid, true);
    }

    public GInfoItem getGInfo(long gid) {
        return mMgr.getGInfoHelper().getGInfo(gid);
    }

    public void queryGInfo(long gid) {
        mMgr.getGInfoHelper().queryGInfo(gid, true);
    }

    public void createGroup(ArrayList<Long> uids) {
        mMgr.getGInfoHelper().createGroup(uids);
    }

    public void addGroupMembers(long gid, ArrayList<Long> uids) {
        mMgr.getGInfoHelper().addMember(gid, uids);
    }

    public void removeGroupMembers(long gid, ArrayList<Long> uids) {
        mMgr.getGInfoHelper().delMember(gid, uids);
    }

    public void transferGroupManager(long gid, long uid) {
        mMgr.getGInfoHelper().transferGroupManager(gid, uid);
    }

    public void destroyGroup(long gid) {
        mMgr.getGInfoHelper().destroyGroup(gid);
    }

    public void exitGroup(long gid) {
        mMgr.getGInfoHelper().exitGroup(gid);
    }

    /** Where a download of the url is kept (whether or not it is there yet). */
    public File getDownloadFile(String url) {
        return mMgr.getDownloadFile(url);
    }

    public void cancelDownloadTask(String url) {
        DownloadManager.getInstance().cancelRequest(url);
    }

    public String getVideoFoldr() {
        return mMgr.getVideoFoldr();
    }

    // ---- voice mails, downloads and taps, as the chat screen's service asks for them ----

    private com.sankuai.xm.base.voicemail.VoiceMailEngine mVoice;

    private synchronized com.sankuai.xm.base.voicemail.VoiceMailEngine voice() {
        if (mVoice == null) {
            mVoice = new com.sankuai.xm.base.voicemail.VoiceMailEngine(getContext());
        }
        return mVoice;
    }

    /** Records a voice mail into the voice folder; 0 when it starts, the listener hears the file. */
    public int startRecordVoice(final IRecordListener listener) {
        voice().startRecording(mMgr.getVmFolder() + System.currentTimeMillis() + ".amr", listener);
        return IMConst.ErroNo.ERR_OK;
    }

    public void stopRecordVoice() {
        voice().stopRecording();
    }

    public void cancelRecordVoice() {
        voice().cancelRecording();
    }

    public double getAmplitude() {
        return voice().getAmplitude();
    }

    public void playVoiceMail(String path, final IAudioPlayListener listener) {
        voice().play(path, listener);
    }

    public void stopPlayVoiceMail() {
        voice().stopPlaying();
    }

    /** earPhoneMode: play through the earpiece from now on. */
    public void notifySpeakPhoneModeChange(boolean earPhoneMode, boolean needStartPlay) {
        voice().setAudioRoute(!earPhoneMode, earPhoneMode);
    }

    /** The voice mail was listened to: its kept file state becomes played. */
    public void notifyVoiceMailPlayed(String msgUuid, boolean isGroup) {
        notifySpecificMsgClick(msgUuid, isGroup);
    }

    /** The message was opened (a voice mail played, a card tapped): its kept status becomes read (11). */
    public void notifySpecificMsgClick(String msgUuid, boolean isGroup) {
        MsgInfo info = isGroup ? (DBService.getInstance().getGrpMsgTable() == null ? null : DBService.getInstance().getGrpMsgTable().getGrpMsg(msgUuid))
                : (DBService.getInstance().getMsgTable() == null ? null : DBService.getInstance().getMsgTable().getMsg(msgUuid));
        if (info == null || info.msgStatus == 11) {
            return;
        }
        info.msgStatus = 11;
        if (isGroup) {
            DBService.getInstance().getGrpMsgTable().addGrpMsg(info);
        } else {
            DBService.getInstance().getMsgTable().addMsg(info);
        }
    }

    /** Downloads the url (token: its key) to the description's file path, or into the IM folder. */
    public void download(String url, String token, com.sankuai.xm.im.download2.IDownloadDescription description, boolean notify) {
        com.sankuai.xm.im.download2.DownloadRequest request = new com.sankuai.xm.im.download2.DownloadRequest(1, url, token);
        request.downloadPath = description != null && description.filePath != null ? description.filePath
                : getDownloadFile(url).getAbsolutePath();
        DownloadManager.getInstance().addRequest(request);
        DownloadManager.getInstance().start();
    }
}
