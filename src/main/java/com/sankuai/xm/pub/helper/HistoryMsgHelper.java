/*
 * Starts server pulls of public-account messages and turns their results into saved local records
 * and UI callbacks. The pull methods only build an HTTP task from their arguments and post it to
 * AsyncExecutor. The on* handlers take a pulled list and drop messages whose msgUuid is already in
 * the local message table. They then fill in local file paths and image sizes by message type, and
 * post a batch database insert and a result callback to PubWorker. onPullHistoryMsg reports
 * through CBOnQueryMessageResTask, while onSingleBCMsg and onPullBCMsg report through
 * CBOnQueryBCMessageResTask, and each may hand the saved list to the manager's download.
 */
package com.sankuai.xm.pub.helper;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBBatchAddMsgTask;
import com.sankuai.xm.pub.http.task.PullBCMsgByMsgIdTask;
import com.sankuai.xm.pub.http.task.PullBCMsgByTimeTask;
import com.sankuai.xm.pub.http.task.PullHistoryMsgByTimeTask;
import com.sankuai.xm.pub.http.task.PullHistoryMsgsByMsgIdTask;
import com.sankuai.xm.pub.http.task.PullSingleBCMsgTask;
import com.sankuai.xm.pub.task.CBOnQueryBCMessageResTask;
import com.sankuai.xm.pub.task.CBOnQueryMessageResTask;
import com.sankuai.xm.pub.util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps no state beyond the manager, so each handler reads the folder, user id and auto-download
 * setting from PubMgr at call time.
 */
public class HistoryMsgHelper
{
    /**
     * Manager that supplies the user id, storage folder, chat-list updates and downloads; it is
     * also passed into every pull task built here.
     */
    private PubMgr mPubMgr = null;

    public HistoryMsgHelper(PubMgr pubMgr)
    {
        this.mPubMgr = pubMgr;
    }

    /**
     * 历史消息拉取 - 时间戳
     */
    public void pullHistoryMsg(long pubId, long peerUid, long uid, short appid,
                               String cookie, long stamp, int limit)
    {
        // Caps the page size: a limit of 250 is logged as an error and sent as 100, while 100 or
        // less passes unchanged.
        if (limit > 100)
        {
            PubLog.error("HistoryMsgHelper.pullHistoryMsg, query too much msgs, limit=" + limit);
            limit = 100;
        }

        PullHistoryMsgByTimeTask histTask = new PullHistoryMsgByTimeTask(mPubMgr, uid, appid, stamp, pubId, peerUid, limit,
                cookie);
        AsyncExecutor.getInstance().post(histTask);
    }

    /**
     * Unlike pullHistoryMsg, the limit here goes to the task uncapped, together with order and the
     * account id list.
     */
    public void pullBCMsgByTime(long uid, short appid, String cookie, ArrayList<Long> pubIds,
                                long stamp, int limit, int order)
    {
        PullBCMsgByTimeTask bcmsgTask = new PullBCMsgByTimeTask(mPubMgr, uid, appid, stamp, order, limit,
                cookie, pubIds);
        AsyncExecutor.getInstance().post(bcmsgTask);
    }

    /**
     * 历史消息拉取 - 消息ID
     * @param msgId 如果传0，默认为Long.MAX_VALUE
     */
    public void pullHistoryMsgByMsgId(long pubId, long peerUid, long uid, short appid,
                                      String cookie, long msgId, int limit)
    {
        // A msgId of 0 means start from the newest: it becomes Long.MAX_VALUE, which no other long
        // id exceeds.
        if (msgId == 0)
        {
            msgId = Long.MAX_VALUE;
        }

        PullHistoryMsgsByMsgIdTask histTask = new PullHistoryMsgsByMsgIdTask(mPubMgr, uid, appid, msgId, pubId,
                peerUid, limit, cookie);
        AsyncExecutor.getInstance().post(histTask);
    }

    /**
     * 拉多个公共号的历史消息
     * @param msgId 如果传0，默认为Long.MAX_VALUE
     */
    public void pullBCMsgByMsgId(long uid, short appid, String cookie, ArrayList<Long> pubIds,
                                 long msgId, int limit, int order)
    {
        // Same 0-to-Long.MAX_VALUE rule as pullHistoryMsgByMsgId; limit is not capped here.
        if (msgId == 0)
        {
            msgId = Long.MAX_VALUE;
        }

        PullBCMsgByMsgIdTask bcmsgTask = new PullBCMsgByMsgIdTask(mPubMgr, uid, appid, msgId, order, limit,
                cookie, pubIds);
        AsyncExecutor.getInstance().post(bcmsgTask);
    }

    /**
     * 从服务器端拉取单条公共号消息
     */
    public void pullBCMsgSingle(long uid, short appid, String cookie, long msgid)
    {
        PullSingleBCMsgTask singlebcTask = new PullSingleBCMsgTask(mPubMgr, uid, appid, cookie, msgid);
        AsyncExecutor.getInstance().post(singlebcTask);
    }

    /**
     * 历史消息拉取回调，只保存本地没有的消息
     */
    public void onPullHistoryMsg(int rescode, ArrayList<PubMsgInfo> listMsg)
    {
        // Any non-zero server code is reported to the callback as result 1 with no list, and
        // nothing is saved.
        if (rescode != 0)
        {
            CBOnQueryMessageResTask task = new CBOnQueryMessageResTask(mPubMgr, 1, null);
            PubWorker.getInstance().post(task);
            return;
        }
        // An empty or null list still counts as success: the callback gets result 0 and a null
        // list.
        if (listMsg == null || listMsg.isEmpty())
        {
            CBOnQueryMessageResTask task = new CBOnQueryMessageResTask(mPubMgr, 0, null);
            PubWorker.getInstance().post(task);
            return;
        }

        PubLog.log("HistoryMsgHelper.onPullHistoryMsg, len=" + listMsg.size());
        ArrayList<PubMsgInfo> listToSave = new ArrayList<PubMsgInfo>();
        for (PubMsgInfo msgInfo : listMsg)
        {
            // Skips messages whose msgUuid already exists locally, so repeated pulls neither
            // insert nor report them again.
            if (null != DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid))
                continue;

            // Only messages from other senders get a status: type 2 gets 11 and every other type
            // gets 9, while the user's own messages keep the status they arrived with.
            if (msgInfo.sender != mPubMgr.getMyUid())
            {
                if (msgInfo.msgtype == 2)
                {
                    msgInfo.msgStatus = 11;
                }
                else
                {
                    msgInfo.msgStatus = 9;
                }
            }

            listToSave.add(msgInfo);
        }

        String downPath;
        for (PubMsgInfo msgInfo : listToSave)
        {
            // Every kept message gets fileStatus 11 and flag 4095 before its type-specific fields
            // are set.
            msgInfo.fileStatus = 11;
            msgInfo.flag = 4095;
            // Each local path is the pub folder followed by the cache file name that FileUtils
            // derives from one of the message's URL fields.
            downPath = mPubMgr.getPubFolder();

            switch (msgInfo.msgtype)
            {
                case 2:
                    // 本地保存的文件名
                    msgInfo.content = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                    break;

                // Type 3 gets two paths: content_reserve2 from content and content_reserve3 from
                // content_reserve1.
                case 3:
                    // 本地保存的文件名
                    msgInfo.content_reserve2 = downPath + FileUtils.getCacheFileName(msgInfo.content);
                    msgInfo.content_reserve3 = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                    break;

                // Type 4 stores its path in reserve_string1; when reserve32_1 is 4 the width and
                // height are read from the URL in content_reserve3, otherwise from
                // content_reserve1.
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

                // Type 8 derives content from content_reserve3; messages of types without a case
                // keep their fields unchanged.
                case 8:
                    // 本地保存的文件名
                    msgInfo.content = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve3);
                    break;
            }
        }

        // Finds the message with the largest sstamp; the strict comparison keeps the first of
        // equal stamps, so sstamps 5, 9, 9 select the first 9, and it stays null only when
        // listToSave is empty.
        PubMsgInfo maxMsgInfo = null;
        for (PubMsgInfo msgInfo : listToSave)
        {
            if (maxMsgInfo == null || maxMsgInfo.sstamp < msgInfo.sstamp)
            {
                maxMsgInfo = msgInfo;
            }
        }

        // The insert is posted to PubWorker ahead of the callback task; this path passes null and
        // false, where the offline path passes the manager and true.
        DBBatchAddMsgTask batchTask = new DBBatchAddMsgTask(listToSave, null, false);
        PubWorker.getInstance().post(batchTask);

        // Only the newest saved message updates the chat list, so a page made entirely of
        // duplicates leaves the chat list untouched.
        if (maxMsgInfo != null)
        {
            mPubMgr.updateChatList(maxMsgInfo);
        }

        // The callback list holds only newly saved messages, in the order the server sent them.
        ArrayList<PubMessage> imMsgList = new ArrayList<PubMessage>();
        for (PubMsgInfo msgInfo : listToSave)
        {
            PubMessage imMsg = PubMsgHelper.msgInfo2IMMessage(msgInfo);
            imMsgList.add(imMsg);
        }

        CBOnQueryMessageResTask task = new CBOnQueryMessageResTask(mPubMgr, 0, imMsgList);
        PubWorker.getInstance().post(task);

        // Download receives every saved message, whatever its type.
        if (mPubMgr.getAutoDownload())
        {
            mPubMgr.download(listToSave);
        }
    }

    /**
     * 单条公共号消息拉取回调
     */
    public void onSingleBCMsg(ArrayList<PubMsgInfo> listMsg)
    {
        // Empty or null input returns silently with no callback, unlike onPullBCMsg, which still
        // reports success.
        if (listMsg == null || listMsg.isEmpty())
        {
            return;
        }

        PubLog.log("ImMgr.onHistoryMsgs, len=" + listMsg.size());
        ArrayList<PubMsgInfo> listToSave = new ArrayList<PubMsgInfo>();
        for (PubMsgInfo msgInfo : listMsg)
        {
            if (null != DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid))
                continue;

            // Status is chosen by dir == 1 rather than by sender id; type 2 gets 11 and other
            // types 9.
            if (msgInfo.dir == 1)
            {
                if (msgInfo.msgtype == 2)
                {
                    msgInfo.msgStatus = 11;
                }
                else
                {
                    msgInfo.msgStatus = 9;
                }
            }

            listToSave.add(msgInfo);
        }

        // needDown turns true if any saved message is type 2 or 4, and the whole saved list is
        // then handed to download, not only those messages.
        boolean needDown = false;
        String downPath;
        for (PubMsgInfo msgInfo : listToSave)
        {
            downPath = mPubMgr.getPubFolder();

            // Only types 2 and 4 get local paths here, and fileStatus and flag are left as
            // received.
            switch (msgInfo.msgtype)
            {
                case 2:
                    // 本地保存的文件名
                    msgInfo.content = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                    needDown = true;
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
                    needDown = true;
                    break;
            }
        }

        DBBatchAddMsgTask batchTask = new DBBatchAddMsgTask(listToSave, null, false);
        PubWorker.getInstance().post(batchTask);

        ArrayList<PubMessage> imMsgList = new ArrayList<PubMessage>();
        for (PubMsgInfo msgInfo : listToSave)
        {
            PubMessage imMsg = PubMsgHelper.msgInfo2IMMessage(msgInfo);
            imMsgList.add(imMsg);
        }

        // The list here is neither sorted nor capped, and it is posted without any chat-list
        // update.
        CBOnQueryBCMessageResTask task = new CBOnQueryBCMessageResTask(mPubMgr, 0, imMsgList);
        PubWorker.getInstance().post(task);

        if (mPubMgr.getAutoDownload() && needDown)
        {
            mPubMgr.download(listToSave);
        }
    }

    /**
     * Saves the new messages of a multi-account pull, updates the chat list with each of them and
     * reports at most the 20 newest to the UI.
     */
    public void onPullBCMsg(ArrayList<PubMsgInfo> listMsg)
    {
        // Empty or null input still posts a success callback with a null list.
        if (listMsg == null || listMsg.isEmpty())
        {
            CBOnQueryBCMessageResTask task = new CBOnQueryBCMessageResTask(mPubMgr, 0, null);
            PubWorker.getInstance().post(task);
            return;
        }

        PubLog.log("ImMgr.onPullBCMsg, len=" + listMsg.size());
        ArrayList<PubMsgInfo> listToSave = new ArrayList<PubMsgInfo>();
        for (PubMsgInfo msgInfo : listMsg)
        {
            if (null != DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid))
                continue;

            if (msgInfo.dir == 1)
            {
                if (msgInfo.msgtype == 2)
                {
                    msgInfo.msgStatus = 11;
                }
                else
                {
                    msgInfo.msgStatus = 9;
                }
            }

            listToSave.add(msgInfo);
        }

        boolean needDown = false;
        String downPath;
        for (PubMsgInfo msgInfo : listToSave)
        {
            downPath = mPubMgr.getPubFolder();

            switch (msgInfo.msgtype)
            {
                case 2:
                    // 本地保存的文件名
                    msgInfo.content = downPath + FileUtils.getCacheFileName(msgInfo.content_reserve1);
                    needDown = true;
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
                    needDown = true;
                    break;
            }
        }

        DBBatchAddMsgTask batchTask = new DBBatchAddMsgTask(listToSave, null, false);
        PubWorker.getInstance().post(batchTask);

        // Each saved message updates the chat list in turn, in server order, whereas
        // onPullHistoryMsg passes only the newest.
        for (PubMsgInfo msgInfo : listToSave)
        {
            mPubMgr.updateChatList(msgInfo);
        }

        ArrayList<PubMessage> imMsgList = new ArrayList<PubMessage>();
        for (PubMsgInfo msgInfo : listToSave)
        {
            PubMessage imMsg = PubMsgHelper.msgInfo2IMMessage(msgInfo);
            imMsgList.add(imMsg);
        }
        // Sorting newest first before trimming makes the cap below keep the most recent messages.
        imMsgList = messageSort(imMsgList);

        ArrayList<PubMessage> uiMsgList = new ArrayList<PubMessage>();
        int lens = 0;
        // The UI list takes the first min(size, 20) sorted messages: with 35 new messages the
        // callback gets the 20 newest, while all 35 are still saved and may be downloaded.
        if (imMsgList.size() > 20)
        {
            lens = 20;
        }
        else
        {
            lens = imMsgList.size();
        }
        for (int i = 0; i < lens; i++)
        {
            uiMsgList.add(imMsgList.get(i));
        }

        CBOnQueryBCMessageResTask task = new CBOnQueryBCMessageResTask(mPubMgr, 0, uiMsgList);
        PubWorker.getInstance().post(task);

        if (mPubMgr.getAutoDownload() && needDown)
        {
            mPubMgr.download(listToSave);
        }
    }

    /**
     * 公共号消息按消息时间戳排序
     * @param messageInfos
     * @return 排序后的列表
     */
    private ArrayList<PubMessage> messageSort(ArrayList<PubMessage> messageInfos)
    {
        if (messageInfos == null)
        {
            messageInfos = new ArrayList<PubMessage>();
        }
        Collections.sort(messageInfos, new Comparator<PubMessage>()
        {
            @Override
            public int compare(PubMessage lhs, PubMessage rhs)
            {
                // Passing rhs first gives descending order; Long.compare avoids the overflow that
                // subtracting two stamps could cause.
                return Long.compare(rhs.stamp, lhs.stamp);
            }
        });
        return messageInfos;
    }
}
