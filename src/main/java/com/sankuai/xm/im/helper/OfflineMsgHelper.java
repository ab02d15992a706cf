/*
 * Pulls offline one-to-one and group messages plus read-sync state, stores the new messages, and
 * afterwards checks whether any messages were lost. pullOffLine only starts a read-sync request.
 * onOffLineSyncRead either passes the result to IMMgr.onPIMSyncRead or, on failure, starts both
 * message pulls itself. Each batch arriving in onOffLineMsgs or onOffLineGrpMsgs is split into
 * duplicates, which are acked, and new messages, which are prepared, saved, reported and possibly
 * downloaded; every message id is also collected per chat. When a pull finishes, the collected ids
 * go to the history helper for a loss check, the maps are emptied, and a per-user preference flag
 * is set.
 */
package com.sankuai.xm.im.helper;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.IMSharedPreference;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBBatchAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBBatchAddMsgTask;
import com.sankuai.xm.im.http.task.PullOffLineMsgTask;
import com.sankuai.xm.im.http.task.PullOfflineGrpMsgTask;
import com.sankuai.xm.im.http.task.PullOfflineSyncReadTask;
import com.sankuai.xm.im.task.CBOnRecvMessageTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.im.util.ImageUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.proto.im.PIMSyncRead;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OfflineMsgHelper {
    private IMMgr mIMMgr = null;
    /**
     * Message ids from one-to-one offline batches, grouped by chat (slid plus peer app id). They
     * are kept until onPullOfflineMsgFinished and are collected only while needCheckLoss returns
     * true.
     */
    private ConcurrentHashMap<ChatKeyInfo, ArrayList<Long>> mOffLineMsgIds = new ConcurrentHashMap<>();
    /**
     * Group counterpart of mOffLineMsgIds, keyed by the group's slId alone, drained by
     * onPullOfflineGrpMsgFinished.
     */
    private ConcurrentHashMap<Long, ArrayList<Long>> mGrpOffLineMsgIds = new ConcurrentHashMap<>();

    public OfflineMsgHelper(IMMgr imMgr)
    {
        mIMMgr = imMgr;
    }

    /**
     * One week in milliseconds: 7*24*60*60*1000 = 604,800,000, used to move the read-sync stamp
     * back.
     */
    private static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Static, so shared by every helper instance. Both flags start true, so they report finished
     * before any pull; pullOfflineAllMsgs sets them false and the finished callbacks set them true
     * again.
     */
    private static boolean isPullOfflineFinished = true;
    private static boolean isPullGrpOfflineFinished = true;

    /**
     * Only the read-sync request is started here. The message pull depends on onOffLineSyncRead,
     * which calls pullOfflineAllMsgs itself only when the sync fails.
     */
    public void pullOffLine(long uid, boolean firstTime) {
        pullOfflineSyncRead(uid, firstTime);
    }

    //拉取全部离线消息
    public void pullOfflineAllMsgs(long uid) {
        // Both flags are cleared before either task is posted. Clearing them afterwards could
        // overwrite a true already written by a quickly finishing task.
        isPullGrpOfflineFinished = false;
        isPullOfflineFinished = false;
        //拉普通消息
        pullOfflineMsg(0, uid);

        //拉群消息
        pullOfflineGrpMsg(0, uid);
    }

    //拉取离线普通消息
    public void pullOfflineMsg(int reason, long uid) {
        // The app id and cookie are read from the login singleton now, but the request runs later
        // on AsyncExecutor.
        short appid = LoginMyInfo.getInstance().getAppId();
        short devicetype = 1;
        String cookie = LoginMyInfo.getInstance().getCookie();

        // reason is 0 when called from pullOfflineAllMsgs; the other numeric arguments are fixed
        // constants.
        PullOffLineMsgTask pullOffLineMsgTask = new PullOffLineMsgTask(mIMMgr, uid, appid, devicetype, 0, 0, 200, reason, cookie);
        AsyncExecutor.getInstance().post(pullOffLineMsgTask);
    }

    //拉取离线群消息
    public void pullOfflineGrpMsg(int reason, long uid) {
        short appid = LoginMyInfo.getInstance().getAppId();
        short devicetype = 1;
        String cookie = LoginMyInfo.getInstance().getCookie();

        PullOfflineGrpMsgTask pullOfflineGrpMsgTask = new PullOfflineGrpMsgTask(mIMMgr, uid, appid, devicetype, 0, 0, 200, reason, cookie);
        AsyncExecutor.getInstance().post(pullOfflineGrpMsgTask);
    }

    /**
     * Only category 1 entries are handled; any other entry is neither saved, acked nor recorded.
     * End is passed straight to updateChatList.
     */
    public void onOffLineMsgs(ArrayList<MsgInfo> offLineMsgInfoList, boolean End) {
        IMLog.log("ImMgr.onOffLineMsgs, len=" + offLineMsgInfoList.size());
        //对结果进行过滤，去除已经存在的重复msg
        ArrayList<MsgInfo> savePersonMsgList = new ArrayList<>();
        ArrayList<Long> ackDupPersonMsgList = new ArrayList<>();
        for (MsgInfo msgInfo : offLineMsgInfoList) {
            if (msgInfo.category == 1) {
                // A uuid already in the message table marks a duplicate that is only acked, except
                // msgtype 12, which is always prepared and saved again.
                if (DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid) != null && msgInfo.msgtype != 12) {
                    ackDupPersonMsgList.add(msgInfo.msgId);
                } else {
                    //对文件状态重置
                    mIMMgr.checkMsgStatus(msgInfo);

                    //对MsgInfo进行数据库存储前处理
                    msgInfo.fileStatus = 0;
                    // These fields are assigned after checkMsgStatus, so what is written to the
                    // database is 0 and -1.
                    msgInfo.flag = -1;
                    //根据文件地址生成本地缓存路径
                    String msgUuid = msgInfo.msgUuid;
                    // Each local cache path is the IM folder plus a cache file name made from one
                    // of the remote fields; msgtype decides which field is read and which is
                    // written.
                    String imFolder = mIMMgr.getIMFolder();
                    int msgType = msgInfo.msgtype;
                    switch (msgType) {
                        case 2:
                            msgInfo.content = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                            break;
                        case 3:
                            msgInfo.content_reserve2 = imFolder + FileUtils.getCacheFileName(msgInfo.content);
                            msgInfo.content_reserve3 = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                            break;
                        case 4:
                            msgInfo.reserve_string1 = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                            // When reserve32_1 is 4, width and height come from content_reserve3;
                            // otherwise they come from content_reserve1.
                            msgInfo.reserve32_2 = (msgInfo.reserve32_1 == 4) ? ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve3):ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve1);
                            msgInfo.reserve32_3 = (msgInfo.reserve32_1 == 4) ? ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve3):ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve1);
                            break;
                        case 8:
                            msgInfo.content = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve3);
                            break;
                        default:
                            break;
                    }
                    // This one list feeds the database task, updateChatList, the receive callback
                    // and the download.
                    savePersonMsgList.add(msgInfo);
                }

                //记录消息ID，拉离线结束后用于校验消息丢失
                addMsgId(msgInfo);
            }
        }

        if (!ackDupPersonMsgList.isEmpty())
        {
            IMLog.log("ImMgr.onOffLineMsgs.dupMsgs, len=" + ackDupPersonMsgList.size());
            // Duplicates are acked so the server is told of them, but they are not saved or
            // reported again.
            mIMMgr.ackIMMsgs(ackDupPersonMsgList);
        }

        if (!savePersonMsgList.isEmpty()) {
            DBBatchAddMsgTask dbBatchAddMsgTask = new DBBatchAddMsgTask(savePersonMsgList, mIMMgr, true);
            // Saving is asynchronous. The chat list update, callback and download below do not
            // wait for the database write.
            ProtoWorker.getInstance().post(dbBatchAddMsgTask);
        }

        // Called even with an empty list, so the End flag still reaches the chat list.
        mIMMgr.updateChatList(savePersonMsgList, End);

        //将msgInfo转化成IMMessage，供接口调用
        ArrayList<IMMessage> IMPersonMessageList = new ArrayList<IMMessage>();
        for (MsgInfo msgInfo : savePersonMsgList)
        {
            IMMessage message = IMMsgHelper.msgInfo2IMMessage(msgInfo);
            IMPersonMessageList.add(message);
        }

        // The callback task is posted even when no message was saved, so listeners may get an
        // empty list.
        CBOnRecvMessageTask task = new CBOnRecvMessageTask(mIMMgr, IMPersonMessageList);
        ProtoWorker.getInstance().post(task);

        // Here every saved message is passed to download, unlike the group path, which passes only
        // a capped subset.
        if (mIMMgr.getAutoDownload()) {
            mIMMgr.download(savePersonMsgList);
        }
    }

    /**
     * Mirrors onOffLineMsgs for category 2, using the group table, group ack and group chat list,
     * but limits which messages are downloaded.
     */
    public void onOffLineGrpMsgs(ArrayList<MsgInfo> offLineGrpMsgInfoList, boolean End) {
        IMLog.log("ImMgr.onOffLineGrpMsgs, len=" + offLineGrpMsgInfoList.size());
        //对结果进行过滤，去除已经存在的重复msg
        ArrayList<MsgInfo> saveGrpMsgList = new ArrayList<>();
        ArrayList<Long> ackDupGrpMsgList = new ArrayList<>();
        ArrayList<MsgInfo> needDownloadList = new ArrayList<>();
        // Counts messages of types 2, 3 and 4 in this batch; type 8 is not counted. The
        // post-increment compares the old value, so counts 0 through 20 pass and the first 21 such
        // messages are queued.
        int downloadCnt = 0;

        for (MsgInfo msgInfo : offLineGrpMsgInfoList) {
            if (msgInfo.category == 2) {
                if (DBService.getInstance().getGrpMsgTable().getGrpMsg(msgInfo.msgUuid) != null && msgInfo.msgtype != 12) {
                    ackDupGrpMsgList.add(msgInfo.msgId);
                } else {
                    //对文件状态重置
                    mIMMgr.checkMsgStatus(msgInfo);

                    //对MsgInfo进行数据库存储前处理
                    msgInfo.fileStatus = 0;
                    msgInfo.flag = -1;
                    //根据文件地址生成本地缓存路径
                    String msgUuid = msgInfo.msgUuid;
                    String imFolder = mIMMgr.getIMFolder();
                    int msgType = msgInfo.msgtype;
                    switch (msgType) {
                        case 2:
                            msgInfo.content = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                            if (downloadCnt++ <= 20)
                            {
                                needDownloadList.add(msgInfo);
                            }
                            break;
                        case 3:
                            msgInfo.content_reserve2 = imFolder + FileUtils.getCacheFileName(msgInfo.content);
                            msgInfo.content_reserve3 = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                            if (downloadCnt++ <= 20)
                            {
                                needDownloadList.add(msgInfo);
                            }
                            break;
                        case 4:
                            msgInfo.reserve_string1 = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                            msgInfo.reserve32_2 = (msgInfo.reserve32_1 == 4) ? ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve3):ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve1);
                            msgInfo.reserve32_3 = (msgInfo.reserve32_1 == 4) ? ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve3):ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve1);
                            if (downloadCnt++ <= 20)
                            {
                                needDownloadList.add(msgInfo);
                            }
                            break;
                        case 8:
                            msgInfo.content = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve3);
                            break;
                        default:
                            break;
                    }
                    saveGrpMsgList.add(msgInfo);
                }

                //记录消息ID，拉离线结束后用于校验消息丢失
                addMsgId(msgInfo);
            }
        }

        if (!ackDupGrpMsgList.isEmpty())
        {
            IMLog.log("ImMgr.onOffLineGrpMsgs.dupGrpMsgs, len=" + ackDupGrpMsgList.size());
            mIMMgr.ackGrpMsgs(ackDupGrpMsgList);
        }

        if (!saveGrpMsgList.isEmpty()) {
            DBBatchAddGrpMsgTask dbBatchAddGrpMsgTask = new DBBatchAddGrpMsgTask(saveGrpMsgList, mIMMgr, true);
            ProtoWorker.getInstance().post(dbBatchAddGrpMsgTask);
        }

        mIMMgr.updateGrpChatList(saveGrpMsgList, End);

        //将grpMsgInfo转化成grpIMMessge，供接口调用
        ArrayList<IMMessage> IMGrpMessageList = new ArrayList<IMMessage>();
        for (MsgInfo grpMsgInfo : saveGrpMsgList) {
            IMMessage grpMessage = IMMsgHelper.msgInfo2IMMessage(grpMsgInfo);
            IMGrpMessageList.add(grpMessage);
        }

        CBOnRecvMessageTask task = new CBOnRecvMessageTask(mIMMgr, IMGrpMessageList);
        ProtoWorker.getInstance().post(task);

        if (mIMMgr.getAutoDownload()) {
            mIMMgr.download(needDownloadList);
        }
    }

    //拉取同步已读状态
    public void pullOfflineSyncRead(long uid, boolean firstTime) {
        // The first pull waits 1000 ms before the request runs; later pulls run at once.
        int delayTime = firstTime == true ? 1 * 1000 : 0;

        short appId = mIMMgr.getSDK().getLoginSDK().getAppid();
        byte devType = 1;
        String cookies = mIMMgr.getSDK().getLoginSDK().getCookie();
        // The stamp saved by the last successful onOffLineSyncRead, or 0 if none was saved.
        long stamp = IMSharedPreference.getInstance().getLong("sync_read_stamp", 0);

        //时间戳大于一周时，回退一周进行请求
        if (stamp > ONE_WEEK) {
            stamp -= ONE_WEEK;
        }

        PullOfflineSyncReadTask pullOfflineSyncReadTask = new PullOfflineSyncReadTask(mIMMgr, uid, appId, devType, cookies, stamp);
        AsyncExecutor.getInstance().postDelay(pullOfflineSyncReadTask, delayTime);
    }

    /**
     * Success needs both rescode 0 and a non-null syncread; anything else takes the failure
     * branch.
     */
    public void onOffLineSyncRead(int rescode, PIMSyncRead syncread, boolean doPullOfflineMsg) {
        if (rescode == 0 && syncread != null) {
            // The mark is taken before onPIMSyncRead runs and stored only afterwards. The next
            // request therefore starts from this moment minus one week.
            long mark = mIMMgr.getSDK().getLoginSDK().adjustByServerStamp(System.currentTimeMillis());
            int count = mIMMgr.onPIMSyncRead(syncread, doPullOfflineMsg);
            HashMap<String, Object> infos = new HashMap<String, Object>();
            infos.put("count", count);
            infos.put("net", NetMonitor.detectNetwork(mIMMgr.getSDK().getContext()));
            LogRecordUtils.asyncLogEventEnd("imscss", String.valueOf(mIMMgr.getMyUid()), infos);
            // Only this path updates the stamp. A failure leaves it as it was, so the next request
            // covers the same range again.
            IMSharedPreference.apply(IMSharedPreference.getInstance().putLong("sync_read_stamp", mark));
        }
        else {
            IMLog.log("OfflineMsgHelper.onOffLineSyncRead,rescode=" + rescode);
            Map<String, Object> infos = new HashMap<String, Object>();
            infos.put("reason", rescode);
            infos.put("net", NetMonitor.detectNetwork(mIMMgr.getSDK().getContext()));
            LogRecordUtils.logEvent("imscer", infos);
            // On failure the imscss event is cancelled rather than ended, and a separate imscer
            // event records the code and network.
            LogRecordUtils.asyncLogEventCancel("imscss", String.valueOf(mIMMgr.getMyUid()));
            // In the code shown, this is the only place where the message pull follows a failed
            // read sync.
            if (doPullOfflineMsg) {
                pullOfflineAllMsgs(mIMMgr.getMyUid());
            }
        }
    }

    //拉取离线消息结束
    public void onPullOfflineMsgFinished() {
        // The flag is set and the listener is told before the loss check runs.
        isPullOfflineFinished = true;
        mIMMgr.getSDK().getListener().onPullOfflineMsgFinished();

        // 拉离线完成后，校验历史消息是否丢失
        Iterator<Map.Entry<ChatKeyInfo, ArrayList<Long>>> iter = mOffLineMsgIds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ChatKeyInfo, ArrayList<Long>> entry = iter.next();
            ChatKeyInfo key = entry.getKey();
            ArrayList<Long> val = entry.getValue();
            // Each chat's ids go to the history helper. The list is cleared right after the call,
            // so anything still holding that list sees it empty.
            pullHistory(key.slid, key.peerAppid, false, val);
            val.clear();
        }
        mOffLineMsgIds.clear();
        // Writes 1 to the per-user flag, so needCheckLoss returns false and later pulls stop
        // collecting ids. Nothing here resets the flag to 0.
        setCheckStatus(1);
    }

    //拉取离线群消息结束
    public void onPullOfflineGrpMsgFinished() {
        isPullGrpOfflineFinished = true;
        mIMMgr.getSDK().getListener().onPullOfflineGrpMsgFinished();

        // 拉离线完成后，校验历史消息是否丢失；群消息没有peerAppid，设为0
        Iterator<Map.Entry<Long, ArrayList<Long>>> iter = mGrpOffLineMsgIds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, ArrayList<Long>> entry = iter.next();
            long key = entry.getKey();
            ArrayList<Long> val = entry.getValue();
            // Group chats have no peer app id, so 0 is passed and the group branch of pullHistory
            // ignores it.
            pullHistory(key, (short) 0, true, val);
            val.clear();
        }
        mGrpOffLineMsgIds.clear();
        // Disables id collection for later group pulls for this user, like setCheckStatus for
        // one-to-one chats.
        setGrpCheckStatus(1);
    }

    public boolean isPullOfflineFinished() {
        return isPullOfflineFinished;
    }

    public boolean isPullGrpOfflineFinished() {
        return isPullGrpOfflineFinished;
    }

    /**
     * group chooses the check: group loss checks use only the slId, one-to-one checks also use
     * peerAppid.
     */
    private void pullHistory(long slId, short peerAppid, boolean group, ArrayList<Long> msgIds) {
        if (group) {
            mIMMgr.getHistoryMsgHelper().checkGrpHistoryMsgLoss(slId, msgIds);
        }
        else {
            mIMMgr.getHistoryMsgHelper().checkHistoryMsgLoss(slId, peerAppid, msgIds);
        }
    }

    /**
     * Category 2 goes to the group map by slId and category 1 to the chat map by slid and
     * peerAppid; other categories are ignored. A new list is created the first time a chat is
     * seen.
     */
    private void addMsgId(MsgInfo msgInfo) {
        try {
            if (msgInfo.category == 2) {
                if (needGrpCheckLoss()) {
                    if (mGrpOffLineMsgIds.containsKey(msgInfo.slId)) {
                        ArrayList<Long> ids = mGrpOffLineMsgIds.get(msgInfo.slId);
                        ids.add(msgInfo.msgId);
                    } else {
                        ArrayList<Long> ids = new ArrayList<>();
                        ids.add(msgInfo.msgId);
                        mGrpOffLineMsgIds.put(msgInfo.slId, ids);
                    }
                }
            } else if (msgInfo.category == 1) {
                if (needCheckLoss()) {
                    // A new key object is built for every message, so the map finds existing
                    // entries only through ChatKeyInfo's equals and hashCode.
                    ChatKeyInfo key = new ChatKeyInfo();
                    key.slid = msgInfo.slId;
                    key.peerAppid = msgInfo.peerAppid;
                    if (mOffLineMsgIds.containsKey(key)) {
                        ArrayList<Long> ids = mOffLineMsgIds.get(key);
                        ids.add(msgInfo.msgId);
                    } else {
                        ArrayList<Long> ids = new ArrayList<>();
                        ids.add(msgInfo.msgId);
                        mOffLineMsgIds.put(key, ids);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception is printed and logged, then swallowed, so a failed record does not
            // stop the batch.
            e.printStackTrace();
            IMLog.error("OffLineMsgHelper.addMsgId, ex=" + e.toString());
        }
    }

    /**
     * Empties each list before clearing the map, so any other holder of a list also sees it
     * emptied.
     */
    private void clearGrpMsgIds() {
        Iterator<Map.Entry<Long, ArrayList<Long>>> iter = mGrpOffLineMsgIds.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Long, ArrayList<Long>> entry = iter.next();
            ArrayList<Long> val = entry.getValue();
            val.clear();
        }
        mGrpOffLineMsgIds.clear();
    }

    /**
     * Same as clearGrpMsgIds, for the one-to-one map.
     */
    private void clearMsgIds() {
        Iterator<Map.Entry<ChatKeyInfo, ArrayList<Long>>> iter = mOffLineMsgIds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ChatKeyInfo, ArrayList<Long>> entry = iter.next();
            ArrayList<Long> val = entry.getValue();
            val.clear();
        }
        mOffLineMsgIds.clear();
    }

    private boolean needGrpCheckLoss() {
        boolean result = false;
        // The key is per user, and the default 0 means check needed, so a user with no stored
        // value collects ids until a finished pull writes 1.
        String key = "IM-GRP-OFFLINE-CHECK-LOSS_" + String.valueOf(mIMMgr.getMyUid());
        int check = IMSharedPreference.getInstance().getInt(key, 0);
        if (check == 0) {
            result = true;
        }
        return result;
    }

    private void setGrpCheckStatus(int check) {
        String key = "IM-GRP-OFFLINE-CHECK-LOSS_" + String.valueOf(mIMMgr.getMyUid());
        IMSharedPreference.apply(IMSharedPreference.getInstance().putInt(key, check));
    }

    private boolean needCheckLoss() {
        boolean result = false;
        // Separate per-user key from the group flag, so the two kinds of pull enable and disable
        // the loss check independently.
        String key = "IM-OFFLINE-CHECK-LOSS_" + String.valueOf(mIMMgr.getMyUid());
        int check = IMSharedPreference.getInstance().getInt(key, 0);
        if (check == 0) {
            result = true;
        }
        return result;
    }

    private void setCheckStatus(int check) {
        String key = "IM-OFFLINE-CHECK-LOSS_" + String.valueOf(mIMMgr.getMyUid());
        IMSharedPreference.apply(IMSharedPreference.getInstance().putInt(key, check));
    }

    /**
     * Value key for mOffLineMsgIds: two keys are equal when both slid and peerAppid match, and
     * hashCode mixes the same two fields.
     */
    private class ChatKeyInfo {
        public long slid;
        public short peerAppid;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChatKeyInfo that = (ChatKeyInfo) o;

            if (peerAppid != that.peerAppid) return false;
            if (slid != that.slid) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The 64-bit slid is folded by XOR-ing its high and low halves. For example, slid 5
            // gives 5, and with peerAppid 3 the result is 31*5+3 = 158.
            int result = (int) (slid ^ (slid >>> 32));
            result = 31 * result + (int) peerAppid;
            return result;
        }
    }
}
