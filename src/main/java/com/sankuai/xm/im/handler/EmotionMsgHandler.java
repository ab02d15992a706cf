/*
 * Sends and receives emotion messages for one IMMgr. sendMessage fills a missing peer app id and
 * routes to sendEmotion or sendGrpEmotion. Each applies the send-rate check, builds a MsgInfo
 * through createEmotionMsgInfo, hands it to sendEmotionDefault, then records the send time on the
 * manager. sendEmotionDefault is also used on resend; it queues a database write through
 * addMsg2DB, updates the chat list, marshals a PIMEmotionInfo and queues the send through sendMsg.
 * Incoming messages are deduplicated by UUID, acknowledged again if already stored, and otherwise
 * stored and announced.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMEmotionInfo;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.task.SendGrpIMMsgTask;
import com.sankuai.xm.im.task.SendImMsgTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.im.PIMEmotionInfo;
import com.sankuai.xm.protobase.ProtoWorker;

public class EmotionMsgHandler implements IMsgHandler {
    private IMMgr mIMMgr = null;

    public EmotionMsgHandler(IMMgr mgr) {
        mIMMgr = mgr;
    }

    @Override
    public int sendMessage(IMMessage imMessage) {
        // For one-to-one messages, a peerAppid of 0 becomes the logged-in app id and is written
        // back into imMessage. Group messages ignore peerAppid. The body must be an IMEmotionInfo
        // or the cast fails.
        if(!imMessage.isGroup){
            if (imMessage.peerAppid == 0) { // 默认消息不考虑跨appid，使用当前appid
                imMessage.peerAppid = LoginMyInfo.getInstance().getAppId();
            }
            return sendEmotion(imMessage.peerAppid, imMessage.chatId, imMessage.extension, (IMEmotionInfo)imMessage.body);
        }
        return sendGrpEmotion(imMessage.chatId, imMessage.extension, (IMEmotionInfo)imMessage.body);
    }

    /**
     * 表情消息重传
     * @param msg message to resend
     */
    @Override
    public int resendMessage(MsgInfo msg) {
        // Resend refreshes only sstamp and reuses the UUID. It bypasses both the rate check and
        // setLastSendTs, and always returns 0.
        msg.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        sendEmotionDefault(msg);
        return 0;
    }

    @Override
    public void onRecvMessage(MsgInfo msg) {
        // A UUID already in the one-to-one table means a redelivery: it is acknowledged again with
        // category 1 and not stored or announced twice.
        MsgInfo dbMsg = DBService.getInstance().getMsgTable().getMsg(msg.msgUuid);
        if (dbMsg != null) {
            mIMMgr.ackOneMsg(1, msg.msgId);
            IMLog.log("EmotionMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
            return;
        }
        msg.fileStatus = 14;
        msg.flag = -1;
        // Storage is queued on the ProtoWorker, while the chat list and listener notification are
        // updated immediately on the calling thread.
        DBAddMsgTask task = new DBAddMsgTask(this, msg);
        ProtoWorker.getInstance().post(task);
        mIMMgr.updateChatList(msg);
        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msg));
    }

    @Override
    public void onRecvGrpMessage(MsgInfo msg) {
        // Group variant: it checks the group table and acknowledges with category 2.
        MsgInfo dbMsg = DBService.getInstance().getGrpMsgTable().getGrpMsg(msg.msgUuid);
        if (dbMsg != null) {
            mIMMgr.ackOneMsg(2, msg.msgId);
            IMLog.log("EmotionMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
            return;
        }
        msg.fileStatus = 14;
        msg.flag = -1;
        DBAddGrpMsgTask task = new DBAddGrpMsgTask(this, msg);
        ProtoWorker.getInstance().post(task);
        mIMMgr.updateChatList(msg);
        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msg));
    }

    @Override
    public void onAckMessage(int category, long msgId) {
        mIMMgr.ackOneMsg(category, msgId);
    }

    /**
     * send default emotion message
     * @param toAppid peer appid
     * @param peerUid the peer to send default emotion message
     * @param extension extension string of the message
     * @param defaultEmotion emotion to send, contents: category,type,name
     * @return errorCode, 0 on success, 4 when sending too frequently
     */
    public int sendEmotion(short toAppid, long peerUid, String extension, IMEmotionInfo defaultEmotion) {
        int ret = 0;
        long now = System.currentTimeMillis();
        // If isSendFrequency(now) is true, 4 is returned and nothing is stored, sent or
        // timestamped. Otherwise the tasks are queued, 0 is returned and the same now is recorded
        // through setLastSendTs.
        if(!mIMMgr.isSendFrequency(now)) {
            MsgInfo msg = createEmotionMsgInfo(defaultEmotion);
            msg.recver = peerUid;
            msg.slId = peerUid;
            msg.peerAppid = toAppid;
            msg.category = 1;
            msg.extension = extension;
            sendEmotionDefault(msg);

            // The send time is recorded only on this accepted path, after both tasks are queued.
            mIMMgr.setLastSendTs(now);
        } else {
            ret = 4;
        }
        return ret;
    }

    /**
     * send default message
     * @param msg created MsgInfo object
     */
    private void sendEmotionDefault(MsgInfo msg) {
        msg.msgStatus = 3;
        msg.fileStatus = 4;
        msg.flag = -1;

        addMsg2DB(msg, true);
        mIMMgr.updateChatList(msg);

        // The payload is rebuilt from the stored slots: category from content_reserve1, type from
        // content_reserve2 and name from content, matching createEmotionMsgInfo. A resent MsgInfo
        // must carry them in the same slots.
        PIMEmotionInfo pInfo = new PIMEmotionInfo();
        pInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        pInfo.category = msg.content_reserve1;
        pInfo.type = msg.content_reserve2;
        pInfo.name = msg.content;
        byte[] message = pInfo.marshall();

        sendMsg(msg, message);
    }

    /**
     * send default emotion to a group
     * @param gid the group to send default emotion message
     * @param extension extension string of the message
     * @param emotionInfo emotion to send
     * @return errorCode, 0 on success, 4 when sending too frequently
     */
    public int sendGrpEmotion(long gid, String extension, IMEmotionInfo emotionInfo) {
        // Mirrors sendEmotion but leaves peerAppid unset and uses category 2, which routes both
        // the database write and the send to the group tasks.
        int ret = 0;
        long now = System.currentTimeMillis();
        if (!mIMMgr.isSendFrequency(now)) {
            MsgInfo msg = createEmotionMsgInfo(emotionInfo);
            msg.recver = gid;
            msg.slId = gid;
            msg.category = 2;
            msg.extension = extension;
            sendEmotionDefault(msg);

            mIMMgr.setLastSendTs(now);
        } else {
            ret = 4;
        }
        return ret;
    }

    /**
     * The sender uid comes from the manager's getMyUid rather than LoginMyInfo. msgtype is 11,
     * with a fresh UUID and sstamp and dir 0.
     */
    private MsgInfo createEmotionMsgInfo(IMEmotionInfo emotionInfo) {
        MsgInfo msg = new MsgInfo();
        msg.msgtype = 11;
        msg.sender = mIMMgr.getMyUid();
        msg.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        msg.fromName = LoginMyInfo.getInstance().getNick();
        msg.msgUuid = mIMMgr.getMsgUUID();
        msg.dir = 0;

        msg.content = emotionInfo.name;
        msg.content_reserve1 = emotionInfo.category;
        msg.content_reserve2 = emotionInfo.type;
        return msg;
    }

    /**
     * The packet header comes from IMMsgHelper.msgInfo2PacketInfo. Category 1 goes to
     * SendImMsgTask and any other value to SendGrpIMMsgTask.
     */
    private void sendMsg(MsgInfo msg, byte[] data) {
        IMSendPacketInfo iInfo = IMMsgHelper.msgInfo2PacketInfo(msg);
        if (msg.category == 1) {
            SendImMsgTask task = new SendImMsgTask(mIMMgr, iInfo, data);
            ProtoWorker.getInstance().post(task);
        } else {
            SendGrpIMMsgTask task = new SendGrpIMMsgTask(mIMMgr, iInfo, data);
            ProtoWorker.getInstance().post(task);
        }
    }

    /**
     * isNotify is forwarded unchanged. Category 1 selects the one-to-one task and any other value
     * the group task.
     */
    private void addMsg2DB(MsgInfo msg, boolean isNotify) {
        if (msg.category == 1) {
            DBAddMsgTask dbTask = new DBAddMsgTask(mIMMgr, msg, isNotify);
            ProtoWorker.getInstance().post(dbTask);
        } else {
            DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(mIMMgr, msg, isNotify);
            ProtoWorker.getInstance().post(dbTask);
        }
    }
}
