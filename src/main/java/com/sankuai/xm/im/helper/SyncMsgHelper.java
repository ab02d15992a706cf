/*
 * Pulls missed one-on-one and group messages from the server and merges each fetched batch into
 * local state. pullSync schedules one HTTP task per kind on AsyncExecutor, each held back 3000 ms.
 * onSyncMsg and onSyncGrpMsg take a fetched batch and keep only messages of their category that
 * are not yet stored. They fill in local media paths, then post to ProtoWorker, in this order, a
 * batch insert, one chat-list update per conversation plus a listener notification, and a receive
 * callback. They then start downloads when auto-download is on. The shared IMMgr supplies the
 * folders, the own uid, the auto-download switch and the listener.
 */
package com.sankuai.xm.im.helper;

import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBBatchAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBBatchAddMsgTask;
import com.sankuai.xm.im.db.task.DBUpdateChatlistByOffLineMsgTask;
import com.sankuai.xm.im.http.task.SyncGrpMsgTask;
import com.sankuai.xm.im.http.task.SyncMsgTask;
import com.sankuai.xm.im.task.CBOnRecvMessageTask;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyncMsgHelper {
    /**
     * Passed to the sync and callback tasks built here, and read for folders, own uid,
     * auto-download and the listener.
     */
    private IMMgr mIMMgr = null;

    public SyncMsgHelper(IMMgr immgr) {
        mIMMgr = immgr;
    }

    /**
     * Per-conversation accumulator in updateChatList: info ends up holding the newest message seen
     * for one chat-list key, and unread is left at 0 in every branch.
     */
    class SyncMsg {
        public long uid = 0;
        public short toAppid = 0;
        public int unread = 0;
        public MsgInfo info = null;
    }

    /**
     * Group counterpart of SyncMsg, filled by updateGrpChatList under keys built from the group
     * id.
     */
    class SyncGrpMsg {
        public long gid = 0;
        public int unread = 0;
        public MsgInfo info = null;
    }

    /**
     * Both kinds start from the same stamp and are queued independently, so neither waits for the
     * other to finish.
     */
    public void pullSync(long sstamp) {
        syncMsg(sstamp);
        syncGrpMsg(sstamp);
    }

    //从网络去同步消息
    public void syncMsg(long sstamp) {
        short appid = LoginMyInfo.getInstance().getAppId();
        short dtype = 1;
        String token = LoginMyInfo.getInstance().getCookie();
        // appid and token are read from LoginMyInfo at call time, not when the delayed task runs;
        // dtype is fixed at 1.
        SyncMsgTask task = new SyncMsgTask(mIMMgr, sstamp, appid, dtype, 0, 0, 200, token);
        // The task is only queued, so this returns at once and the fetch starts on the executor
        // after 3000 ms.
        AsyncExecutor.getInstance().postDelay(task, 3000);
    }

    public void syncGrpMsg(long sstamp) {
        short appid = LoginMyInfo.getInstance().getAppId();
        short dtype = 1;
        String token = LoginMyInfo.getInstance().getCookie();
        // Same request shape as syncMsg; only the task class differs, aiming it at group messages.
        SyncGrpMsgTask task = new SyncGrpMsgTask(mIMMgr, sstamp, appid, dtype, 0, 0, 200, token);
        AsyncExecutor.getInstance().postDelay(task, 3000);
    }

    //服务器正常同步非群消息。直接把消息入库
    public void onSyncMsg(ArrayList<MsgInfo> msgList) {
        // Dedupe against the database: only category 1 entries whose msgUuid has no stored row go
        // forward, so a re-delivered batch adds nothing. The kept MsgInfo objects are the caller's
        // own and are changed in place below.
        final ArrayList<MsgInfo> msgLists = new ArrayList<MsgInfo>();
        for (MsgInfo e : msgList) {
            if (e.category == 1 && DBService.getInstance().getMsgTable().getMsg(e.msgUuid) == null) {
                msgLists.add(e);
            }
        }

        // Every kept message gets fileStatus 11 and flag -1, then local paths built from msgUuid
        // by msgtype; for example, type 4 with msgUuid u yields imgFolder + u.jpg, u_thumbnail.jpg
        // and u_normal.jpg.
        for(MsgInfo info: msgLists) {
            info.fileStatus = 11;
            info.flag = -1;
            switch (info.msgtype) {
                case 4:                            //图片
                    info.content = mIMMgr.getImgFolder() + info.msgUuid + ".jpg";
                    info.reserve_string1 = mIMMgr.getImgFolder() + info.msgUuid + "_thumbnail.jpg";
                    info.reserve_string2 = mIMMgr.getImgFolder() + info.msgUuid + "_normal.jpg";
                    break;
                case 2:                           //def_msg_type_sound   语音
                    info.content = mIMMgr.getVmFolder() + info.msgUuid + ".amr";
                    break;
                case 8:                            //文件
                    info.fileStatus = 11;
                    // Example: sstamp 123 and content_reserve1 "docs/a.pdf" give fileFolder +
                    // "123-a.pdf". A null content_reserve1 makes fileNameOf return null, which
                    // concatenation renders as the text null.
                    info.content = mIMMgr.getFileFolder() + Long.toString(info.sstamp) + "-" + fileNameOf(info.content_reserve1);
                    break;
                case 3:
                    // This type leaves content unchanged and instead sets an .mp4 and a .jpg path
                    // in the video folder.
                    info.content_reserve2 = mIMMgr.getVideoFoldr() + info.msgUuid + ".mp4";
                    info.content_reserve3 = mIMMgr.getVideoFoldr() + info.msgUuid + ".jpg";
                    break;
                default:
                    break;
            }
        }
        // The insert is skipped for an empty list, but the callback below is still posted, then
        // carrying an empty message list.
        if (!msgLists.isEmpty()) {
            DBBatchAddMsgTask task = new DBBatchAddMsgTask(msgLists, null, false);
            ProtoWorker.getInstance().post(task);
        }
        //这一步直接去更新chatlist并通知界面
        updateChatList(msgLists);

        //收取信息成功后回调接口
        final ArrayList<IMMessage> msgs = new ArrayList<IMMessage>();
        // Conversion runs after the paths are filled, so callback receivers see the local paths.
        for (MsgInfo msgInfo : msgLists) {
            IMMessage msg = IMMsgHelper.msgInfo2IMMessage(msgInfo);
            msgs.add(msg);
        }
        // Posted after the insert and chat-list tasks on the same ProtoWorker.
        CBOnRecvMessageTask cbTask = new CBOnRecvMessageTask(mIMMgr, msgs);
        ProtoWorker.getInstance().post(cbTask);

        // Only the filtered list is downloaded, so messages already stored are not fetched again.
        if (mIMMgr.getAutoDownload()) {
            mIMMgr.download(msgLists);
        }
    }

    /**
     * Group counterpart of onSyncMsg with the same steps: it keeps category 2 entries absent from
     * the group message table and hands them to updateGrpChatList.
     */
    public void onSyncGrpMsg(ArrayList<MsgInfo> msgList) {
        final ArrayList<MsgInfo> grpMsgLists = new ArrayList<MsgInfo>();
        for (MsgInfo e : msgList) {
            if (e.category == 2 && DBService.getInstance().getGrpMsgTable().getGrpMsg(e.msgUuid) == null) {
                grpMsgLists.add(e);
            }
        }

        for(MsgInfo info: grpMsgLists) {
            info.fileStatus = 11;
            info.flag = -1;
            switch (info.msgtype) {
                case 4:                            //图片
                    info.content = mIMMgr.getImgFolder() + info.msgUuid + ".jpg";
                    info.reserve_string1 = mIMMgr.getImgFolder() + info.msgUuid + "_thumbnail.jpg";
                    info.reserve_string2 = mIMMgr.getImgFolder() + info.msgUuid + "_normal.jpg";
                    break;
                case 2:                           //def_msg_type_sound   语音
                    info.content = mIMMgr.getVmFolder() + info.msgUuid + ".amr";
                    break;
                case 8:                            //文件
                    info.fileStatus = 11;
                    info.content = mIMMgr.getFileFolder() + Long.toString(info.sstamp) + "-" + fileNameOf(info.content_reserve1);
                    break;
                case 3:
                    info.content_reserve2 = mIMMgr.getVideoFoldr() + info.msgUuid + ".mp4";
                    info.content_reserve3 = mIMMgr.getVideoFoldr() + info.msgUuid + ".jpg";
                    break;
                default:
                    break;
            }
        }
        if (!grpMsgLists.isEmpty()) {
            final DBBatchAddGrpMsgTask grpTask = new DBBatchAddGrpMsgTask(grpMsgLists, null, false);
            ProtoWorker.getInstance().post(grpTask);
        }
        //这一步直接去更新chatlist并通知界面
        updateGrpChatList(grpMsgLists);


        final ArrayList<IMMessage> msgs = new ArrayList<IMMessage>();
        for (MsgInfo msgInfo : grpMsgLists) {
            IMMessage msg = IMMsgHelper.msgInfo2IMMessage(msgInfo);
            msgs.add(msg);
        }
        CBOnRecvMessageTask cbTask = new CBOnRecvMessageTask(mIMMgr, msgs);
        ProtoWorker.getInstance().post(cbTask);
        if (mIMMgr.getAutoDownload()) {
            mIMMgr.download(grpMsgLists);
        }
    }

    /**
     * Returns the text after the last '/' or '\\'. For example, "a\\b/c.txt" gives "c.txt", a name
     * without separators comes back whole, a trailing separator gives an empty string, and null
     * passes through.
     */
    private static String fileNameOf(String name) {
        if (name == null) {
            return name;
        }
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return idx >= 0 ? name.substring(idx + 1) : name;
    }

    /**
     * Groups messages by conversation key and keeps the newest per key. It posts one
     * DBUpdateChatlistByOffLineMsgTask per key, then one notification covering all touched keys;
     * null or empty input posts nothing.
     */
    public void updateChatList(ArrayList<MsgInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        final HashMap<String, SyncMsg> msgMaps = new HashMap<String, SyncMsg>();
        for (MsgInfo e : list) {
            // The peer is the sender, or the receiver when the own uid sent the message, so both
            // directions of one chat map to one key.
            long uid = e.sender;
            if (mIMMgr.getMyUid() == e.sender) {
                uid = e.recver;
            }
            String key = IMMsgHelper.getChatlistKey(uid, e.category, e.peerAppid);
            if (msgMaps.containsKey(key)) {
                SyncMsg old = msgMaps.get(key);
                // Strict comparison: on equal sstamp the message seen first is kept.
                if (old.info.sstamp < e.sstamp) {
                    old.info = null;
                    old.info = e;
                }
                old.unread = 0;
            } else {
                SyncMsg tmp = new SyncMsg();
                tmp.uid = uid;
                tmp.toAppid = e.peerAppid;
                tmp.info = e;
                tmp.unread = 0;
                msgMaps.put(key, tmp);
            }
        }

        for (Map.Entry<String, SyncMsg> e : msgMaps.entrySet()) {
            SyncMsg olm = e.getValue();
            DBUpdateChatlistByOffLineMsgTask task = new DBUpdateChatlistByOffLineMsgTask(olm.info, olm.unread);
            ProtoWorker.getInstance().post(task);
        }
        // Posted after the per-key DB tasks; msgMaps is final so this anonymous Runnable can read
        // its key set when it runs.
        ProtoWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mIMMgr.getSDK().getListener().onChatListChange(mIMMgr.getChatLists(msgMaps.keySet()));
            }
        });
    }

    /**
     * Same merge as updateChatList, but keyed by slId as the group id, with no own-uid swap.
     */
    public void updateGrpChatList(ArrayList<MsgInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        final HashMap<String, SyncGrpMsg> msgMaps = new HashMap<String, SyncGrpMsg>();
        for (MsgInfo e : list) {
            long gid = e.slId;
            String key = IMMsgHelper.getChatlistKey(gid, e.category, e.peerAppid);
            if (msgMaps.containsKey(key)) {
                SyncGrpMsg old = msgMaps.get(key);
                if (old.info.sstamp < e.sstamp) {
                    old.info = null;
                    old.info = e;
                }
                old.unread = 0;
            } else {
                SyncGrpMsg tmp = new SyncGrpMsg();
                tmp.gid = gid;
                tmp.info = e;
                tmp.unread = 0;
                msgMaps.put(key, tmp);
            }
        }

        for (Map.Entry<String, SyncGrpMsg> e : msgMaps.entrySet()) {
            SyncGrpMsg olm = e.getValue();
            DBUpdateChatlistByOffLineMsgTask task = new DBUpdateChatlistByOffLineMsgTask(olm.info, olm.unread);
            ProtoWorker.getInstance().post(task);
        }
        // One notification for all group keys touched by this batch, posted after their DB tasks.
        ProtoWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mIMMgr.getSDK().getListener().onChatListChange(mIMMgr.getChatLists(msgMaps.keySet()));
            }
        });
    }
}
