/*
 * Routes the public-account traffic of one logged-in user. The constructor builds the helpers and
 * a table of message switches and registers itself with the login SDK. A successful login runs
 * init, which opens that user's database and preferences, and then starts the offline,
 * subscription and system-account pulls. Outgoing messages are marshalled once, recorded with
 * PubSendHelper for resending and sent; the matching response clears the record and sets the
 * stored message's status. Database writes and some listener callbacks are queued as tasks on
 * PubWorker rather than run on the caller's thread.
 */
package com.sankuai.xm.pub;

import com.sankuai.xm.base.proto.syncread.PpubSyncReadItem;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.proto.pub.PPubAckMsgs;
import com.sankuai.xm.proto.pub.PPubAckSyncMsgs;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.PPubSyncRead;
import com.sankuai.xm.pub.chat.ChatService;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.data.PubSyncReadItem;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddChatListTask;
import com.sankuai.xm.pub.db.task.DBAddSyncReadTask;
import com.sankuai.xm.pub.db.task.DBBatchAddChatListTask;
import com.sankuai.xm.pub.db.task.DBHandleSyncReadTask;
import com.sankuai.xm.pub.db.task.DBUpdateChatListStatusTask;
import com.sankuai.xm.pub.db.task.DBUpdateMsgTask;
import com.sankuai.xm.pub.download2.DownloadManager;
import com.sankuai.xm.pub.download2.DownloadRequest;
import com.sankuai.xm.pub.helper.HistoryMsgHelper;
import com.sankuai.xm.pub.helper.OffLineMsgHelper;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.switchs.AudioMsgSwitch;
import com.sankuai.xm.pub.switchs.CalendarMsgSwitch;
import com.sankuai.xm.pub.switchs.CustomMsgSwitch;
import com.sankuai.xm.pub.switchs.EmotionMsgSwitch;
import com.sankuai.xm.pub.switchs.EventMsgSwitch;
import com.sankuai.xm.pub.switchs.FileMsgSwitch;
import com.sankuai.xm.pub.switchs.GPSMsgSwitch;
import com.sankuai.xm.pub.switchs.ImageMsgSwitch;
import com.sankuai.xm.pub.switchs.LinkMsgSwitch;
import com.sankuai.xm.pub.switchs.MessageSwitch;
import com.sankuai.xm.pub.switchs.MultiLinkMsgSwitch;
import com.sankuai.xm.pub.switchs.TextMsgSwitch;
import com.sankuai.xm.pub.switchs.UnKnownMsgSwitch;
import com.sankuai.xm.pub.switchs.VCardMsgSwitch;
import com.sankuai.xm.pub.switchs.VideoMsgSwitch;
import com.sankuai.xm.pub.task.CBOnDownloadBigImageResTask;
import com.sankuai.xm.pub.task.CBOnRecvBCNotifyTask;
import com.sankuai.xm.pub.task.CBOnRecvMessageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The public-account module's hub: it takes the packets of its URIs from the login link (through
 * PubProtoHandler), hands each message kind to its switch, sends, acknowledges and resends
 * messages, keeps the chat list and read state, and tells the SDK's listener.
 */
public class PubMgr implements LoginSDK.ILoginListener {
    /** Two sends closer than this are refused as too frequent. */
    private static final long MIN_SEND_INTERVAL = 200;

    /**
     * These decimal URIs go to the login SDK with this listener. 26869761 is 0x19a0001
     * (PPubSendMsgReq) and 26869762 its response; 26869769 and 26869770 are the pass-through pair,
     * 26869778 is URI_PUB_SEND_MSG_KF_RES and 26869803 is PPubSyncRead's 0x19a002b.
     */
    private static final Integer[] PUB_URIS = {26869761, 26869762, 26869769, 26869770, 26869773, 26869775,
            26869777, 26869778, 26869803};

    private final PubSDK mSDK;
    private final String mPath;
    private final PubProtoHandler mProtoHandler;
    private final PubSendHelper mSendHelper;
    private final HistoryMsgHelper mHistoryMsgHelper;
    private final OffLineMsgHelper mOffLineMsgHelper;
    private final PubSyncMsgHelper mPubSyncMsgHelper;
    private final PubInfoHelper mPubInfoHelper;
    /**
     * Maps message type to switch; it is filled once in the constructor and only read afterwards,
     * and lookups fall back to mUnknownSwitch.
     */
    private final Map<Integer, MessageSwitch> mSwitches = new HashMap<>();
    private final MessageSwitch mUnknownSwitch;

    /**
     * Set by init; it is 0 until then and again after a failed init, which lets the next init for
     * the same uid run instead of returning early.
     */
    private volatile long mMyUid;
    private volatile short mAppid;
    /**
     * Local time of the last recorded send, 0 at start; only setLastSendTs changes it.
     */
    private volatile long mLastSendTs;
    private volatile boolean mAutoDownload = true;

    public PubMgr(PubSDK sdk, String path) {
        mSDK = sdk;
        mPath = path;
        mProtoHandler = new PubProtoHandler(this);
        mSendHelper = new PubSendHelper(this);
        mHistoryMsgHelper = new HistoryMsgHelper(this);
        mOffLineMsgHelper = new OffLineMsgHelper(this);
        mPubSyncMsgHelper = new PubSyncMsgHelper(this);
        mPubInfoHelper = new PubInfoHelper(this);

        // download below treats types 4 (image) and 2 (audio) from this table as the ones with
        // files to fetch.
        mSwitches.put(1, new TextMsgSwitch(this));
        mSwitches.put(2, new AudioMsgSwitch(this));
        mSwitches.put(3, new VideoMsgSwitch(this));
        mSwitches.put(4, new ImageMsgSwitch(this));
        mSwitches.put(5, new CalendarMsgSwitch(this));
        mSwitches.put(6, new LinkMsgSwitch(this));
        mSwitches.put(7, new MultiLinkMsgSwitch(this));
        mSwitches.put(8, new FileMsgSwitch(this));
        mSwitches.put(9, new GPSMsgSwitch(this));
        mSwitches.put(10, new VCardMsgSwitch(this));
        mSwitches.put(11, new EmotionMsgSwitch(this));
        mSwitches.put(12, new EventMsgSwitch(this));
        mSwitches.put(13, new CustomMsgSwitch(this));
        mUnknownSwitch = new UnKnownMsgSwitch(this);

        // PUB_URIS is an Integer[], so Arrays.asList yields one element per URI; an int[] would
        // become a single element.
        mSDK.getLoginSDK().setCallbackForSDK(this, new HashSet<>(Arrays.asList(PUB_URIS)));
    }

    /** Opens the uid's database, settings and folders. */
    public void init(long uid) {
        // Skips uid 0 and a repeat for the same uid and app id, so a second successful login of
        // uid 42 under the same app does nothing; a changed app id reopens everything.
        if (uid == 0 || (uid == mMyUid && mAppid == mSDK.getLoginSDK().getAppid())) {
            return;
        }
        // Written before the try so the database and preferences open under the new identity;
        // every packet built later uses this mAppid.
        mMyUid = uid;
        mAppid = mSDK.getLoginSDK().getAppid();
        try {
            DBService.getInstance().setContext(mSDK.getContext());
            DBService.getInstance().createDatabase(uid, mAppid);
            PubSharedPreference.getInstance().init(mSDK.getContext(), uid, mAppid);
        } catch (Exception e) {
            PubLog.error("PubMgr.init, e=" + e.getMessage());
            // Only the uid is reset; the next init then fails its early-return check, so setup is
            // retried.
            mMyUid = 0;
        }
        // Runs even after a failed setup.
        ChatService.getInstance().setPubMgr(this);
        DownloadManager.getInstance().setMgr(this);
    }

    /** The switch that sends and takes messages of the type (the unknown one for a type it has none of). */
    public MessageSwitch getSwitch(int type) {
        MessageSwitch s = mSwitches.get(type);
        return s != null ? s : mUnknownSwitch;
    }

    public PubInfoHelper getPubInfoHelper() {
        return mPubInfoHelper;
    }

    public PubSDK getSDK() {
        return mSDK;
    }

    public long getMyUid() {
        return mMyUid;
    }

    public HistoryMsgHelper getHistoryMsgHelper() {
        return mHistoryMsgHelper;
    }

    public OffLineMsgHelper getOffLineMsgHelper() {
        return mOffLineMsgHelper;
    }

    public PubSyncMsgHelper getPubSyncMsgHelper() {
        return mPubSyncMsgHelper;
    }

    public PubSendHelper getSendHelper() {
        return mSendHelper;
    }

    // ---- folders ----

    private String folder(String name) {
        // null means the root path; missing folders are created on each call, and the result of
        // mkdirs is not checked.
        File dir = name == null ? new File(mPath) : new File(mPath, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, as onDownloadImageRes
        // does with msgUuid.
        return dir.getAbsolutePath() + File.separator;
    }

    public String getPubFolder() {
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

    // ---- state ----

    /** The server time that matches the local time, by the offset the login link measured. */
    public long getSStamp(long localStamp) {
        return mSDK.getLoginSDK().adjustByServerStamp(localStamp);
    }

    public String getMsgUUID() {
        return PubMsgHelper.getMsgUUID();
    }

    public int getNetType() {
        return mSDK.getLoginSDK().getNetType();
    }

    public boolean isKickedOrLogOff() {
        int status = mSDK.getLoginSDK().getStatus();
        // Only these two statuses count; any other status, including a dropped link, gives false.
        return status == LoginSDK.STATUS_KICKOFF || status == LoginSDK.STATUS_LOGOFF;
    }

    public boolean getAutoDownload() {
        return mAutoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        mAutoDownload = autoDownload;
    }

    public boolean isSendFrequency(long now) {
        // Example: with the last send at 1000 ms, now 1150 gives 150 < 200, so too frequent; now
        // 1200 gives false. While mLastSendTs is 0, any real clock time passes.
        return now - mLastSendTs < MIN_SEND_INTERVAL;
    }

    /**
     * send does not call this, so a caller that relies on isSendFrequency must record the time
     * itself.
     */
    public void setLastSendTs(long now) {
        mLastSendTs = now;
    }

    // ---- sending ----

    /** Sends a message to a public account (PPubSendMsgReq carrying the body packet msg). */
    public void sendMsg(PubSendPacketInfo info, byte[] msg) {
        // msgId, retries and toAppId stay 0; the server assigns the id, and it returns through
        // onSendMsgRes.
        PPubSendMsgReq req = new PPubSendMsgReq();
        req.setAppId(mAppid);
        // Device type 1 and direction 1 are fixed for every message sent here; the acks and read
        // sync below also use device type 1.
        req.setDeviceType((byte) 1);
        req.setMsgUuid(info.msgUuid);
        req.setFromUid(mMyUid);
        req.setToUid(info.pubUid);
        req.setFromName(info.fromName);
        req.setType(info.type);
        req.setCts(info.cts);
        req.setDirection((byte) 1);
        req.setExtension(info.extension);
        req.setMessage(msg);
        // Marshalled once; the same bytes are both sent and kept for resendPubMsg.
        send(info, req.marshall());
    }

    /** Sends a message to a public account's service agent (PPubSendMsgKFReq). */
    public void sendKFMsg(PubSendPacketInfo info, byte[] msg) {
        // Unlike sendMsg, the account and the agent travel in separate fields: pubUid and
        // receiverUid.
        PPubSendMsgKFReq req = new PPubSendMsgKFReq();
        req.setAppId(mAppid);
        req.setDeviceType((byte) 1);
        req.setMsgUuid(info.msgUuid);
        req.setSenderUid(mMyUid);
        req.setFromName(info.fromName);
        req.setPubUid(info.pubUid);
        req.setReceiverUid(info.receiverUid);
        req.setType(info.type);
        req.setCts(info.cts);
        req.setDirection((byte) 1);
        req.setExtension(info.extension);
        req.setMessage(msg);
        send(info, req.marshall());
    }

    private void send(PubSendPacketInfo info, byte[] body) {
        // The pending entry is stored before the bytes go out, so a response that arrives at once
        // already finds it to remove. The recorded time is local, not server time.
        mSendHelper.addImSendInfo(info.msgUuid, info.type, System.currentTimeMillis(), body, info.category);
        mSDK.getLoginSDK().send(body);
    }

    /**
     * Sends the stored bytes unchanged, keeping the original uuid that onSendResult matches on; a
     * null body is ignored.
     */
    public void resendPubMsg(byte[] body) {
        if (body != null) {
            mSDK.getLoginSDK().send(body);
        }
    }

    /**
     * deviceType is not used; the plain and agent responses share onSendResult.
     */
    public void onSendMsgRes(String msgUuid, long msgId, long cts, int rescode, byte deviceType) {
        onSendResult(msgUuid, msgId, cts, rescode);
    }

    public void onSendMsgKFRes(String msgUuid, long msgId, long cts, int rescode, byte deviceType) {
        onSendResult(msgUuid, msgId, cts, rescode);
    }

    private void onSendResult(String msgUuid, long msgId, long cts, int rescode) {
        // The pending entry is removed first, so it is cleared even when the message is missing
        // from the database below.
        mSendHelper.removeImSendInfo(msgUuid);
        PubMsgInfo info = DBService.getInstance().getMsgTable().getMsg(msgUuid);
        if (info == null) {
            PubLog.error("PubMgr.onSendResult, no message, uuid=" + msgUuid);
            return;
        }
        // Only rescode 0 is success; every other code marks the message failed and keeps its local
        // msgId and sstamp.
        info.msgStatus = rescode == 0 ? PubConst.MsgStatus.PUB_MSG_STATUS_SENDED : PubConst.MsgStatus.PUB_MSG_STATUS_SENDFAIL;
        if (rescode == 0) {
            info.msgId = msgId;
            info.sstamp = cts;
        }
        // The message row and its chat-list row are both updated through tasks on PubWorker, not
        // on this thread.
        PubWorker.getInstance().post(new DBUpdateMsgTask(this, info, true));
        updateChatListStatus(info);
    }

    public void onSendTTReq(long msgId, long fromUid, long toUid, long cts, short appId, short toAppId,
                            String msgUuid, byte[] message) {
        // Pass-through payloads are neither stored nor acknowledged here; every field goes
        // straight to the listener on the caller's thread.
        mSDK.getListener().onRecvTTMsg(msgId, fromUid, toUid, cts, appId, toAppId, msgUuid, message);
    }

    public void onSendTTRes(int rescode, long msgId, String msgUuid, long cts) {
        // The listener gets only rescode, msgUuid and cts.
        mSDK.getListener().onSendTTMsgRes(rescode, msgUuid, cts);
    }

    // ---- receiving ----

    public void onRcvMsg(PubMsgInfo info) {
        // A type without a switch goes to UnKnownMsgSwitch, as in getSwitch.
        MessageSwitch sw = mSwitches.get(info.msgtype);
        (sw != null ? sw : mUnknownSwitch).onRecMessage(info);
    }

    public void onRecvBCNotify(short appId, long msgId, long fromUid) {
        // The listener task is queued first, then the broadcast message itself is pulled by msgId
        // with the current cookie.
        PubWorker.getInstance().post(new CBOnRecvBCNotifyTask(this, appId, msgId, fromUid));
        mHistoryMsgHelper.pullBCMsgSingle(mMyUid, mAppid, mSDK.getLoginSDK().getCookie(), msgId);
    }

    /** New offline messages: mine are sent, others received (read while their chat is open). */
    public void checkMsgStatus(PubMsgInfo info) {
        // My own message, for example one synced from another device, becomes sent. Another
        // sender's message becomes read only while ChatService reports its chat open, otherwise
        // received.
        if (info.sender == mMyUid) {
            info.msgStatus = PubConst.MsgStatus.PUB_MSG_STATUS_SENDED;
        } else if (ChatService.getInstance().isInChat(info.pubUid, info.peerUid)) {
            info.msgStatus = PubConst.MsgStatus.PUB_MSG_STATUS_READ;
        } else {
            info.msgStatus = PubConst.MsgStatus.PUB_MSG_STATUS_RECEIVED;
        }
    }

    /** A message from me (synced from another device) is acked as synced, others as received. */
    public void ackOnePubMsgOrSync(long msgId, long sender, int category) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(msgId);
        // Example: my message with category KF is acked as a synced agent message, and another
        // sender's with category BC as a broadcast. Any other category falls to PUB in either
        // branch.
        if (sender == mMyUid) {
            ackSyncPubMsgs(ids, category == PubConst.PubMsgCategory.KF);
        } else {
            ackPubMsgs(ids, category == PubConst.PubMsgCategory.BC);
        }
    }

    public void ackPubMsgs(List<Long> msgIds, boolean broadcast) {
        // A null or empty list sends nothing.
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        PPubAckMsgs ack = new PPubAckMsgs();
        ack.setAppId(mAppid);
        ack.setDeviceType((byte) 1);
        ack.setUid(mMyUid);
        ack.setMsgIds(toArray(msgIds));
        ack.setMsgCategory((byte) (broadcast ? PubConst.PubMsgCategory.BC : PubConst.PubMsgCategory.PUB));
        // One server-adjusted stamp serves as both the receive time and the ack time.
        long now = getSStamp(System.currentTimeMillis());
        ack.setTimeReceived(now);
        ack.setTimeAck(now);
        mSDK.getLoginSDK().send(ack.marshall());
    }

    public void ackSyncPubMsgs(List<Long> msgIds, boolean kf) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        // Unlike ackPubMsgs, this packet carries no times.
        PPubAckSyncMsgs ack = new PPubAckSyncMsgs();
        ack.setAppId(mAppid);
        ack.setDeviceType((byte) 1);
        ack.setUid(mMyUid);
        ack.setMsgIds(toArray(msgIds));
        ack.setMsgCategory((byte) (kf ? PubConst.PubMsgCategory.KF : PubConst.PubMsgCategory.PUB));
        mSDK.getLoginSDK().send(ack.marshall());
    }

    private static long[] toArray(List<Long> list) {
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            // Unboxing: a null id in the list throws NullPointerException.
            ids[i] = list.get(i);
        }
        return ids;
    }

    // ---- read state ----

    /** Marks a chat read here and tells my other devices. */
    public void addSyncReadItem(long pubUid, long peerUid) {
        PubSyncReadItem item = new PubSyncReadItem();
        item.chatId = pubUid;
        item.peerUid = peerUid;
        // peerUid 0 means the account's own chat (PUB), and any other peer an agent chat (KF);
        // onPPubSyncRead derives the type the same way.
        item.chatType = peerUid == 0 ? PubConst.PubSyncReadType.PUB : PubConst.PubSyncReadType.KF;
        item.peerAppid = mAppid;
        // lstamp is local time and rstamp the same moment in server time; the database gets both,
        // while the packet carries only rstamp, as sts.
        item.lstamp = System.currentTimeMillis();
        item.rstamp = getSStamp(item.lstamp);
        // The local row is queued on PubWorker, while the packet below goes out on this thread.
        PubWorker.getInstance().post(new DBAddSyncReadTask(item));

        PpubSyncReadItem packed = new PpubSyncReadItem();
        packed.setChatId(item.chatId);
        packed.setPeerUid(item.peerUid);
        packed.setType((byte) item.chatType);
        packed.setPeerAppId(item.peerAppid);
        packed.setSts(item.rstamp);
        PPubSyncRead syncRead = new PPubSyncRead();
        syncRead.setAppId(mAppid);
        syncRead.setUid(mMyUid);
        syncRead.setDeviceType((byte) 1);
        // One chat per packet, though onPPubSyncRead accepts any number of items.
        syncRead.setSyncReadItems(new byte[][]{packed.serialize()});
        mSDK.getLoginSDK().send(syncRead.marshall());
    }

    /** Read state from another device (or the offline pull); gives the number of chats in it. */
    public int onPPubSyncRead(PPubSyncRead syncRead, boolean offline) {
        // A null packet or item array counts as zero chats.
        if (syncRead == null || syncRead.getSyncReadItems() == null) {
            return 0;
        }
        ArrayList<PubSyncReadItem> items = new ArrayList<>();
        for (byte[] data : syncRead.getSyncReadItems()) {
            // Null entries are skipped and not counted, so three entries with one null return 2.
            if (data == null) {
                continue;
            }
            PpubSyncReadItem packed = new PpubSyncReadItem();
            packed.parse(data);
            PubSyncReadItem item = new PubSyncReadItem();
            item.chatId = packed.getChatId();
            item.peerUid = packed.getPeerUid();
            // The packed type field is not read; peerUid decides, as in addSyncReadItem.
            item.chatType = item.peerUid == 0 ? PubConst.PubSyncReadType.PUB : PubConst.PubSyncReadType.KF;
            item.peerAppid = packed.getPeerAppId();
            // Only the server time arrives, so lstamp is left unset.
            item.rstamp = packed.getSts();
            items.add(item);
        }
        // No task is queued for an empty batch; offline goes with the items to
        // DBHandleSyncReadTask.
        if (!items.isEmpty()) {
            PubWorker.getInstance().post(new DBHandleSyncReadTask(this, items, offline));
        }
        return items.size();
    }

    // ---- chat list ----

    public void updateChatList(PubMsgInfo info) {
        PubWorker.getInstance().post(new DBAddChatListTask(this, info));
    }

    /** A batch of messages (offline pull); the listener hears of it once the pull is finished. */
    public void updateChatList(List<PubMsgInfo> list, boolean notify) {
        PubWorker.getInstance().post(new DBBatchAddChatListTask(this, list, notify));
    }

    public void updateChatListStatus(PubMsgInfo info) {
        // Carries the message's status and server stamp to its chat row, keyed by pubUid and
        // peerUid.
        PubWorker.getInstance().post(new DBUpdateChatListStatusTask(info.pubUid, info.peerUid, info.msgStatus, info.sstamp, null));
    }

    public void onPullChatList(List<PubMsgInfo> msgList) {
        // This path always notifies, unlike updateChatList(list, notify).
        PubWorker.getInstance().post(new DBBatchAddChatListTask(this, msgList, true));
    }

    /** The chats named by public account and, under each, its peers (0 for the account itself). */
    public ArrayList<PubChatList> getChatLists(Map<Long, Set<Long>> keys) {
        // A null map gives an empty list.
        ArrayList<PubChatList> list = new ArrayList<>();
        if (keys == null) {
            return list;
        }
        for (Map.Entry<Long, Set<Long>> e : keys.entrySet()) {
            for (Long peerUid : e.getValue()) {
                // Each pair is a separate lookup and pairs with no row are skipped, so {10: {0,
                // 7}} yields at most two chats, in the map's iteration order.
                PubChatListInfo info = DBService.getInstance().getChatListTable().getChatList(e.getKey(), peerUid);
                if (info != null) {
                    list.add(PubMsgHelper.translate2ChatList(info));
                }
            }
        }
        return list;
    }

    // ---- account info ----

    public PubInfoItem getPubInfo(long pubUid) {
        // Reads only the local table; queryPubInfo asks the server instead.
        return DBService.getInstance().getPubInfoTable().getPubInfo(pubUid);
    }

    public void queryPubInfo(long pubUid) {
        // Sends my uid, app id and the login SDK's current cookie.
        mPubInfoHelper.pullPubInfo(pubUid, mMyUid, mAppid, mSDK.getLoginSDK().getCookie());
    }

    // ---- notifications ----

    public void notifyRecvMessage(PubMessage message) {
        // Goes through a PubWorker task as a one-message list, unlike the notify methods below,
        // which call the listener on the caller's thread.
        ArrayList<PubMessage> list = new ArrayList<>();
        list.add(message);
        PubWorker.getInstance().post(new CBOnRecvMessageTask(this, list));
    }

    public void notifyUploadProgress(String msgUuid, int schedule) {
        mSDK.getListener().onUploadProgress(msgUuid, schedule);
    }

    public void notifyLocalSearchPubMsg(String searchKey, List<PubMessage> messages) {
        mSDK.getListener().onLocalSearchPubMsg(searchKey, messages);
    }

    public void notifyDelChatRes(int res, long pubUid, long peerUid) {
        mSDK.getListener().onDeleteChatListRes(res, pubUid, peerUid);
    }

    // ---- downloads ----

    /** Queues the thumbnails of images and the voice of voice messages when auto download is on. */
    public void download(List<PubMsgInfo> list) {
        // Does nothing when auto download is off or the list is null.
        if (!mAutoDownload || list == null) {
            return;
        }
        boolean queued = false;
        for (PubMsgInfo info : list) {
            if (info.msgtype == 4 || info.msgtype == 2) {
                // One request per image or audio message, built from content_reserve1 and
                // reserve_string3.
                DownloadRequest request = new DownloadRequest(1, info.content_reserve1, info.reserve_string3);
                DownloadManager.getInstance().addRequest(request);
                queued = true;
            }
        }
        // The manager is started only if something was queued, so a list with no media starts
        // nothing.
        if (queued) {
            DownloadManager.getInstance().start();
        }
    }

    public void onDownloadPrepare(PubMsgInfo info) {
        info.fileStatus = PubConst.FileStatus.STATUS_DOWNLOADING;
        PubWorker.getInstance().post(new DBUpdateMsgTask(this, info, false));
    }

    public void onDownloadRes(int res, PubMsgInfo info) {
        // The result code is stored directly as the file status.
        info.fileStatus = res;
        PubWorker.getInstance().post(new DBUpdateMsgTask(this, info, false));
    }

    public void onDownloadImageRes(int res, PubMsgInfo info, short type) {
        // The path handed on is the image folder plus msgUuid; getImgFolder creates the folder if
        // needed.
        String path = getImgFolder() + info.msgUuid;
        PubWorker.getInstance().post(new CBOnDownloadBigImageResTask(this, res, info.msgUuid, path, type));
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
        // Only a successful login starts work; any non-zero res is ignored.
        if (res == 0) {
            init(uid);
            // The pulls run after init has set mMyUid and mAppid and opened the user's database.
            mOffLineMsgHelper.pullOffLineMsg(uid, false);
            // the followed and kept accounts (the SDK's subscription table), at most once an hour
            mPubInfoHelper.pullSubscribeList(uid, false);
            mPubInfoHelper.pullSysPubList(uid, false);
        }
    }

    /**
     * Kickoff and logoff need no action here; isKickedOrLogOff asks the login SDK for its status
     * instead.
     */
    @Override
    public void onKickoff(long uid, int reason) {
    }

    @Override
    public void onLogoff(boolean force) {
    }

    /**
     * No offset is kept here; getSStamp asks the login SDK each time.
     */
    @Override
    public void onSStampDelta(long delta) {
    }

    @Override
    public void onProto(int uri, byte[] data) {
        // Every URI is handed on, and PubProtoHandler decodes and dispatches it.
        mProtoHandler.onProto(uri, data);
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
