/*
 * Runs the offline pull for public-account messages: a read-sync request first, then a paged pull
 * of all offline messages when asked for or when the sync fails. pullOffLineMsg posts the
 * read-sync task from a stored stamp. onOffLineSyncRead stores a new stamp on success or falls
 * back to pullAllOfflineMsg on failure. onOffLineMsgs saves and reports each page, acknowledging
 * duplicates, and onPullOfflinePubMsgFinished closes the cycle; a static flag marks whether a full
 * pull is running.
 */
package com.sankuai.xm.pub.helper;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.proto.pub.PPubSyncRead;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubSharedPreference;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBBatchAddMsgTask;
import com.sankuai.xm.pub.http.task.PullOffLineMsgTask;
import com.sankuai.xm.pub.http.task.PullOfflineSyncReadTask;
import com.sankuai.xm.pub.task.CBOnRecvMessageTask;
import com.sankuai.xm.pub.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffLineMsgHelper
{
    /**
     * Equals 604,800,000 ms.
     */
    private static final long ONE_WEEK = 7 * 24 * 3600 * 1000L;

    /**
     * Page size for the full offline pull.
     */
    private static final int OFFLINE_MSG_LIMIT = 200;

    /** 是否拉取离线消息完成 */
    private static boolean isPullOfflineFinished = true;

    private PubMgr mPubMgr = null;

    public OffLineMsgHelper(PubMgr pubMgr)
    {
        this.mPubMgr = pubMgr;
    }

    public void pullOffLineMsg(long uid, boolean needDelayPull)
    {
        short bizId = LoginMyInfo.getInstance().getAppId();
        short terminal = 1;
        String appExt = LoginMyInfo.getInstance().getCookie();

        // Stamp written by onOffLineSyncRead; 0 if none has been stored yet.
        long lastTime = PubSharedPreference.getInstance().getLong("pub_sync_read_stamp", 0);
        // The sync starts one week before the stored stamp, so 1,000,000,000,000 becomes
        // 999,395,200,000; 0 or any value up to a week is sent unchanged.
        if (lastTime > ONE_WEEK)
        {
            lastTime -= ONE_WEEK;
        }

        PullOfflineSyncReadTask syncreadTask = new PullOfflineSyncReadTask(mPubMgr, uid, bizId, terminal,
                appExt, lastTime);

        // needDelayPull delays the post by one second; otherwise it is posted with no delay.
        AsyncExecutor.getInstance().postDelay(syncreadTask, (needDelayPull) ? 1000L : 0L);
    }

    public void pullAllOfflineMsg(long uid)
    {
        // Static, so all instances share it; it stays false until onPullOfflinePubMsgFinished
        // runs.
        isPullOfflineFinished = false;

        short bizId = LoginMyInfo.getInstance().getAppId();
        short terminal = 1;
        String appExt = LoginMyInfo.getInstance().getCookie();

        // Terminal is fixed at 1, and the two zeros and OFFLINE_MSG_LIMIT go to the task as they
        // are.
        PullOffLineMsgTask offLineTask = new PullOffLineMsgTask(mPubMgr, uid, bizId, terminal, 0, 0,
                OFFLINE_MSG_LIMIT, appExt);
        AsyncExecutor.getInstance().post(offLineTask);
    }

    /**
     * 离线消息拉取回调
     */
    public void onOffLineMsgs(ArrayList<PubMsgInfo> msgList, boolean finish)
    {
        // msgList must not be null, since its size is read before any check.
        PubLog.log("OffLineMsgHelper.onOffLineMsgs, len=" + msgList.size());
        ArrayList<PubMsgInfo> listToSave = new ArrayList<PubMsgInfo>();
        ArrayList<Long> dupMsgs = new ArrayList<Long>();
        for (PubMsgInfo msgInfo : msgList)
        {
            // New messages go through checkMsgStatus and are kept; already-stored ones are
            // collected by msgId.
            if (null == DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid))
            {
                mPubMgr.checkMsgStatus(msgInfo);
                listToSave.add(msgInfo);
            }
            else
            {
                dupMsgs.add(msgInfo.msgId);
            }
        }
        // Duplicates are acknowledged together in one call with false, though they are neither
        // saved nor reported again.
        if (!dupMsgs.isEmpty())
        {
            // 对重复消息回执
            mPubMgr.ackPubMsgs(dupMsgs, false);
        }

        String downPath;
        for (PubMsgInfo msgInfo : listToSave)
        {
            // fileStatus is 0 here, where the history pull sets 11; the per-type path and
            // image-size rules match HistoryMsgHelper.
            msgInfo.fileStatus = 0;
            msgInfo.flag = 4095;
            downPath = mPubMgr.getPubFolder();

            switch (msgInfo.msgtype)
            {
                case 2:
                    // 本地保存的文件名
                    msgInfo.content = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                    break;

                case 3:
                    // 本地保存的文件名
                    msgInfo.content_reserve2 = downPath + FileUtils.getCacheFileName(msgInfo.content);
                    msgInfo.content_reserve3 = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                    break;

                case 4:
                    // 本地保存的文件名
                    msgInfo.reserve_string1 = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                    // 图片宽度
                    msgInfo.reserve32_2 = (msgInfo.reserve32_1 == 4) ? ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve3)
                            : ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve1);
                    // 图片高度
                    msgInfo.reserve32_3 = (msgInfo.reserve32_1 == 4) ? ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve3)
                            : ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve1);
                    break;

                case 8:
                    // 本地保存的文件名
                    msgInfo.content = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve3);
                    break;
            }
        }

        // The insert is posted only when something is new, passing the manager and true.
        if (!listToSave.isEmpty())
        {
            DBBatchAddMsgTask batchTask = new DBBatchAddMsgTask(listToSave, mPubMgr, true);
            PubWorker.getInstance().post(batchTask);
        }

        // Called even for an empty list, so a final page of only duplicates still passes finish
        // on.
        mPubMgr.updateChatList(listToSave, finish); // 根据是否拉取完成更新聊天列表

        ArrayList<PubMessage> imMsgList = new ArrayList<PubMessage>();
        for (PubMsgInfo msgInfo : listToSave)
        {
            PubMessage imMsg = PubMsgHelper.msgInfo2IMMessage(msgInfo);
            imMsgList.add(imMsg);
        }

        // The receive callback is posted even when no message is new.
        CBOnRecvMessageTask task = new CBOnRecvMessageTask(mPubMgr, imMsgList);
        PubWorker.getInstance().post(task);
        if (mPubMgr.getAutoDownload())
        {
            mPubMgr.download(listToSave);
        }
    }

    public void onOffLineSyncRead(int rescode, PPubSyncRead syncRead, boolean doPullOffMsg)
    {
        // Success needs both code 0 and a non-null sync body.
        if (rescode == 0 && syncRead != null)
        {
            // 成功
            long stamp = mPubMgr.getSDK().getLoginSDK().adjustByServerStamp(System.currentTimeMillis());
            int count = mPubMgr.onPPubSyncRead(syncRead, doPullOffMsg);
            Map<String, Object> extKeys = new HashMap<String, Object>();
            extKeys.put("count", count);
            extKeys.put("net", NetMonitor.detectNetwork(mPubMgr.getSDK().getContext()));
            LogRecordUtils.asyncLogEventEnd("pbscss", String.valueOf(mPubMgr.getMyUid()), extKeys);
            PubSharedPreference.apply(PubSharedPreference.getInstance().putLong("pub_sync_read_stamp", stamp));
        }
        else
        {
            PubLog.log("OfflineMsgHelper.onOffLineSyncRead,rescode=" + rescode);
            Map<String, Object> extraValues = new HashMap<String, Object>();
            extraValues.put("reason", rescode);
            extraValues.put("net", NetMonitor.detectNetwork(mPubMgr.getSDK().getContext()));
            LogRecordUtils.logEvent("pbscer", extraValues);
            LogRecordUtils.asyncLogEventCancel("pbscss", String.valueOf(mPubMgr.getMyUid()));

            // On failure the full offline pull replaces the sync when doPullOffMsg is set; on
            // success the flag goes to onPPubSyncRead instead.
            if (doPullOffMsg)
            {
                pullAllOfflineMsg(mPubMgr.getMyUid());
            }
        }
    }

    public void onPullOfflinePubMsgFinished()
    {
        // The flag is set before the listener is told.
        isPullOfflineFinished = true;
        mPubMgr.getSDK().getListener().onPullOfflinePubMsgFinished();
    }

    public boolean isPullOfflineFinished()
    {
        return isPullOfflineFinished;
    }
}
