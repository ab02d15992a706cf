/*
 * Pulls chat history from the server and merges it into the local database. Single-chat and group
 * requests are built as pull tasks and posted on AsyncExecutor. A group pull first needs the group
 * join timestamp (jts). It is cached in shared preferences under "grp_jts_" + gid, and
 * mQueryGJtsStamp records when it was last fetched. Within 30 minutes the stored value is reused;
 * otherwise a GrpJoinJtsQueryTask carries the pending pull, and onGrpJoinJtsGetRes fills in the
 * jts and posts it. Results arrive in onQueryHistoryMsgsRes or onQueryHistoryGrpMsgsRes, which
 * drop already-stored messages, set local file paths, queue the database insert, notify IMMgr and
 * start media downloads.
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
import com.sankuai.xm.im.db.task.DBClearGrpMsgsByTimeTask;
import com.sankuai.xm.im.db.task.DBClearMsgsByTimeTask;
import com.sankuai.xm.im.download2.DownloadManager;
import com.sankuai.xm.im.download2.DownloadRequest;
import com.sankuai.xm.im.http.task.GrpJoinJtsQueryTask;
import com.sankuai.xm.im.http.task.PullHistoryMsgBaseTask;
import com.sankuai.xm.im.http.task.PullHistoryMsgByMidsTask;
import com.sankuai.xm.im.http.task.PullHistoryMsgByTimeTask;
import com.sankuai.xm.im.http.task.PullHistoryMsgsByMsgIdTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.im.util.ImageUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryMsgHelper {
    /**
     * Upper bound for one page; the time-based pulls clamp their limit to it, and clearOldMsg only
     * acts on a page of at least this size.
     */
    private static final int HISTORY_LIMIT = 100; //单次查询最大数量
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes during which a fetched group jts is reused
     * without asking the server again.
     */
    private static final long GJTS_QUERY_INTERVAL = 30 * 60 * 1000; //GJTS查询时间间隔
    private IMMgr mIMMgr = null;

    //群jts查询时间戳
    private ConcurrentHashMap<Long, Long> mQueryGJtsStamp = new ConcurrentHashMap<Long, Long>();

    public HistoryMsgHelper(IMMgr mgr) {
        mIMMgr = mgr;
    }

    public IMMgr getIMMgr() {
        return mIMMgr;
    }

    /**
     * Asks the server for the given group message ids; peer uid is 0 and gid is set, which marks
     * the request as a group pull.
     */
    public void checkGrpHistoryMsgLoss(long gid, ArrayList<Long> mids) {
        int limit = HISTORY_LIMIT;
        short appid = LoginMyInfo.getInstance().getAppId();
        String cookie = LoginMyInfo.getInstance().getCookie();
        long myUid = LoginMyInfo.getInstance().getUid();

        PullHistoryMsgByMidsTask task = new PullHistoryMsgByMidsTask(mIMMgr, myUid, appid, mids, 0, limit, cookie, 0, gid, appid);
        // Example: a jts fetched at minute 0 is reused from preferences for a call at minute 10,
        // while a call at minute 40 falls through and queries again.
        if (mQueryGJtsStamp.containsKey(gid)) {
            long stamp = mQueryGJtsStamp.get(gid);
            if ((System.currentTimeMillis() - stamp) < GJTS_QUERY_INTERVAL) {
                //读取本地jts记录
                long jts = IMSharedPreference.getInstance().getLong("grp_jts_" + gid, 0);
                task.setGrpJts(jts);
                AsyncExecutor.getInstance().post(task);
                return;
            }
        }

        //查询最新grpjts
        GrpJoinJtsQueryTask jts_task = new GrpJoinJtsQueryTask(this, myUid, appid, cookie, gid, task);
        AsyncExecutor.getInstance().post(jts_task);
    }

    /**
     * Single-chat counterpart: no jts is needed, so the task is posted directly with gid 0 and the
     * peer's app id.
     */
    public void checkHistoryMsgLoss(long peerUid, short toAppid, ArrayList<Long> mids) {
        int limit = HISTORY_LIMIT;
        short appid = LoginMyInfo.getInstance().getAppId();
        String cookie = LoginMyInfo.getInstance().getCookie();
        long myUid = LoginMyInfo.getInstance().getUid();

        PullHistoryMsgByMidsTask task = new PullHistoryMsgByMidsTask(mIMMgr, myUid, appid, mids, 0, limit, cookie, peerUid, 0, toAppid);
        AsyncExecutor.getInstance().post(task);
    }

    public void pullGrpHistoryMsgs(long gid, int limit, long stamp) {
        short appid = LoginMyInfo.getInstance().getAppId();
        String cookie = LoginMyInfo.getInstance().getCookie();
        long myUid = LoginMyInfo.getInstance().getUid();

        // Example: a limit of 250 is logged as an error and sent as 100.
        if (limit > HISTORY_LIMIT) {
            IMLog.error("HistoryMsgHelper.pullGrpHistoryMsgs, query too much msgs, limit=" + limit);
            limit = HISTORY_LIMIT;
        }

        // The anchor stamp is passed through; gid is set and the peer uid and app id are 0 for a
        // group pull.
        PullHistoryMsgByTimeTask task = new PullHistoryMsgByTimeTask(mIMMgr, myUid, appid, stamp, 0, limit, cookie, 0, gid, (short) 0);
        if (mQueryGJtsStamp.containsKey(gid)) {
            long lastTime = mQueryGJtsStamp.get(gid);
            if ((System.currentTimeMillis() - lastTime) < GJTS_QUERY_INTERVAL) {
                //读取本地jts记录
                long jts = IMSharedPreference.getInstance().getLong("grp_jts_" + gid, 0);
                task.setGrpJts(jts);
                AsyncExecutor.getInstance().post(task);
                return;
            }
        }

        //查询最新grpjts
        GrpJoinJtsQueryTask jts_task = new GrpJoinJtsQueryTask(this, myUid, appid, cookie, gid, task);
        AsyncExecutor.getInstance().post(jts_task);
    }

    /**
     * Same clamp as the group version, but the task is posted directly since no jts is involved.
     */
    public void pullHistoryMsgs(long peerUid, int limit, short toAppid, long stamp) {
        short appid = LoginMyInfo.getInstance().getAppId();
        String cookie = LoginMyInfo.getInstance().getCookie();
        long myUid = LoginMyInfo.getInstance().getUid();

        if (limit > HISTORY_LIMIT) {
            IMLog.error("HistoryMsgHelper.pullHistoryMsg, query too much msgs, limit=" + limit);
            limit = HISTORY_LIMIT;
        }

        PullHistoryMsgByTimeTask hmTask = new PullHistoryMsgByTimeTask(mIMMgr, myUid, appid, stamp, 0, limit, cookie, peerUid, 0, toAppid);
        AsyncExecutor.getInstance().post(hmTask);
    }

    public void pullHistoryMsgsByID(long msgId, long peerUid, short toAppId, int limit) {
        // A msgId of 0 means no anchor and becomes Long.MAX_VALUE, which sits above every real id;
        // limit is passed on without the HISTORY_LIMIT clamp.
        long sentrymid = msgId == 0L ? Long.MAX_VALUE : msgId;
        short fromAppid = LoginMyInfo.getInstance().getAppId();
        long uid = LoginMyInfo.getInstance().getUid();
        String cookie = LoginMyInfo.getInstance().getCookie();

        PullHistoryMsgsByMsgIdTask hmTask = new PullHistoryMsgsByMsgIdTask(mIMMgr, uid, fromAppid, sentrymid, 0, limit, cookie, peerUid, 0, toAppId);
        AsyncExecutor.getInstance().post(hmTask);
    }

    /**
     * Group pull anchored on a message id, with the same 0 to Long.MAX_VALUE rule and the same jts
     * caching path as pullGrpHistoryMsgs.
     */
    public void pullGrpHistoryMsgsByID(long msgId, long gid, int limit) {
        long sentrymid = msgId == 0L ? Long.MAX_VALUE : msgId;
        short appid = LoginMyInfo.getInstance().getAppId();
        String cookie = LoginMyInfo.getInstance().getCookie();
        long myUid = LoginMyInfo.getInstance().getUid();

        PullHistoryMsgsByMsgIdTask task = new PullHistoryMsgsByMsgIdTask(mIMMgr, myUid, appid, sentrymid, 0, limit, cookie, 0, gid, (short) 0);
        if (mQueryGJtsStamp.containsKey(gid)) {
            long lastTime = mQueryGJtsStamp.get(gid);
            if ((System.currentTimeMillis() - lastTime) < GJTS_QUERY_INTERVAL) {
                //读取本地jts记录
                long jts = IMSharedPreference.getInstance().getLong("grp_jts_" + gid, 0);
                task.setGrpJts(jts);
                AsyncExecutor.getInstance().post(task);
                return;
            }
        }

        //查询最新grpjts
        GrpJoinJtsQueryTask jts_task = new GrpJoinJtsQueryTask(this, myUid, appid, cookie, gid, task);
        AsyncExecutor.getInstance().post(jts_task);
    }

    /**
     * A non-zero server result is reported as 1, and an empty or null list as 0, both with a null
     * message list. Otherwise the returned messages are merged, and check selects the fuller
     * first-login handling.
     */
    public void onQueryHistoryMsgsRes(int res, long peerUid, short peerAppid, ArrayList<MsgInfo> list, boolean check) {
        if (res != 0) {
            mIMMgr.notifyQueryMessageRes(1, peerUid, peerAppid, null);
        } else if (list == null || list.isEmpty()) {
            mIMMgr.notifyQueryMessageRes(0, peerUid, peerAppid, null);
        } else {
            if (check) {
                // Only acts when the page holds at least HISTORY_LIMIT entries; see clearOldMsg.
                clearOldMsg(false, list);
            }
            // 数据插入; 消息异常检测；消息去重
            ArrayList<MsgInfo> msgLists = new ArrayList<>();
            for (MsgInfo e : list) {
                // Deduplication is only against the local table, so a uuid already stored is
                // skipped, but the same uuid twice within list would be kept twice.
                MsgInfo msg = DBService.getInstance().getMsgTable().getMsg(e.msgUuid);
                if (msg == null) {
                    if (check) {
                        // 消息状态检测
                        mIMMgr.checkMsgStatus(e);
                    } else {
                        if (e.dir == 1) {
                            // Without check, every new message with dir 1 gets status 9; with
                            // check, IMMgr decides the status instead.
                            e.msgStatus = 9;
                        }
                    }

                    msgLists.add(e);
                }
            }
            ArrayList<MsgInfo> dlist = new ArrayList<>();
            for (MsgInfo info:msgLists){
                // Every kept message is marked with file status 11 and flag -1 before being
                // stored, whether or not it has media.
                info.fileStatus = 11;
                info.flag = -1; //下载消息标记

                String path;
                path = mIMMgr.getIMFolder();
                // Types 2, 3 and 4 get local cache paths and are queued for download. Type 8 only
                // gets its content path rebuilt from content_reserve3 and is not downloaded. All
                // other types are left as they are.
                switch (info.msgtype) {
                    case 2:
                        info.content = path + FileUtils.getCacheFileName(info.content_reserve1);
                        dlist.add(info);
                        break;
                    case 3:
                        info.content_reserve2 = path + FileUtils.getCacheFileName(info.content);
                        info.content_reserve3 = path + FileUtils.getCacheFileName(info.content_reserve1);
                        dlist.add(info);
                        break;
                    case 4:
                        info.reserve_string1 = path + FileUtils.getCacheFileName(info.content_reserve1);
                        // When reserve32_1 is 4 the size is read from content_reserve3, otherwise
                        // from content_reserve1; the same choice is made for the height.
                        info.reserve32_2 = info.reserve32_1 == 4
                                ? ImageUtils.getImageWidthFromUrl(info.content_reserve3)
                                : ImageUtils.getImageWidthFromUrl(info.content_reserve1);
                        info.reserve32_3 = info.reserve32_1 == 4
                                ? ImageUtils.getImageHeightFromUrl(info.content_reserve3)
                                : ImageUtils.getImageHeightFromUrl(info.content_reserve1);
                        dlist.add(info);
                        break;
                    case 8:
                        info.content = path + FileUtils.getCacheFileName(info.content_reserve3);
                        break;
                    default:
                        break;
                }
            }


            // 历史消息入库
            DBBatchAddMsgTask task = new DBBatchAddMsgTask(msgLists, null, false);
            ProtoWorker.getInstance().post(task);
            // 会话更新
            if (check && !msgLists.isEmpty()) {
                IMLog.log("--------first login checkHistory update chat = " + msgLists.get(0).slId + "------");
                mIMMgr.updateChatList(msgLists, false);
            }
            ArrayList<IMMessage> msgs = new ArrayList<>();
            for(MsgInfo msgInfo: msgLists){
                IMMessage msg = IMMsgHelper.msgInfo2IMMessage(msgInfo);
                msgs.add(msg);
            }

            // 消息回调
            mIMMgr.notifyQueryMessageRes(0, peerUid, peerAppid, msgs);


            // Downloads are queued after the callback, each from content_reserve1 to
            // reserve_string3 with the message attached, and the manager is started once for the
            // batch.
            if (!dlist.isEmpty()){
                for(int i=0; i< dlist.size(); i++){
                    DownloadManager.getInstance().addRequest(new DownloadRequest(2,dlist.get(i).content_reserve1,dlist.get(i).reserve_string3,dlist.get(i)));
                }
                DownloadManager.getInstance().start();
            }

        }
    }

    /**
     * Group twin of onQueryHistoryMsgsRes: same steps, but using the group message table, the
     * group batch insert and updateGrpChatList.
     */
    public void onQueryHistoryGrpMsgsRes(int res, long gid, ArrayList<MsgInfo> list, boolean check) {
        if (res != 0) {
            mIMMgr.notifyQueryGrpMessageRes(1, gid, null);
        } else if (list == null || list.isEmpty()) {
            mIMMgr.notifyQueryGrpMessageRes(0, gid, null);
        } else {
            if (check) {
                clearOldMsg(true, list);
            }
            // 数据插入; 消息异常检测；消息去重
            ArrayList<MsgInfo> msgLists = new ArrayList<>();
            for (MsgInfo e : list) {
                // As in the single-chat case, only messages already in the local group table are
                // filtered out.
                MsgInfo msg = DBService.getInstance().getGrpMsgTable().getGrpMsg(e.msgUuid);
                if (msg == null) {
                    if (check) {
                        // 消息状态检测
                        mIMMgr.checkMsgStatus(e);
                    } else {
                        if (e.dir == 1) {
                            e.msgStatus = 9;
                        }
                    }

                    msgLists.add(e);

                }
            }
            ArrayList<MsgInfo> dlist = new ArrayList<>();
            for (MsgInfo info : msgLists) {
                info.fileStatus = 11;
                info.flag = -1; //下载消息标记

                String path;
                path = mIMMgr.getIMFolder();
                // Same per-type path and download rules as in the single-chat handler.
                switch (info.msgtype) {
                    case 2:
                        info.content = path + FileUtils.getCacheFileName(info.content_reserve1);
                        dlist.add(info);
                        break;
                    case 3:
                        info.content_reserve2 = path + FileUtils.getCacheFileName(info.content);
                        info.content_reserve3 = path + FileUtils.getCacheFileName(info.content_reserve1);
                        dlist.add(info);
                        break;
                    case 4:
                        info.reserve_string1 = path + FileUtils.getCacheFileName(info.content_reserve1);
                        info.reserve32_2 = info.reserve32_1 == 4
                                ? ImageUtils.getImageWidthFromUrl(info.content_reserve3)
                                : ImageUtils.getImageWidthFromUrl(info.content_reserve1);
                        info.reserve32_3 = info.reserve32_1 == 4
                                ? ImageUtils.getImageHeightFromUrl(info.content_reserve3)
                                : ImageUtils.getImageHeightFromUrl(info.content_reserve1);
                        dlist.add(info);
                        break;
                    case 8:
                        info.content = path + FileUtils.getCacheFileName(info.content_reserve3);
                        break;
                    default:
                        break;
                }
            }


            // 历史消息入库
            DBBatchAddGrpMsgTask task = new DBBatchAddGrpMsgTask(msgLists, null, false);
            ProtoWorker.getInstance().post(task);
            // 会话更新
            if (check && !msgLists.isEmpty()) {
                IMLog.log("--------first login checkHistory update chat = " + msgLists.get(0).slId + "------");
                mIMMgr.updateGrpChatList(msgLists, false);
            }
            ArrayList<IMMessage> msgs = new ArrayList<>();
            for(MsgInfo msgInfo: msgLists){
                IMMessage msg = IMMsgHelper.msgInfo2IMMessage(msgInfo);
                msgs.add(msg);
            }
            // 消息回调
            mIMMgr.notifyQueryGrpMessageRes(0, gid, msgs);

            if (!dlist.isEmpty()){
                for(int i=0;i< dlist.size();i++){
                    DownloadManager.getInstance().addRequest(new DownloadRequest(2,dlist.get(i).content_reserve1,dlist.get(i).reserve_string3,dlist.get(i)));
                }
                DownloadManager.getInstance().start();
            }
        }
    }

    /**
     * Callback of GrpJoinJtsQueryTask. A failed query or a jts of 0 falls back to the stored jts.
     * A good jts is stored, timestamped and used. Example: on a failed query with stored jts 0, or
     * with a null task, control reaches the failure notification at the end.
     */
    public void onGrpJoinJtsGetRes(int res, long gid, long jts, PullHistoryMsgBaseTask task) {
        if (res != 0 || jts == 0) {
            //没查询到结果，判断本地记录
            long lastjts = IMSharedPreference.getInstance().getLong("grp_jts_" + gid, 0);
            if (lastjts != 0 && task != null) {
                task.setGrpJts(lastjts);
                AsyncExecutor.getInstance().post(task);
                return;
            }
        } else {
            //保存jts到本地
            IMSharedPreference.apply(IMSharedPreference.getInstance().putLong("grp_jts_" + gid, jts));
            // Starts the 30-minute reuse window for this group.
            mQueryGJtsStamp.put(gid, System.currentTimeMillis());

            if (task != null) {
                task.setGrpJts(jts);
                AsyncExecutor.getInstance().post(task);
                return;
            }
        }

        // Reached when no pull was posted: the group query is reported as failed with result 1 and
        // no messages.
        mIMMgr.notifyQueryGrpMessageRes(1, gid, null);
    }

    /**
     * After clearing, the next group pull for any gid queries the jts again; the values stored in
     * preferences stay.
     */
    public void release() {
        mQueryGJtsStamp.clear();
    }

    /**
     * A null input becomes an empty list. Larger stamps come first, e.g. stamps 5 and 9 sort as 9,
     * 5.
     */
    private ArrayList<IMMessage> messageSort(ArrayList<IMMessage> msgInfos) {
        // 消息集合时间倒序
        if (msgInfos == null) {
            msgInfos = new ArrayList<IMMessage>();
        }
        Collections.sort(msgInfos, new Comparator<IMMessage>() {
                    @Override
                    public int compare(IMMessage e1, IMMessage e2) {
                        if (e1.stamp <= e2.stamp) {
                            return 1;
                        }
                        return -1;
                    }
                }
        );
        return msgInfos;
    }

    /**
     * Only a full page (size at least HISTORY_LIMIT) triggers clearing; a smaller page leaves
     * local messages untouched.
     */
    private void clearOldMsg(boolean isGroup, ArrayList<MsgInfo> msgs) {
        if (msgs != null && msgs.size() >= HISTORY_LIMIT) {
            MsgInfo oldest = null;
            for (int i = 0; i < msgs.size(); i++) {
                MsgInfo tmp = msgs.get(i);
                // Strict comparison keeps the first of equal stamps. Example: sstamp values 30,
                // 10, 10 pick the message at index 1.
                if (oldest == null
                        || oldest.sstamp > tmp.sstamp) {
                    oldest = tmp;
                }
            }

            if (oldest != null) {
                IMLog.log("HistoryMsgHelper.clearOldMsg, oldest=" + oldest.toString());
                Runnable task;
                // The oldest message in the page is handed to the group or single-chat
                // clear-by-time task, which runs on ProtoWorker.
                if (isGroup) {
                    task = new DBClearGrpMsgsByTimeTask(oldest);
                } else {
                    task = new DBClearMsgsByTimeTask(oldest);
                }
                ProtoWorker.getInstance().post(task);
            }
        }
    }
}
