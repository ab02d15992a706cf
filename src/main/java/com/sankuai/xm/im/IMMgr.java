/*
 * Routes IM traffic between the login link, the local database and the SDK's listeners. Packets
 * for the URIs in IM_URIS come in through onProto, are unmarshalled and turned into MsgInfo, then
 * go by message type to a handler or to the send-answer, recall, read-sync, receipt or
 * group-notice paths. Most database writes and listener callbacks are posted as tasks to the
 * ProtoWorker instead of running inline. Outgoing messages are marshalled in sendMsg or sendGrpMsg
 * and kept in mSending by uuid until the server answers. This lets a successful login send the
 * unanswered ones again, and a logoff drops them. init must succeed for a nonzero uid before
 * sendMessage will send anything, and every handler and helper is built once in the constructor
 * and shares this instance.
 */
package com.sankuai.xm.im;

import android.text.TextUtils;

import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.im.chat.ChatService;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.IMSyncReadItem;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddChatListTask;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.db.task.DBBatchAddChatListTask;
import com.sankuai.xm.im.db.task.DBBatchDeleteSyncReadTask;
import com.sankuai.xm.im.db.task.DBCancelMsgTask;
import com.sankuai.xm.im.db.task.DBHandleSyncReadTask;
import com.sankuai.xm.im.db.task.DBUpdateChatListStatusTask;
import com.sankuai.xm.im.db.task.DBUpdateChatlistByOffLineMsgTask;
import com.sankuai.xm.im.db.task.DBUpdateChatlistForCancelMsgTask;
import com.sankuai.xm.im.download2.DownloadManager;
import com.sankuai.xm.im.download2.DownloadRequest;
import com.sankuai.xm.im.handler.AudioMsgHandler;
import com.sankuai.xm.im.handler.CalendarMsgHandler;
import com.sankuai.xm.im.handler.CustomMsgHandler;
import com.sankuai.xm.im.handler.EmotionMsgHandler;
import com.sankuai.xm.im.handler.EventMsgHandler;
import com.sankuai.xm.im.handler.FileMsgHandler;
import com.sankuai.xm.im.handler.GPSMsgHandler;
import com.sankuai.xm.im.handler.IMsgHandler;
import com.sankuai.xm.im.handler.ImageMsgHandler;
import com.sankuai.xm.im.handler.LinkMsgHandler;
import com.sankuai.xm.im.handler.MultiLinkMsgHandler;
import com.sankuai.xm.im.handler.TextMsgHandler;
import com.sankuai.xm.im.handler.UnKnownMsgHandler;
import com.sankuai.xm.im.handler.VCardMsgHandler;
import com.sankuai.xm.im.handler.VideoMsgHandler;
import com.sankuai.xm.im.helper.DeleteMsgHelper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.helper.HistoryMsgHelper;
import com.sankuai.xm.im.helper.OfflineMsgHelper;
import com.sankuai.xm.im.helper.SyncMsgHelper;
import com.sankuai.xm.im.task.CBOnDownloadBigImageResTask;
import com.sankuai.xm.im.task.CBOnRecvMessageTask;
import com.sankuai.xm.im.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.proto.im.PIMAckGroupMsgs;
import com.sankuai.xm.proto.im.PIMAckMsgs;
import com.sankuai.xm.proto.im.PIMAckSyncGroupMsgs;
import com.sankuai.xm.proto.im.PIMAckSyncMsgs;
import com.sankuai.xm.proto.im.PIMCancelGroupMsg;
import com.sankuai.xm.proto.im.PIMCancelGroupMsgRes;
import com.sankuai.xm.proto.im.PIMCancelMsg;
import com.sankuai.xm.proto.im.PIMCancelMsgRes;
import com.sankuai.xm.proto.im.PIMGroupNotice;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendGroupMsgRes;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.PIMSendMsgRes;
import com.sankuai.xm.proto.im.PIMReceiptGroupMsgRes;
import com.sankuai.xm.proto.im.PIMReceiptMsgRes;
import com.sankuai.xm.proto.im.PIMSyncRead;
import com.sankuai.xm.proto.im.PIMSyncReadItem;
import com.sankuai.xm.proto.im.ProtoIMIds;
import com.sankuai.xm.protobase.ProtoWorker;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM module's hub: it takes the packets of its URIs from the login link, hands each message
 * kind to its handler, sends and acknowledges messages, keeps the chat list and read state, runs
 * the offline, history, sync, delete and group helpers, and tells the SDK's listeners.
 */
public class IMMgr implements LoginSDK.ILoginListener {
    /** Two sends closer than this are refused as too frequent. */
    public static final long MIN_SEND_INTERVAL = 200;

    /**
     * These URIs are handed to setCallbackForSDK in the constructor. The switch in onProto has a
     * case for each of the twelve, and its default branch ignores anything else, so a new URI
     * needs an entry both here and in the switch.
     */
    private static final Integer[] IM_URIS = {ProtoIMIds.URI_IM_SEND_MSG, ProtoIMIds.URI_IM_SEND_MSG_RES,
            ProtoIMIds.URI_IM_SEND_GROUP_MSG, ProtoIMIds.URI_IM_SEND_GROUP_MSG_RES, ProtoIMIds.URI_IM_SYNC_READ,
            ProtoIMIds.URI_IM_GROUP_NOTICE, ProtoIMIds.URI_IM_CANCEL_MSG, ProtoIMIds.URI_IM_CANCEL_GROUP_MSG,
            ProtoIMIds.URI_IM_CANCEL_MSG_RES, ProtoIMIds.URI_IM_CANCEL_GROUP_MSG_RES, ProtoIMIds.URI_IM_RECEIPT_MSG_RES,
            ProtoIMIds.URI_IM_RECEIPT_GROUP_MSG_RES};

    private final IMSDK mSDK;
    /**
     * Root directory for IM files. folder() creates subdirectories under it on demand, and
     * getDownloadFile and onDownloadImageRes build file paths from it.
     */
    private final String mPath;
    /**
     * Message type number to handler. It is filled only in the constructor with types 1 to 13 and
     * only read after that, so a plain HashMap is used.
     */
    private final Map<Integer, IMsgHandler> mHandlers = new HashMap<>();
    /**
     * Receives every message whose type has no entry in mHandlers, so getHandler never returns
     * null.
     */
    private final IMsgHandler mUnknownHandler;
    private final OfflineMsgHelper mOfflineMsgHelper;
    private final HistoryMsgHelper mHistoryMsgHelper;
    private final SyncMsgHelper mSyncMsgHelper;
    private final DeleteMsgHelper mDeleteMsgHelper;
    private final GInfoHelper mGInfoHelper;
    /** Messages of others that this device saw recalled, by uuid, with the status they had. */
    private final HashMap<String, Integer> mRecvCancelMsgList = new HashMap<>();
    /** Messages sent and not yet answered by the server, by uuid. */
    private final Map<String, byte[]> mSending = new ConcurrentHashMap<>();

    /**
     * Stays 0 until init is first called with a nonzero uid. sendMessage checks for 0 to refuse
     * sending before login.
     */
    private volatile long mMyUid;
    /**
     * Copied from the login SDK in init and stamped on every outgoing send, recall, ack and
     * read-sync packet.
     */
    private volatile short mAppid;
    /**
     * Starts at 0, so the first isSendFrequency check against a real clock time is always false.
     */
    private volatile long mLastSendTs;
    /**
     * Defaults to on. When off, download() queues nothing.
     */
    private volatile boolean mAutoDownload = true;

    /**
     * Handlers and helpers all receive this instance and call back into it. The constructor
     * registers with the login link last, after every field has been assigned, because onProto and
     * the login callbacks use those fields.
     */
    public IMMgr(IMSDK sdk, String path) {
        mSDK = sdk;
        mPath = path;
        // The numbers are the msgType values carried by MsgInfo and IMMessage. download() relies
        // on the same numbering, where 4 is handled by ImageMsgHandler and 2 by AudioMsgHandler.
        mHandlers.put(1, new TextMsgHandler(this));
        mHandlers.put(2, new AudioMsgHandler(this));
        mHandlers.put(3, new VideoMsgHandler(this));
        mHandlers.put(4, new ImageMsgHandler(this));
        mHandlers.put(5, new CalendarMsgHandler(this));
        mHandlers.put(6, new LinkMsgHandler(this));
        mHandlers.put(7, new MultiLinkMsgHandler(this));
        mHandlers.put(8, new FileMsgHandler(this));
        mHandlers.put(9, new GPSMsgHandler(this));
        mHandlers.put(10, new VCardMsgHandler(this));
        mHandlers.put(11, new EmotionMsgHandler(this));
        mHandlers.put(12, new EventMsgHandler(this));
        mHandlers.put(13, new CustomMsgHandler(this));
        mUnknownHandler = new UnKnownMsgHandler(this);
        mOfflineMsgHelper = new OfflineMsgHelper(this);
        mHistoryMsgHelper = new HistoryMsgHelper(this);
        mSyncMsgHelper = new SyncMsgHelper(this);
        mDeleteMsgHelper = new DeleteMsgHelper(this);
        mGInfoHelper = new GInfoHelper(this);
        // Arrays.asList wraps the array and HashSet copies it, giving the login SDK its own set of
        // the twelve URIs.
        mSDK.getLoginSDK().setCallbackForSDK(this, new HashSet<>(Arrays.asList(IM_URIS)));
    }

    /** Opens the uid's database and settings; again for another uid. */
    public synchronized void init(long uid) {
        // A zero uid is ignored. A repeat call for the same uid and appid while the database is
        // ready does nothing, so login results that arrive again are cheap. A new appid for the
        // same uid, or a database that is not ready, opens everything again.
        if (uid == 0 || (uid == mMyUid && mAppid == mSDK.getLoginSDK().getAppid() && DBService.getInstance().isReady())) {
            return;
        }
        // These are assigned before the database is opened. If createDatabase or the preference
        // init throws, they keep the new values, the error is logged and onDatabaseReady is not
        // called.
        mMyUid = uid;
        mAppid = mSDK.getLoginSDK().getAppid();
        try {
            DBService.getInstance().setContext(mSDK.getContext());
            DBService.getInstance().createDatabase(uid, mAppid);
            IMSharedPreference.getInstance().init(mSDK.getContext(), uid, mAppid);
        } catch (Exception e) {
            IMLog.error("IMMgr.init, e=" + e.getMessage());
            return;
        }
        // ChatService and DownloadManager are pointed at this manager only after the database
        // opened. onDatabaseReady comes last so listeners can read the database from it.
        ChatService.getInstance().setIMMgr(this);
        DownloadManager.getInstance().setMgr(this);
        mSDK.getListener().onDatabaseReady();
    }

    public IMSDK getSDK() {
        return mSDK;
    }

    public long getMyUid() {
        return mMyUid;
    }

    public OfflineMsgHelper getOfflineMsgHelper() {
        return mOfflineMsgHelper;
    }

    public HistoryMsgHelper getHistoryMsgHelper() {
        return mHistoryMsgHelper;
    }

    public SyncMsgHelper getSyncMsgHelper() {
        return mSyncMsgHelper;
    }

    public DeleteMsgHelper getDeleteMsgHelper() {
        return mDeleteMsgHelper;
    }

    public GInfoHelper getGInfoHelper() {
        return mGInfoHelper;
    }

    public HashMap<String, Integer> getRecvCancelMsgList() {
        return mRecvCancelMsgList;
    }

    /**
     * For example, a message of type 14 gets mUnknownHandler. Package-private because sending,
     * resending and receiving all choose their handler through it.
     */
    IMsgHandler getHandler(int msgType) {
        IMsgHandler handler = mHandlers.get(msgType);
        return handler != null ? handler : mUnknownHandler;
    }

    // ---- folders ----

    private String folder(String name) {
        // A null name gives the root folder itself. Missing directories, including parents, are
        // created on each call.
        File dir = name == null ? new File(mPath) : new File(mPath, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a bare file name, as getDownloadFile and
        // onDownloadImageRes do.
        return dir.getAbsolutePath() + File.separator;
    }

    public String getIMFolder() {
        return folder(null);
    }

    public String getImgFolder() {
        return folder("img");
    }

    public String getVmFolder() {
        return folder("vm");
    }

    public String getFileFolder() {
        return folder("file");
    }

    public String getVideoFoldr() {
        return folder("video");
    }

    /** Where the download manager keeps a download of the url: the IM folder, named by the url's MD5. */
    public File getDownloadFile(String url) {
        // The name is the url's MD5, or the decimal hashCode of the url when MD5 returns an empty
        // result. A null url leaves the name empty, so the File is the IM folder path itself.
        String name = url == null ? "" : HashUtils.MD5(url);
        if (TextUtils.isEmpty(name) && url != null) {
            name = String.valueOf(url.hashCode());
        }
        return new File(getIMFolder() + name);
    }

    // ---- state ----

    /** The server time that matches the local time, by the offset the login link measured. */
    public long getSStamp(long localStamp) {
        // Delegates to the login SDK, which holds the measured offset. Recall packets use this for
        // their cts so that times agree with the server.
        return mSDK.getLoginSDK().adjustByServerStamp(localStamp);
    }

    /**
     * A random UUID for each call. It keys the message in mSending and in the message tables, and
     * every later step finds the message by it, from the server answer to recall and resend.
     */
    public String getMsgUUID() {
        return UUID.randomUUID().toString();
    }

    public int getNetType() {
        return mSDK.getLoginSDK().getNetType();
    }

    /**
     * Only the kickoff and logoff states count. Connecting, disconnected and every other state
     * give false.
     */
    public boolean isKickedOrLogOff() {
        int status = mSDK.getLoginSDK().getStatus();
        return status == LoginSDK.STATUS_KICKOFF || status == LoginSDK.STATUS_LOGOFF;
    }

    public boolean getAutoDownload() {
        return mAutoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        mAutoDownload = autoDownload;
    }

    /**
     * For example, if the last send was recorded at 1000, now 1150 gives 150 < 200 and is refused,
     * while now 1200 gives 200 and passes. Checking does not update the time; setLastSendTs must
     * be called separately.
     */
    public boolean isSendFrequency(long now) {
        return now - mLastSendTs < MIN_SEND_INTERVAL;
    }

    public void setLastSendTs(long now) {
        mLastSendTs = now;
    }

    // ---- sending ----

    public int sendMessage(IMMessage msg) {
        // The checks run in a fixed order: null gives ERR_FAIL, then no uid or a database that is
        // not ready gives ERR_NOT_LOGIN, then chatId 0 gives ERR_UID_ZERO. Only after all three
        // does the type's handler return its own code.
        if (msg == null) {
            return IMConst.ErroNo.ERR_FAIL;
        }
        if (mMyUid == 0 || !DBService.getInstance().isReady()) {
            return IMConst.ErroNo.ERR_NOT_LOGIN;
        }
        if (msg.chatId == 0) {
            return IMConst.ErroNo.ERR_UID_ZERO;
        }
        return getHandler(msg.msgType).sendMessage(msg);
    }

    /** Sends a stored message that failed again (a fresh time, the same uuid). */
    public int resendMessage(String msgUuid, boolean isGroup) {
        DBService db = DBService.getInstance();
        // A table that is null, such as before init opened the database, counts the same as a uuid
        // that is not in it.
        MsgInfo info = isGroup ? (db.getGrpMsgTable() == null ? null : db.getGrpMsgTable().getGrpMsg(msgUuid))
                : (db.getMsgTable() == null ? null : db.getMsgTable().getMsg(msgUuid));
        if (info == null) {
            return IMConst.ErroNo.ERR_NO_LOCAL_DATA;
        }
        // The handler is chosen by the stored type, so a type with no handler goes to
        // mUnknownHandler.
        return getHandler(info.msgtype).resendMessage(info);
    }

    /** Wraps the body into a message to a user and sends it on the link. */
    public void sendMsg(IMSendPacketInfo info, byte[] msg) {
        // Device type and direction are fixed at 1 and the appid comes from init. The receiver
        // fields come from the packet info, so the target can be on another appid.
        PIMSendMsg req = new PIMSendMsg();
        req.setAppId(mAppid);
        req.setDeviceType((byte) 1);
        req.setMsgUuid(info.msgUuid);
        req.setFromUid(info.fromUid);
        req.setToUid(info.receiverChatId);
        req.setToAppId(info.receiverAppId);
        req.setFromName(info.fromName);
        req.setType(info.type);
        req.setCts(info.cts);
        req.setDirection((byte) 1);
        req.setExtension(info.extension);
        req.setMessage(msg);
        // Goes through send(), so the packet is kept for resending until onSendMsgRes removes it.
        send(info.msgUuid, req.marshall());
    }

    /** Wraps the body into a message to a group and sends it on the link. */
    public void sendGrpMsg(IMSendPacketInfo info, byte[] msg) {
        PIMSendGroupMsg req = new PIMSendGroupMsg();
        req.setAppId(mAppid);
        req.setDeviceType((byte) 1);
        req.setMsgUuid(info.msgUuid);
        req.setFromUid(info.fromUid);
        // Unlike a message to a user, the group packet carries a group id and a group name and no
        // receiver appid.
        req.setToGuid(info.receiverChatId);
        req.setFromName(info.fromName);
        req.setGroupName(info.groupName);
        req.setType(info.type);
        req.setCts(info.cts);
        req.setDirection((byte) 1);
        req.setExtension(info.extension);
        req.setMessage(msg);
        send(info.msgUuid, req.marshall());
    }

    private void send(String msgUuid, byte[] packet) {
        // The packet is stored before it is handed to the link, so a fast answer still finds an
        // entry to remove. Sending again with the same uuid replaces the stored packet.
        mSending.put(msgUuid, packet);
        mSDK.getLoginSDK().send(packet);
    }

    /**
     * Recalls a message I sent that the server took (it has a server id); 0 when the recall went
     * out, ERR_NO_LOCAL_DATA when there is no such message.
     */
    public int cancelMessage(String msgUuid, boolean isGroup) {
        DBService db = DBService.getInstance();
        MsgInfo info = isGroup ? (db.getGrpMsgTable() == null ? null : db.getGrpMsgTable().getGrpMsg(msgUuid))
                : (db.getMsgTable() == null ? null : db.getMsgTable().getMsg(msgUuid));
        // Three cases give the same error: no stored message, a message someone else sent, or one
        // without a server id. onSendMsgRes sets msgId only on success, so a message that is still
        // sending or has failed cannot be recalled.
        if (info == null || info.sender != mMyUid || info.msgId == 0) {
            return IMConst.ErroNo.ERR_NO_LOCAL_DATA;
        }
        if (isGroup) {
            PIMCancelGroupMsg req = new PIMCancelGroupMsg();
            req.setAppId(mAppid);
            req.setDeviceType((byte) 1);
            req.setMsgUuid(info.msgUuid);
            req.setMsgId(info.msgId);
            req.setFromUid(mMyUid);
            // For a recall, slId, the chat's peer or group, is the target, rather than a receiver
            // field.
            req.setToGuid(info.slId);
            req.setFromName(info.fromName);
            req.setGroupName(info.groupName);
            req.setCts(getSStamp(System.currentTimeMillis()));
            req.setExtension(info.extension);
            // Recall packets bypass mSending, so they are not sent again after a reconnect.
            mSDK.getLoginSDK().send(req.marshall());
        } else {
            PIMCancelMsg req = new PIMCancelMsg();
            req.setAppId(mAppid);
            req.setDeviceType((byte) 1);
            req.setMsgUuid(info.msgUuid);
            req.setMsgId(info.msgId);
            req.setFromUid(mMyUid);
            req.setToUid(info.slId);
            req.setToAppId(info.peerAppid);
            req.setFromName(info.fromName);
            req.setCts(getSStamp(System.currentTimeMillis()));
            req.setExtension(info.extension);
            mSDK.getLoginSDK().send(req.marshall());
        }
        // ERR_OK only means the request went out on the link. The server's verdict comes later
        // through onCancelMsgRes.
        return IMConst.ErroNo.ERR_OK;
    }

    /** The server's answer to a recall: my message becomes the recall notice, and the listener hears. */
    private void onCancelMsgRes(String msgUuid, int rescode, boolean isGroup) {
        if (rescode == 0) {
            // Only an accepted recall changes the stored message. The second argument is 2 for a
            // group and 1 for a user, matching the category value 2 that other methods use for
            // groups.
            ProtoWorker.getInstance().post(new DBCancelMsgTask(this, isGroup ? 2 : 1, msgUuid));
        }
        // The listener hears every result code, both failures and successes.
        if (isGroup) {
            mSDK.getListener().onCancelGroupMessageRes(rescode, msgUuid);
        } else {
            mSDK.getListener().onCancelMessageRes(rescode, msgUuid);
        }
    }

    /** The server's answer to a sent message: it is sent (with its server id and time) or failed. */
    void onSendMsgRes(String msgUuid, long msgId, long cts, int rescode, boolean isGroup) {
        // The packet is removed first, even when no stored message is found, so an answered packet
        // is never sent again at the next login.
        mSending.remove(msgUuid);
        DBService db = DBService.getInstance();
        MsgInfo info = isGroup ? (db.getGrpMsgTable() == null ? null : db.getGrpMsgTable().getGrpMsg(msgUuid))
                : (db.getMsgTable() == null ? null : db.getMsgTable().getMsg(msgUuid));
        if (info == null) {
            IMLog.error("IMMgr.onSendMsgRes, no message, uuid=" + msgUuid);
            return;
        }
        if (rescode == 0) {
            info.msgStatus = IMConst.MsgStatus.IM_MSG_STATUS_SENDED;
            info.msgId = msgId;
            info.sstamp = cts;
        } else {
            // The failure status encodes the server code as an offset: rescode 3 gives
            // IM_MSG_STATUS_SEND_FAIL_BEGIN + 3, and subtracting the base gives the code back.
            info.msgStatus = IMConst.MsgStatus.IM_MSG_STATUS_SEND_FAIL_BEGIN + rescode;
        }
        // The updated row, then the status callback, then the chat-list status update are posted
        // in this order. Each uses the status just set.
        ProtoWorker.getInstance().post(isGroup ? new DBAddGrpMsgTask(info) : new DBAddMsgTask(info));
        ProtoWorker.getInstance().post(new CBOnSendMessageStatusTask(this, msgUuid, info.msgStatus, info.fileStatus));
        updateChatListStatus(info);
    }

    // ---- receiving ----

    @Override
    public void onProto(int uri, byte[] data) {
        try {
            // The appid is read as a big-endian short at byte offset 8 of the raw packet, before
            // it is unmarshalled. A packet shorter than 10 bytes throws and is caught below.
            short headerAppid = ByteBuffer.wrap(data).getShort(8);
            switch (uri) {
                case ProtoIMIds.URI_IM_SEND_MSG: {
                    PIMSendMsg msg = new PIMSendMsg();
                    msg.unmarshall(data);
                    MsgInfo info = IMMsgHelper.proto2MsgInfo(msg, headerAppid, mMyUid);
                    // A message from my own uid came from another device. It skips the type
                    // handler and is stored as sent.
                    if (info.sender == mMyUid) {
                        onRecvOwnMsg(info);
                    } else {
                        getHandler(info.msgtype).onRecvMessage(info);
                    }
                    break;
                }
                case ProtoIMIds.URI_IM_SEND_GROUP_MSG: {
                    PIMSendGroupMsg msg = new PIMSendGroupMsg();
                    msg.unmarshall(data);
                    MsgInfo info = IMMsgHelper.grpMsg2MsgInfo(msg, headerAppid, mMyUid);
                    if (info.sender == mMyUid) {
                        onRecvOwnMsg(info);
                    } else {
                        getHandler(info.msgtype).onRecvGrpMessage(info);
                    }
                    break;
                }
                case ProtoIMIds.URI_IM_SEND_MSG_RES: {
                    PIMSendMsgRes res = new PIMSendMsgRes();
                    res.unmarshall(data);
                    onSendMsgRes(res.getMsgUuid(), res.getMsgId(), res.getCts(), res.getRescode(), false);
                    break;
                }
                case ProtoIMIds.URI_IM_SEND_GROUP_MSG_RES: {
                    PIMSendGroupMsgRes res = new PIMSendGroupMsgRes();
                    res.unmarshall(data);
                    onSendMsgRes(res.getMsgUuid(), res.getMsgId(), res.getCts(), res.getRescode(), true);
                    break;
                }
                case ProtoIMIds.URI_IM_CANCEL_MSG: {
                    PIMCancelMsg msg = new PIMCancelMsg();
                    msg.unmarshall(data);
                    // The recall is applied in a posted task while the ack goes out at once with
                    // session type 1, so the server is acknowledged before the stored message
                    // changes.
                    ProtoWorker.getInstance().post(new DBCancelMsgTask(this, IMMsgHelper.cancelMsg2MsgInfo(msg)));
                    ackOneMsg(1, msg.getMsgId());
                    break;
                }
                case ProtoIMIds.URI_IM_CANCEL_GROUP_MSG: {
                    PIMCancelGroupMsg msg = new PIMCancelGroupMsg();
                    msg.unmarshall(data);
                    ProtoWorker.getInstance().post(new DBCancelMsgTask(this, IMMsgHelper.cancelGrpMsg2MsgInfo(msg)));
                    ackOneMsg(2, msg.getMsgId());
                    break;
                }
                case ProtoIMIds.URI_IM_CANCEL_MSG_RES: {
                    PIMCancelMsgRes res = new PIMCancelMsgRes();
                    res.unmarshall(data);
                    onCancelMsgRes(res.getMsgUuid(), res.getResCode(), false);
                    break;
                }
                case ProtoIMIds.URI_IM_CANCEL_GROUP_MSG_RES: {
                    PIMCancelGroupMsgRes res = new PIMCancelGroupMsgRes();
                    res.unmarshall(data);
                    onCancelMsgRes(res.getMsgUuid(), res.getResCode(), true);
                    break;
                }
                case ProtoIMIds.URI_IM_SYNC_READ: {
                    PIMSyncRead syncRead = new PIMSyncRead();
                    syncRead.unmarshall(data);
                    onPIMSyncRead(syncRead, false);
                    break;
                }
                case ProtoIMIds.URI_IM_RECEIPT_MSG_RES: {
                    PIMReceiptMsgRes receipt = new PIMReceiptMsgRes();
                    receipt.unmarshall(data);
                    // Read receipts go to IMClient's receipt controller and not to the SDK
                    // listener. The last argument is 1 for a user chat and 2 for a group.
                    IMClient.getInstance().getReceiptController().onReceiveReceipt(receipt.getMsgId(),
                            receipt.getMsgUuid(), receipt.getFromUid(), 1);
                    break;
                }
                case ProtoIMIds.URI_IM_RECEIPT_GROUP_MSG_RES: {
                    PIMReceiptGroupMsgRes receipt = new PIMReceiptGroupMsgRes();
                    receipt.unmarshall(data);
                    IMClient.getInstance().getReceiptController().onReceiveReceipt(receipt.getMsgId(),
                            receipt.getMsgUuid(), receipt.getFromUid(), 2);
                    break;
                }
                case ProtoIMIds.URI_IM_GROUP_NOTICE: {
                    PIMGroupNotice notice = new PIMGroupNotice();
                    notice.unmarshall(data);
                    mGInfoHelper.onGroupNotice(notice);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // A packet that fails to parse or process is logged and dropped. Other URIs and later
            // packets are not affected.
            IMLog.error("IMMgr.onProto, uri=" + uri + ", e=" + e);
        }
    }

    /** A message I sent from another device: kept as sent, and acknowledged as synced. */
    private void onRecvOwnMsg(MsgInfo info) {
        // Before storing, a synced copy of my own message gets file status STATUS_DOWNLOAD_SUCCESS
        // and flag -1.
        info.fileStatus = IMConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
        info.flag = -1;
        // Category 2 marks a group message. It selects both the table the message is written to
        // and which sync ack is sent.
        boolean group = info.category == 2;
        ProtoWorker.getInstance().post(group ? new DBAddGrpMsgTask(info) : new DBAddMsgTask(info));
        updateChatList(info);
        notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(info));
        // My own messages get the sync ack (PIMAckSyncMsgs or PIMAckSyncGroupMsgs), whereas
        // recalls from others get the ordinary ack through ackOneMsg.
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(info.msgId);
        if (group) {
            ackSyncGrpMsgs(ids);
        } else {
            ackSyncIMMsgs(ids);
        }
    }

    /** New offline or history messages: mine are sent, others received (read while their chat is open). */
    public void checkMsgStatus(MsgInfo info) {
        // Ownership is checked first, so my own message counts as sent even while its chat is
        // open.
        if (info.sender == mMyUid) {
            info.msgStatus = IMConst.MsgStatus.IM_MSG_STATUS_SENDED;
        } else if (ChatService.getInstance().isInChat(info.slId, info.peerAppid, info.category)) {
            info.msgStatus = IMConst.MsgStatus.IM_MSG_STATUS_READ;
        } else {
            info.msgStatus = IMConst.MsgStatus.IM_MSG_STATUS_RECEIVED;
        }
    }

    // ---- acknowledgements ----

    /** sessionType 1: a message between users, 2: a group message. */
    public void ackOneMsg(int sessionType, long msgId) {
        // Any sessionType other than 2, for example 0 or 1, falls through to the user-message ack.
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(msgId);
        if (sessionType == 2) {
            ackGrpMsgs(ids);
        } else {
            ackIMMsgs(ids);
        }
    }

    public void ackIMMsgs(List<Long> msgIds) {
        // All four ack methods send nothing for a null or empty list.
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        PIMAckMsgs ack = new PIMAckMsgs();
        ack.setAppId(mAppid);
        ack.setDeviceType((byte) 1);
        ack.setUid(mMyUid);
        ack.setMsgIds(toArray(msgIds));
        mSDK.getLoginSDK().send(ack.marshall());
    }

    public void ackGrpMsgs(List<Long> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        PIMAckGroupMsgs ack = new PIMAckGroupMsgs();
        ack.setAppId(mAppid);
        ack.setDeviceType((byte) 1);
        ack.setUid(mMyUid);
        ack.setMsgIds(toArray(msgIds));
        mSDK.getLoginSDK().send(ack.marshall());
    }

    public void ackSyncIMMsgs(List<Long> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        PIMAckSyncMsgs ack = new PIMAckSyncMsgs();
        ack.setAppId(mAppid);
        ack.setDeviceType((byte) 1);
        ack.setUid(mMyUid);
        ack.setMsgIds(toArray(msgIds));
        mSDK.getLoginSDK().send(ack.marshall());
    }

    public void ackSyncGrpMsgs(List<Long> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        PIMAckSyncGroupMsgs ack = new PIMAckSyncGroupMsgs();
        ack.setAppId(mAppid);
        ack.setDeviceType((byte) 1);
        ack.setUid(mMyUid);
        ack.setMsgIds(toArray(msgIds));
        mSDK.getLoginSDK().send(ack.marshall());
    }

    /**
     * Unboxes each id in order. A null element in the list throws NullPointerException.
     */
    private static long[] toArray(List<Long> list) {
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }

    // ---- read state ----

    /** Tells the server (and so the user's other devices) how far the chats were read here. */
    public void sendSyncRead() {
        // A null table means no database is open, so there is nothing to send.
        DBService.IMSyncReadTable table = DBService.getInstance().getSyncReadTable();
        if (table == null) {
            return;
        }
        // An empty list sends no packet.
        List<IMSyncReadItem> items = table.getSyncItems();
        if (items.isEmpty()) {
            return;
        }
        // Each item is marshalled on its own, and the packet carries an array of these byte
        // arrays. lstamp goes into stamp and rstamp into sts, and toItems maps them back the same
        // way.
        byte[][] packed = new byte[items.size()][];
        for (int i = 0; i < packed.length; i++) {
            IMSyncReadItem item = items.get(i);
            PIMSyncReadItem p = new PIMSyncReadItem();
            p.setChatId(item.chatId);
            p.setStamp(item.lstamp);
            p.setType((byte) item.chatType);
            p.setPeerAppId(item.peerAppid);
            p.setSts(item.rstamp);
            packed[i] = p.marshall();
        }
        PIMSyncRead syncRead = new PIMSyncRead();
        syncRead.setAppId(mAppid);
        syncRead.setUid(mMyUid);
        syncRead.setDeviceType((byte) 1);
        syncRead.setSyncReadItems(packed);
        // The items are not deleted here. They are removed only once onSendSyncReadRes gets result
        // 0 with the echoed buffer, so read state the server did not take is sent again next time.
        mSDK.getLoginSDK().send(syncRead.marshall());
    }

    /** 0: the server took the read state in buf, which is then dropped here. */
    public void onSendSyncReadRes(int res, byte[] buf) {
        // A nonzero result or a missing buffer keeps the stored items.
        if (res != 0 || buf == null) {
            return;
        }
        PIMSyncRead syncRead = new PIMSyncRead();
        syncRead.unmarshall(buf);
        // Only the items parsed from the echoed buffer are deleted, so items added after the send
        // stay stored.
        ProtoWorker.getInstance().post(new DBBatchDeleteSyncReadTask(toItems(syncRead)));
    }

    /** Read state from another device (or the offline pull); gives the number of chats in it. */
    public int onPIMSyncRead(PIMSyncRead syncRead, boolean offline) {
        // The count returned is the number of items parsed, which can be 0 while the offline task
        // is still posted.
        ArrayList<IMSyncReadItem> items = toItems(syncRead);
        // after sign-in the task pulls the offline messages even when nothing was read elsewhere
        if (!items.isEmpty() || offline) {
            ProtoWorker.getInstance().post(new DBHandleSyncReadTask(this, items, offline));
        }
        return items.size();
    }

    private static ArrayList<IMSyncReadItem> toItems(PIMSyncRead syncRead) {
        ArrayList<IMSyncReadItem> items = new ArrayList<>();
        // A null packet or a null item array yields an empty list. Null entries are skipped, so
        // the count can be lower than the array length.
        if (syncRead == null || syncRead.getSyncReadItems() == null) {
            return items;
        }
        for (byte[] data : syncRead.getSyncReadItems()) {
            if (data == null) {
                continue;
            }
            PIMSyncReadItem p = new PIMSyncReadItem();
            p.unmarshall(data);
            IMSyncReadItem item = new IMSyncReadItem();
            item.chatId = p.getChatId();
            item.chatType = p.getType();
            item.peerAppid = p.getPeerAppId();
            item.lstamp = p.getStamp();
            item.rstamp = p.getSts();
            items.add(item);
        }
        return items;
    }

    // ---- chat list ----

    public void updateChatList(final MsgInfo info) {
        // The notify callback runs only after the chat row is written, because
        // notifyChatListChange reads that row back.
        ProtoWorker.getInstance().post(new DBAddChatListTask(info, new Runnable() {
            @Override
            public void run() {
                notifyChatListChange(info);
            }
        }));
    }

    private void notifyChatListChange(MsgInfo info) {
        DBService.ChatListTable table = DBService.getInstance().getChatListTable();
        if (table == null) {
            return;
        }
        // The key is built from slId, category and peerAppid. If no row exists for it, nobody is
        // told.
        ChatListInfo chat = table.getChatList(IMMsgHelper.getChatlistKey(info.slId, info.category, info.peerAppid));
        if (chat != null) {
            ArrayList<IMChatList> list = new ArrayList<>();
            list.add(IMMsgHelper.translate2ChatList(chat));
            mSDK.getListener().onChatListChange(list);
        }
    }

    /**
     * A batch of messages that came while signed out (offline pull, the sign-in's history check):
     * each chat's newest becomes its latest and the received, unread ones (status 7) add to its
     * unread (DBUpdateChatlistByOffLineMsgTask); the listener hears of the chats when notify is set.
     */
    public void updateChatList(List<MsgInfo> list, boolean notify) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // For example, messages A(sstamp 5, received), A(sstamp 9, read) and B(sstamp 3, received)
        // give newest A=9 and B=3, with 1 unread each. On equal sstamp the first message in the
        // list is kept.
        final Map<String, MsgInfo> newest = new HashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (MsgInfo m : list) {
            String key = IMMsgHelper.getChatlistKey(m.slId, m.category, m.peerAppid);
            if (!newest.containsKey(key) || newest.get(key).sstamp < m.sstamp) {
                newest.put(key, m);
            }
            // Every key gets an entry, even with a count of 0, so unread.get in the loop below
            // never returns null for unboxing.
            int n = unread.containsKey(key) ? unread.get(key) : 0;
            unread.put(key, m.msgStatus == IMConst.MsgStatus.IM_MSG_STATUS_RECEIVED ? n + 1 : n);
        }
        for (Map.Entry<String, MsgInfo> e : newest.entrySet()) {
            // One update task is posted per chat, carrying that chat's newest message and its
            // unread count.
            ProtoWorker.getInstance().post(new DBUpdateChatlistByOffLineMsgTask(e.getValue(), unread.get(e.getKey())));
        }
        if (notify) {
            // Posted after all the update tasks. It reads back only the chats touched in this
            // batch, and stays silent if none of them have a row.
            ProtoWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<IMChatList> chats = getChatLists(newest.keySet());
                    if (!chats.isEmpty()) {
                        mSDK.getListener().onChatListChange(chats);
                    }
                }
            });
        }
    }

    public void updateGrpChatList(List<MsgInfo> list, boolean notify) {
        // Groups share this path because the category is part of the chat key, so group and user
        // chats with the same id stay apart.
        updateChatList(list, notify);
    }

    public void updateChatListStatus(MsgInfo info) {
        String key = IMMsgHelper.getChatlistKey(info.slId, info.category, info.peerAppid);
        // Only the key, status and server time go to the task, not the whole message.
        ProtoWorker.getInstance().post(new DBUpdateChatListStatusTask(this, key, info.msgStatus, info.sstamp));
    }

    public void updateChatlistForCancelMsg(final MsgInfo info) {
        // As in updateChatList, listeners are told from the callback, after the task has changed
        // the row.
        ProtoWorker.getInstance().post(new DBUpdateChatlistForCancelMsgTask(this, info, new Runnable() {
            @Override
            public void run() {
                notifyChatListChange(info);
            }
        }));
    }

    public void onPullChatList(List<MsgInfo> msgList) {
        ProtoWorker.getInstance().post(new DBBatchAddChatListTask(this, msgList, true));
    }

    /** The chats with the given keys ("slId-category-peerAppid"). */
    public ArrayList<IMChatList> getChatLists(Collection<String> keys) {
        // Keys with no row are skipped, so the result can be shorter than keys. A null keys
        // collection or no open database gives an empty list.
        ArrayList<IMChatList> list = new ArrayList<>();
        DBService.ChatListTable table = DBService.getInstance().getChatListTable();
        if (table == null || keys == null) {
            return list;
        }
        for (String key : keys) {
            ChatListInfo info = table.getChatList(key);
            if (info != null) {
                list.add(IMMsgHelper.translate2ChatList(info));
            }
        }
        return list;
    }

    /** Every chat, newest first. */
    public ArrayList<IMChatList> getChatLists() {
        ArrayList<IMChatList> list = new ArrayList<>();
        DBService.ChatListTable table = DBService.getInstance().getChatListTable();
        if (table != null) {
            for (ChatListInfo info : table.getAllChatList()) {
                list.add(IMMsgHelper.translate2ChatList(info));
            }
        }
        return list;
    }

    // ---- notifications ----

    public void notifyRecvMessage(IMMessage message) {
        // The single message is wrapped in a list and the callback is posted to ProtoWorker
        // instead of called here.
        ArrayList<IMMessage> list = new ArrayList<>();
        list.add(message);
        ProtoWorker.getInstance().post(new CBOnRecvMessageTask(this, list));
    }

    public void notifyQueryMessageRes(int res, long peerUid, short peerAppid, ArrayList<IMMessage> msgs) {
        // Unlike notifyRecvMessage, the notifiers from here to onGrpListGetRes call the listener
        // directly on the caller's thread.
        mSDK.getListener().onQueryMessageRes(res, peerUid, peerAppid, msgs);
    }

    public void notifyQueryGrpMessageRes(int res, long gid, ArrayList<IMMessage> msgs) {
        mSDK.getListener().onQueryGroupMessageRes(res, gid, msgs);
    }

    public void notifyUploadProgress(String msgUuid, int schedule) {
        mSDK.getListener().onUploadProgress(msgUuid, schedule);
    }

    public void notifyDelChatRes(int res, long chatId, short toAppid, int category) {
        mSDK.getListener().onDeleteServerChatRes(res, chatId, toAppid, category);
    }

    public void notifyLocalSearchMsgInfo(String searchKey, List<IMMessage> msgs) {
        mSDK.getListener().onLocalSearchMsgInfo(searchKey, msgs);
    }

    public void notifyLocalSearchGrpMsgInfo(String searchKey, List<IMMessage> msgs) {
        mSDK.getListener().onLocalSearchGrpMsgInfo(searchKey, msgs);
    }

    public void onGrpListGetRes(int res, ArrayList<GListItem> glist) {
        mSDK.getListener().onGrpListGetRes(res, glist);
    }

    public void notifyCreateGroupRes(int res, long gid) {
        // The group listener can be null. In that case this and each group notifier below drops
        // the result without error.
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onGroupCreateRes(res, gid);
        }
    }

    public void notifyDestroyGroupRes(int res, long gid) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onGroupDestroyRes(res, gid);
        }
    }

    public void notifyExitGroupRes(int res, long gid) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onGroupExitRes(res, gid);
        }
    }

    public void notifyQueryGInfoRes(int res, Map<Long, GInfoItem> ginfos) {
        IGInfoListener listener = mSDK.getGInfoListener();
        // Each group in the map gets its own callback with its gid. A null map gives no callback.
        if (listener != null && ginfos != null) {
            for (GInfoItem item : ginfos.values()) {
                listener.onQueryGInfoRes(res, item.gid, item);
            }
        }
    }

    public void notifyUpdateGInfoRes(int res, long gid, String name, String info, String avatarUrl) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onUpdateGInfoRes(res, gid, name, avatarUrl);
        }
    }

    public void notifyQueryGrpMembersRes(int res, long gid, ArrayList<GMemberInfo> members) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onQueryGrpMembersRes(res, gid, members);
        }
    }

    public void notifyQueryGrpPermitsRes(int res, long gid, HashMap<String, Boolean> permits) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onQueryGrpPermitsRes(res, gid, permits);
        }
    }

    public void notifySetGrpPermitsRes(int res, long gid, HashMap<String, Boolean> permits) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onSetGrpPermitsRes(res, gid, permits);
        }
    }

    public void notifyAddGrpListRes(int res, long gid) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onAddGrpListRes(res, gid);
        }
    }

    public void notifyRemoveGrpListRes(int res, long gid) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onRemoveGrpListRes(res, gid);
        }
    }

    public void notifyAddGrpMemberRes(int res, long gid, ArrayList<Long> failUids) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onGroupMembersAddRes(res, gid, failUids);
        }
    }

    public void notifyDelGrpMemberRes(int res, long gid, ArrayList<Long> failUids) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onGroupMembersRemoveRes(res, gid, failUids);
        }
    }

    public void notifyTransferGroupManagerRes(int res, long gid, long uid) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onGroupManagerTransferRes(res, gid, uid);
        }
    }

    public void notifyGrpNoticeRes(long gid, int type, String data) {
        IGInfoListener listener = mSDK.getGInfoListener();
        if (listener != null) {
            listener.onGroupNoticeRes(gid, type, data);
        }
    }

    // ---- downloads ----

    /** Queues the thumbnails of images and the voice of voice messages when auto download is on. */
    public void download(List<MsgInfo> list) {
        // Nothing is queued while auto download is off or when the list is null.
        if (!mAutoDownload || list == null) {
            return;
        }
        boolean queued = false;
        for (MsgInfo info : list) {
            // Types 4 and 2 are the image and audio types registered in the constructor. Other
            // types are never fetched here.
            if (info.msgtype == 4 || info.msgtype == 2) {
                DownloadManager.getInstance().addRequest(new DownloadRequest(1, info.content_reserve1, info.reserve_string3));
                queued = true;
            }
        }
        // The manager is started only when at least one request was added.
        if (queued) {
            DownloadManager.getInstance().start();
        }
    }

    public void onDownloadPrepare(MsgInfo info) {
        // The downloading status is stored and reported before the transfer, so the UI can show
        // progress.
        info.fileStatus = IMConst.FileStatus.STATUS_DOWNLOADING;
        storeFileStatus(info);
    }

    public void onDownloadRes(int res, MsgInfo info) {
        // The download result code is stored as the new file status.
        info.fileStatus = res;
        storeFileStatus(info);
    }

    private void storeFileStatus(MsgInfo info) {
        // Category 2 goes to the group table, and any other category to the user table. The status
        // callback is posted after the write.
        ProtoWorker.getInstance().post(info.category == 2 ? new DBAddGrpMsgTask(info) : new DBAddMsgTask(info));
        ProtoWorker.getInstance().post(new com.sankuai.xm.im.task.CBOnRecvMessageStatusTask(this, info.msgUuid, info.msgStatus, info.fileStatus));
    }

    public void onDownloadImageRes(int res, MsgInfo info, short type) {
        // getImgFolder ends with a separator, so the path is the image folder plus the message
        // uuid as file name.
        String path = getImgFolder() + info.msgUuid;
        ProtoWorker.getInstance().post(new CBOnDownloadBigImageResTask(this, res, info.msgUuid, path, type));
    }

    public void onDownloadFinish(int status, String url, String filePath) {
        mSDK.getListener().onDownloadFinish(status, url, filePath);
    }

    // ---- login link ----

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onLoginRes(int res, long uid, int sid, String cookie, String lastDeviceData) {
        // Only a successful login acts. init runs first so the database is open before the offline
        // pull and the resends.
        if (res == 0) {
            init(uid);
            mOfflineMsgHelper.pullOffLine(uid, true);
            // what went out and was not answered before the link broke goes again
            for (byte[] packet : mSending.values()) {
                // Resent packets keep their uuid and stay in mSending until onSendMsgRes removes
                // them.
                mSDK.getLoginSDK().send(packet);
            }
        }
    }

    @Override
    public void onKickoff(long uid, int reason) {
    }

    @Override
    public void onLogoff(boolean force) {
        // Clearing here keeps a later login from resending the old packets. A kickoff leaves them
        // in place.
        mSending.clear();
    }

    @Override
    public void onSStampDelta(long delta) {
    }

    @Override
    public void onBoundCorp(long uid, int cid, String cname) {
    }

    @Override
    public void onUnboundCorp(long uid, int cid, String cname) {
    }

    @Override
    public void onCidChange(long uid, int oldcid, int newcid) {
    }
}
