/*
 * PubSDK is the front door of the public-account SDK. It keeps the login link, the listener and a
 * PubMgr, which it builds from the folder path. Reads go straight to the DBService tables, and
 * each read checks its table for null first, falling back to an error code, null, 0 or an empty
 * list. Deletes and notices are posted as tasks to PubWorker or AsyncExecutor. Server queries go
 * through PubMgr helpers and carry the login's appid and cookie. Call init(uid) before sending:
 * sendMessage refuses while the manager's uid is 0.
 */
package com.sankuai.xm.pub;

import android.content.Context;

import com.sankuai.xm.login.LoginSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The public-account SDK: chats with public accounts and their service agents over the login
 * SDK's link, kept in a local database under its folder; results reach the listener.
 */
public class PubSDK {
    /**
     * Gives the context, the appid and the cookie that every server request here takes from it.
     */
    private final LoginSDK mLoginSDK;
    private final IPubListener mListener;
    /**
     * Owns the uid, the folders, the per-type send switches and the history and info helpers used
     * below.
     */
    private final PubMgr mMgr;

    /** Results and events of the SDK; res or rescode 0 is success. */
    public interface IPubListener {
        void onChatListChange(ArrayList<PubChatList> chatLists);

        void onClickPubMenuRes(int res, long pubUid, String newAction);

        void onDeleteChatListRes(int res, long pubUid, long peerUid);

        void onDeleteMessageRes(int res, String msgUuid);

        void onDownloadBigImageRes(int res, String msgUuid, String filePath, short type);

        void onDownloadProgress(int progress, String url);

        void onDownloadSchedule(int schedule, int msgType, String msgUuid);

        /** status: 14 downloaded, 13 failed, 15 cancelled. */
        void onDownloadFinish(int status, String url, String filePath);

        void onUploadProgress(String msgUuid, int schedule);

        void onKeepSysPubRes(int res, long pubUid);

        void onUnKeepSysPubRes(int res, long pubUid);

        void onStarSysPubRes(int res, PubListItem item);

        void onSubscribeRes(int res, long pubUid);

        void onUnsubscribeRes(int res, long pubUid);

        void onPullOfflinePubMsgFinished();

        void onQueryBCMessageRes(int res, ArrayList<PubMessage> msgList);

        void onQueryMessageRes(int res, ArrayList<PubMessage> msgList);

        void onQueryPubInfoRes(int res, long pubId, PubInfoItem item);

        void onQueryPubMenuRes(int res, long pubUid, ArrayList<PubMenu> menuList);

        void onQuerySubscribeListRes(int res, ArrayList<PubListItem> subList);

        void onQuerySysPubListRes(int res, ArrayList<PubListItem> subList);

        void onRecvBCNotify(short appId, long msgId, long fromUid);

        void onRecvPubMessage(ArrayList<PubMessage> msgList);

        void onRecvPubMessageStatus(String msgUuid, int msgStatus, int fileStatus);

        void onSendPubMessageRes(PubMessage message);

        void onSendPubMessageStatus(String msgUuid, int msgStatus, int fileStatus);

        /** A pass-through message from a public account. */
        void onRecvTTMsg(long msgId, long fromUid, long toUid, long cts, short appId, short toAppId,
                         String msgUuid, byte[] message);

        void onSendTTMsgRes(int res, String msgUuid, long stamp);

        void onLocalSearchPubMsg(String searchKey, List<PubMessage> messages);
    }

    /**
     * @param path the folder for the SDK's files (images, voice, files)
     */
    public PubSDK(LoginSDK loginSDK, String path, IPubListener listener) {
        mLoginSDK = loginSDK;
        mListener = listener;
        // Runs last so that both final fields are already set when PubMgr receives this partly
        // built SDK and calls its getters.
        mMgr = new PubMgr(this, path);
    }

    /** Opens the uid's data; again for another uid. */
    public void init(long uid) {
        mMgr.init(uid);
    }

    public LoginSDK getLoginSDK() {
        return mLoginSDK;
    }

    public Context getContext() {
        return mLoginSDK.getContext();
    }

    public IPubListener getListener() {
        return mListener;
    }

    PubMgr getMgr() {
        return mMgr;
    }

    // ---- the chat screen's service asks these (SDKManager) ----

    private com.sankuai.xm.base.voicemail.VoiceMailEngine mVoice;

    /**
     * Synchronized so that two threads asking at once still get one engine; it is built on first
     * use with the login's context.
     */
    private synchronized com.sankuai.xm.base.voicemail.VoiceMailEngine voice() {
        if (mVoice == null) {
            mVoice = new com.sankuai.xm.base.voicemail.VoiceMailEngine(getContext());
        }
        return mVoice;
    }

    /**
     * Fetched on each call and not cached, so every guard below checks the tables as they stand at
     * that moment.
     */
    private static com.sankuai.xm.pub.db.DBService db() {
        return com.sankuai.xm.pub.db.DBService.getInstance();
    }

    /** 0 when the message went out (its result comes to the listener); else PubConst.ErroNo. */
    public int sendMessage(PubMessage message) {
        // A null message fails with ERR_FAIL before any login or table check.
        if (message == null) {
            return PubConst.ErroNo.ERR_FAIL;
        }
        // A uid of 0 and a missing message table are both reported as not logged in.
        if (mMgr.getMyUid() == 0 || db().getMsgTable() == null) {
            return PubConst.ErroNo.ERR_NOT_LOGIN;
        }
        // The switch is chosen by the message's type, and its return value becomes the result, for
        // example 0 when the message went out.
        return mMgr.getSwitch(message.type).sendMessage(message);
    }

    public int resendMessage(String msgUuid) {
        // Both a missing table and an unknown uuid end as ERR_NO_LOCAL_DATA. The resend uses the
        // stored type, not one from the caller.
        com.sankuai.xm.pub.data.PubMsgInfo info = db().getMsgTable() == null ? null : db().getMsgTable().getMsg(msgUuid);
        if (info == null) {
            return PubConst.ErroNo.ERR_NO_LOCAL_DATA;
        }
        return mMgr.getSwitch(info.msgtype).resendMessage(info);
    }

    /** The kept messages of the chat (account, peer) before beginTime (0: the newest), at most count, into list. */
    public int getMessageList(long pubUid, long peerUid, long beginTime, int count, ArrayList<PubMessage> list) {
        // On this error the caller's list is left untouched.
        if (db().getMsgTable() == null) {
            return PubConst.ErroNo.ERR_DB_NOT_READY;
        }
        // the table gives null for a chat that keeps no message
        ArrayList<com.sankuai.xm.pub.data.PubMsgInfo> kept = db().getMsgTable().getMsgs(pubUid, peerUid, beginTime, count);
        // Appends without clearing. A list already holding 3 messages, given 20 more, ends with
        // 23, so pass a fresh or cleared list.
        for (int i = 0; kept != null && i < kept.size(); i++) {
            list.add(PubMsgHelper.msgInfo2IMMessage(kept.get(i)));
        }
        return PubConst.ErroNo.ERR_OK;
    }

    public PubMessage getMessage(String msgUuid) {
        com.sankuai.xm.pub.data.PubMsgInfo info = db().getMsgTable() == null ? null : db().getMsgTable().getMsg(msgUuid);
        // Null when the table or the message is missing; otherwise a new PubMessage built from the
        // stored row.
        return info == null ? null : PubMsgHelper.msgInfo2IMMessage(info);
    }

    /** Asks the server for older messages of the chat than msgId (0: the newest); they come to onQueryMessageRes. */
    public void queryMessageListByMsgId(long pubUid, long peerUid, long msgId, int count) {
        // The uid comes from the manager; the appid and cookie come from the login link.
        mMgr.getHistoryMsgHelper().pullHistoryMsgByMsgId(pubUid, peerUid, mMgr.getMyUid(), mLoginSDK.getAppid(),
                mLoginSDK.getCookie(), msgId, count);
    }

    public void deleteMessage(String msgUuid) {
        // The database delete runs on PubWorker, not on the calling thread.
        PubWorker.getInstance().post(new com.sankuai.xm.pub.db.task.DBDeleteMsgTask(mMgr, msgUuid));
    }

    // ---- chats ----

    public ArrayList<PubChatList> getChatLists() {
        ArrayList<PubChatList> list = new ArrayList<>();
        // Without the table this gives an empty list, not null, unlike getSubscribeList and
        // getPubMenu.
        if (db().getChatListTable() != null) {
            for (com.sankuai.xm.pub.data.PubChatListInfo info : db().getChatListTable().getAllChatList()) {
                list.add(PubMsgHelper.translate2ChatList(info));
            }
        }
        return list;
    }

    public int getUnreadCount() {
        // Reports 0 when the table is missing, the same as having nothing unread.
        return db().getChatListTable() == null ? 0 : db().getChatListTable().getUnreadCnt();
    }

    public void notifyJoinChat(long pubUid, long peerUid) {
        com.sankuai.xm.pub.chat.ChatService.getInstance().joinChat(pubUid, peerUid);
    }

    public void notifyLeaveChat(long pubUid, long peerUid) {
        com.sankuai.xm.pub.chat.ChatService.getInstance().leaveChat(pubUid, peerUid);
    }

    public void syncRead() {
        com.sankuai.xm.pub.chat.ChatService.getInstance().syncRead();
    }

    /** What came in the chat is read: its messages and its unread count. */
    public void notifyChatRead(long pubUid, long peerUid) {
        if (db().getMsgTable() != null) {
            // Each table is updated only if it exists, so one can change while the other is
            // skipped.
            db().getMsgTable().setChatRead(pubUid, peerUid);
        }
        if (db().getChatListTable() != null) {
            db().getChatListTable().setUnread(pubUid, peerUid, 0);
        }
    }

    public void deleteChat(long pubUid, long peerUid) {
        // Only the local copy is removed here; deleteServerChat is the call that reaches the
        // server.
        PubWorker.getInstance().post(new com.sankuai.xm.pub.db.task.DBDeleteChatTask(mMgr, pubUid, peerUid, true));
    }

    /** Removes the chat on the server; the result comes to onDeleteChatListRes. */
    public void deleteServerChat(long pubUid, long peerUid) {
        // Queued on AsyncExecutor, so this returns before the request is made.
        com.sankuai.xm.protobase.utils.AsyncExecutor.getInstance().post(new com.sankuai.xm.pub.http.task.DeleteChatTask(mMgr,
                mMgr.getMyUid(), mLoginSDK.getAppid(), 1, pubUid, peerUid, mLoginSDK.getCookie()));
    }

    // ---- accounts ----

    public PubInfoItem getPubInfo(long pubUid) {
        // Null when the info table is missing; otherwise the manager answers.
        return db().getPubInfoTable() == null ? null : mMgr.getPubInfo(pubUid);
    }

    public void queryPubInfo(long pubUid) {
        mMgr.queryPubInfo(pubUid);
    }

    /** The card of a user the account's chats name (the user directory's). */
    public com.sankuai.xm.uinfo.UInfoSDK.UInfoItem getUInfo(long uid) {
        // Passes straight to the shared UInfoSDK for this login, which answers from its own data.
        return com.sankuai.xm.uinfo.UInfoSDK.getsInstance(mLoginSDK).getUInfo(uid);
    }

    public void queryUInfo(long uid) {
        com.sankuai.xm.uinfo.UInfoSDK.getsInstance(mLoginSDK).queryUInfo(uid);
    }

    /** The accounts the user follows (kept type 2) and the system's (kept type 1). */
    public ArrayList<PubListItem> getSubscribeList() {
        // Null, not empty, when the subscribe table is missing.
        return db().getPubSubscribeTable() == null ? null : db().getPubSubscribeTable().getSubscribeList(2);
    }

    public ArrayList<PubListItem> getSysPubList() {
        return db().getPubSubscribeTable() == null ? null : db().getPubSubscribeTable().getSubscribeList(1);
    }

    /** Whether the account's messages notify (kept per account; on by default). */
    public void setPubNotify(long pubUid, boolean notify) {
        // The key joins the prefix and the account uid, so uid 42 is stored under "pub_notify_42".
        PubSharedPreference.apply(PubSharedPreference.getInstance().edit().putBoolean("pub_notify_" + pubUid, notify));
    }

    public boolean getPubNotify(long pubUid) {
        // An account that was never set reads as true.
        return PubSharedPreference.getInstance().getBoolean("pub_notify_" + pubUid, true);
    }

    /**
     * Null when the menu table is missing.
     */
    public ArrayList<PubMenu> getPubMenu(long pubUid) {
        return db().getPubMenuTable() == null ? null : db().getPubMenuTable().getPubMenu(pubUid);
    }

    public void queryPubMenu(long pubUid) {
        // The uid comes from the manager; the appid and cookie come from the login link.
        mMgr.getPubInfoHelper().queryPubMenu(pubUid, mMgr.getMyUid(), mLoginSDK.getAppid(), (byte) 1, mLoginSDK.getCookie());
    }

    public void clickPubMenu(long pubUid, String action) {
        mMgr.getPubInfoHelper().clickPubMenu(pubUid, action, mMgr.getMyUid(), mLoginSDK.getAppid(), (byte) 1, mLoginSDK.getCookie());
    }

    // ---- files ----

    public void download(String url, String token, com.sankuai.xm.pub.download2.PDownloadDescription description, boolean notify) {
        com.sankuai.xm.pub.download2.DownloadRequest request = new com.sankuai.xm.pub.download2.DownloadRequest(1, url, token);
        // A path given in the description wins. Without one, the file lands at
        // getDownloadFile(url), so a later lookup by url finds it.
        request.downloadPath = description != null && description.filePath != null ? description.filePath
                : getDownloadFile(url).getAbsolutePath();
        com.sankuai.xm.pub.download2.DownloadManager.getInstance().addRequest(request);
        // Started after the request is added, so the queue already holds it.
        com.sankuai.xm.pub.download2.DownloadManager.getInstance().start();
    }

    /**
     * Cancels by url, so it names a download the same way download was called.
     */
    public void cancelDownloadTask(String url) {
        com.sankuai.xm.pub.download2.DownloadManager.getInstance().cancelRequest(url);
    }

    /** Where a download of the url is kept: the account folder, named by the url's MD5. */
    public java.io.File getDownloadFile(String url) {
        // The folder string and the hash are joined with no separator added. A null url is hashed
        // as an empty string, so every null url maps to the same file.
        return new java.io.File(mMgr.getPubFolder() + com.sankuai.xm.base.util.HashUtils.MD5(url == null ? "" : url));
    }

    public String getVideoFoldr() {
        // Built by the same plain joining as getDownloadFile.
        return mMgr.getPubFolder() + "video/";
    }

    // ---- voice mails and taps ----

    public int startRecordVoice(final IRecordListener listener) {
        // Each recording is named by the current time in milliseconds plus ".amr" in the voice
        // folder. The method itself always returns ERR_OK.
        voice().startRecording(mMgr.getVmFolder() + System.currentTimeMillis() + ".amr", listener);
        return PubConst.ErroNo.ERR_OK;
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

    public void notifySpeakPhoneModeChange(boolean earPhoneMode, boolean needStartPlay) {
        // The speaker flag is the inverse of earphone mode, so exactly one of the two routes is
        // requested.
        voice().setAudioRoute(!earPhoneMode, earPhoneMode);
    }

    public void notifyVoiceMailPlayed(String msgUuid) {
        // The task takes a list of uuids, so the single uuid is wrapped in a list.
        ArrayList<String> uuids = new ArrayList<>();
        uuids.add(msgUuid);
        PubWorker.getInstance().post(new com.sankuai.xm.pub.db.task.DBNotifyVoiceMailPlayedTask(uuids));
    }

    public void notifySpecificMsgClick(String msgUuid) {
        if (db().getMsgTable() != null) {
            // Runs on the calling thread and is skipped when the table is missing.
            db().getMsgTable().markSpecificMsgClicked(msgUuid);
        }
    }
}
