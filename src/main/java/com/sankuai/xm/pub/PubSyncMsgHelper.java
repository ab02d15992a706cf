/*
 * Handles offline public-account messages: pullSyncMsg schedules a SyncPubMsgTask on the
 * AsyncExecutor, and onSyncMsg processes a list of offline messages. onSyncMsg drops messages
 * whose msgUuid is already stored and acknowledges those by msgId. It gives each remaining message
 * local file paths by message type. It then posts a batch database insert, per-conversation chat
 * list updates, a listener notification and a receive callback, in that order, to the single
 * PubWorker thread. updateChatList reduces the messages to the newest one per pubUid and peerUid
 * pair before writing the chat list.
 */
package com.sankuai.xm.pub;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBBatchAddMsgTask;
import com.sankuai.xm.pub.db.task.DBUpdateChatlistByOffLineMsgTask;
import com.sankuai.xm.pub.http.task.SyncPubMsgTask;
import com.sankuai.xm.pub.task.CBOnRecvMessageTask;
import com.sankuai.xm.pub.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PubSyncMsgHelper {
    /**
     * Manager used by the posted tasks; it supplies the folders, the SDK listener, the acks and
     * the auto-download switch.
     */
    private PubMgr mPubMgr = null;

    public PubSyncMsgHelper(PubMgr ppm) {
        mPubMgr = ppm;
    }
    //向服务器拉取离线消息
    public void pullSyncMsg(long sstamp) {
        // The request uses the logged-in app id and cookie as read at call time; the fixed values
        // 1, 0, 0 and 200 are passed to SyncPubMsgTask unchanged.
        short appid = LoginMyInfo.getInstance().getAppId();
        short devType = 1;
        String cookie = LoginMyInfo.getInstance().getCookie();
        SyncPubMsgTask syncPubMsgTask = new SyncPubMsgTask(mPubMgr, sstamp, appid, devType,
                0, 0, 200,cookie);
        // The request runs 1500 ms later on the AsyncExecutor rather than on the PubWorker thread.
        AsyncExecutor.getInstance().postDelay(syncPubMsgTask, 1500);
    }

    //从服务器获取到离线消息的后续处理工作
    public void onSyncMsg(ArrayList<PubMsgInfo> msgList) {
        final ArrayList<PubMsgInfo> msgLists = new ArrayList<>();
        ArrayList<Long> dupMsgs = new ArrayList<>();
        for (PubMsgInfo e : msgList) {
            // The duplicate check is a synchronous database lookup by msgUuid on the calling
            // thread, one per message; a stored message is recorded in dupMsgs by its msgId and is
            // not processed again.
            PubMsgInfo exist = DBService.getInstance().getMsgTable().getMsg(e.msgUuid);
            if (exist == null) {
                msgLists.add(e);
            } else {
                dupMsgs.add(e.msgId);
            }
        }
        if(!dupMsgs.isEmpty()){ //ACK的重复数据
            // Only duplicates are acknowledged here; the new messages instead carry
            // setIsSyncMsgAck(true) on their batch insert task below.
            mPubMgr.ackSyncPubMsgs(dupMsgs,false);
        }
        // set local file paths
        Iterator<PubMsgInfo> itor = msgLists.iterator();
        while (itor.hasNext()) {
            PubMsgInfo info = itor.next();
            // Every new message gets the same fileStatus and flag values before its type-specific
            // paths are set; case 8 assigns the same fileStatus again.
            info.fileStatus = 11;
            info.flag = 4095;
            // fileNameOf keeps only the last path segment, so a msgUuid "x/y" gives "y", and a
            // voice message (type 2) gets content <vm folder>y.amr.
            String uuidName = fileNameOf(info.msgUuid);
            String info_msguuid = uuidName;
            switch (info.msgtype) {
                case 2:
                    info_msguuid += ".amr";
                    info.content = mPubMgr.getVmFolder() + info_msguuid;
                    break;
                case 4:
                    // Images get the original path with an extension derived from reserve32_1,
                    // plus thumbnail and normal paths built from the same name, e.g. <img
                    // folder>y_thumbnail.jpg.
                    info_msguuid += "." + ImageUtils.imageTypeInt2String(info.reserve32_1);
                    info.content = mPubMgr.getImgFolder() +  info_msguuid;
                    info.reserve_string1 = mPubMgr.getImgFolder() + uuidName
                            + "_thumbnail.jpg";
                    info.reserve_string2 = mPubMgr.getImgFolder() + uuidName
                            + "_normal.jpg";
                    break;
                case 8:
                    info.fileStatus = 11;
                    info.content = mPubMgr.getFileFolder() + Long.toString(info.sstamp)
                            + "-" + fileNameOf(info.content_reserve1);
                    break;
                default:
                    break;
            }
        }
        // add to database
        if (!msgLists.isEmpty()) {
            // The insert is queued on PubWorker before the chat list and callback tasks, so on
            // that single thread it runs first.
            DBBatchAddMsgTask dbTask = new DBBatchAddMsgTask(msgLists, mPubMgr,true);
            dbTask.setIsSyncMsgAck(true);
            PubWorker.getInstance().post(dbTask);
        }
        // This is called even when msgLists is empty; updateChatList then returns at once.
        updateChatList(msgLists);
        // notify UI recv msg
        ArrayList<PubMessage> msgs = new ArrayList<PubMessage>();
        for (PubMsgInfo msgInfo : msgLists) {
            PubMessage msg = PubMsgHelper.msgInfo2IMMessage(msgInfo);
            msgs.add(msg);
        }
        // The receive callback is posted even when every message was a duplicate, and then it
        // carries an empty list.
        CBOnRecvMessageTask cbTask = new CBOnRecvMessageTask(mPubMgr, msgs);
        PubWorker.getInstance().post(cbTask);
        // download is called as soon as the tasks are queued, before they have necessarily run.
        if (mPubMgr.getAutoDownload()) { // 自动下载
            mPubMgr.download(msgLists);
        }
    }
    /**
     * Returns the last path segment of name via File.getName, or null for null input.
     */
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    public void updateChatList(ArrayList<PubMsgInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Two-level map pubUid -> peerUid -> SyncMsg, holding one entry per conversation.
        HashMap<Long, HashMap<Long, PubSyncMsgHelper.SyncMsg>> msgMaps =
                new HashMap<Long, HashMap<Long, PubSyncMsgHelper.SyncMsg>>();
        for (PubMsgInfo e : list) {
            Long pubUid = e.pubUid;
            Long peer = e.peerUid;
            if (msgMaps.containsKey(pubUid)) {
                HashMap<Long, PubSyncMsgHelper.SyncMsg> tmp = msgMaps.get(pubUid);
                if (tmp.containsKey(peer)) {
                    PubSyncMsgHelper.SyncMsg old = tmp.get(peer);
                    // The entry keeps the message with the larger sstamp, and on a tie the first
                    // one seen stays; for pair (1, 2), messages with sstamp 100 and then 150 leave
                    // the 150 message.
                    if (old.info.sstamp < e.sstamp) {
                        old.info = null;
                        old.info = e;
                    }
                    // unread is set to 0 on every path, so chat list rows are written with zero
                    // unread.
                    old.unread = 0;
                    continue;
                }
            }
            PubSyncMsgHelper.SyncMsg tmp = new PubSyncMsgHelper.SyncMsg();
            tmp.pubUid = e.pubUid;
            tmp.peerUid = e.peerUid;
            tmp.info = e;
            tmp.unread = 0;
            HashMap<Long, PubSyncMsgHelper.SyncMsg> tmp1 = msgMaps.get(pubUid);
            if (tmp1 == null) {
                tmp1 = new HashMap<Long, PubSyncMsgHelper.SyncMsg>();
                msgMaps.put(pubUid, tmp1);
            }
            tmp1.put(peer, tmp);
        }

        HashMap<Long, Set<Long>> chatlistKeys = new HashMap<Long, Set<Long>>();
        for (Map.Entry<Long, HashMap<Long, PubSyncMsgHelper.SyncMsg>> e : msgMaps.entrySet()) {
            HashMap<Long, PubSyncMsgHelper.SyncMsg> tmp = e.getValue();
            // keySet is a live view of the inner map, which is not changed after this point, so it
            // serves as the set of peers for each pubUid passed to getChatLists.
            chatlistKeys.put(e.getKey(), tmp.keySet());
            for (Map.Entry<Long, PubSyncMsgHelper.SyncMsg> e1 : tmp.entrySet()) {
                PubSyncMsgHelper.SyncMsg olm = e1.getValue();
                // One database update task per conversation, carrying its newest message.
                DBUpdateChatlistByOffLineMsgTask task = new DBUpdateChatlistByOffLineMsgTask(olm.info, olm.unread);
                PubWorker.getInstance().post(task);
            }
        }
        final HashMap<Long, Set<Long>> pubList = chatlistKeys;
        // Posted after all update tasks on the same worker thread, so getChatLists runs after
        // those tasks.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mPubMgr.getSDK().getListener().onChatListChange(mPubMgr.getChatLists(pubList));
            }
        };
        PubWorker.getInstance().post(task);
    }

    /**
     * Per-conversation record used only inside updateChatList.
     */
    class SyncMsg {
        public long pubUid = 0;
        public long peerUid = 0;
        public int unread = 0;
        public PubMsgInfo info = null;
    }
}
