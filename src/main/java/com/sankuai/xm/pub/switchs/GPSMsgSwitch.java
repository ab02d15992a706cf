/*
 * Sends and receives location messages (msgtype 9) through a PubMgr. A send is throttled and
 * turned into a PubMsgInfo with coordinates scaled to integers. sendGPS(PubMsgInfo) then stores it
 * via DBAddMsgTask, updates the chat list, marshals a PPubGPSInfo and posts a SendPubMsgTask;
 * resends reuse the same method. Incoming locations are deduplicated by msgUuid before being
 * stored, listed and announced.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubGPSInfo;
import com.sankuai.xm.pub.PubGPSInfo;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddMsgTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;

public class GPSMsgSwitch implements MessageSwitch {
    private PubMgr mPubMgr = null;


    public GPSMsgSwitch(PubMgr mgr) {
        this.mPubMgr = mgr;
    }

    @Override
    public int sendMessage(PubMessage msg) {
        return sendGPS(msg);
    }

    @Override
    public int resendMessage(PubMsgInfo msgInfo) {
        // A resend refreshes sstamp and goes straight to sendGPS, bypassing the throttle and
        // setLastSendTs, and always returns 0.
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendGPS(msgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(PubMsgInfo msgInfo) {
        // 1.查询消息是否已存在
        PubMsgInfo msg = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
        // A repeated msgUuid is acked and logged, then dropped without a second store, chat update
        // or callback.
        if (msg != null) {
            // 2.如果消息已存在,则发送确认,不往下执行
            mPubMgr.ackOnePubMsgOrSync(msgInfo.msgId, msgInfo.sender, msgInfo.category);
            PubLog.log("GPSMsgSwitch.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }
        // 3.插入数据库
        msgInfo.fileStatus = 14;
        msgInfo.flag = 0xFFF;  // 设置mask，全映射
        DBAddMsgTask task = new DBAddMsgTask(this, msgInfo);
        PubWorker.getInstance().post(task);

        // 4.更新会话
        mPubMgr.updateChatList(msgInfo);

        // 5.通知收到消息回调
        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(msgInfo));
    }

    @Override
    public void onAckMessage(long msgId, long sender, int category) {
        // 1.更新消息状态
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }

    public int sendGPS(PubMessage msg) {
        // 1.检查频率
        long now = System.currentTimeMillis();
        // When isSendFrequency flags the rate for now, this returns 4 and nothing is built or
        // queued.
        if (mPubMgr.isSendFrequency(now)) {
            return 4;
        }

        // msg.body must be a PubGPSInfo, or the cast throws ClassCastException.
        PubMsgInfo msgInfo = createGPSMsgInfo((PubGPSInfo) msg.body);
        msgInfo.pubUid = msg.pubUid;
        msgInfo.peerUid = msg.peerUid;
        msgInfo.category = msg.category;
        msgInfo.extension = msg.extension;

        // 2.开始发送
        sendGPS(msgInfo);

        // The send time is recorded only for an accepted send, so throttled attempts do not extend
        // the window.
        mPubMgr.setLastSendTs(now);
        return 0;
    }

    private void sendGPS(PubMsgInfo msgInfo) {
        // Statuses are set before the row is saved, so the stored copy shows msgStatus 3 and
        // fileStatus 4 while the packet is queued.
        msgInfo.msgStatus = 3;
        msgInfo.fileStatus = 4;
        msgInfo.flag = 0xFFF;  // 设置mask，全映射

        // 1.先保存数据库
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, msgInfo, true);
        PubWorker.getInstance().post(task);

        // 2.更新会话
        mPubMgr.updateChatList(msgInfo);

        // 3.发送{longitude, latitude, name}
        PPubGPSInfo gps = new PPubGPSInfo();
        gps.setAppId(LoginMyInfo.getInstance().getAppId());
        // reserve32_1 and reserve32_2 already hold the scaled integers, so the packet carries
        // values such as 116397128 rather than degrees.
        gps.longitude = msgInfo.reserve32_1;
        gps.latitude = msgInfo.reserve32_2;
        gps.name = msgInfo.content_reserve1;
        byte[] msg = gps.marshall();
        sendMsg(msgInfo, msg);
    }

    private void sendMsg(PubMsgInfo msgInfo, byte[] msg) {
        // 1.构造发送包
        PubSendPacketInfo packetInfo = PubMsgHelper.pubMsgInfo2PacketInfo(msgInfo);
        // 2.发送
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, packetInfo, msg);
        PubWorker.getInstance().post(task);
    }

    private PubMsgInfo createGPSMsgInfo(PubGPSInfo gpsInfo) {
        PubMsgInfo msgInfo = new PubMsgInfo();
        msgInfo.msgtype = 9;
        msgInfo.sender = mPubMgr.getMyUid();
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mPubMgr.getMsgUUID();
        msgInfo.dir = 0;
        // Scaling by 1E6 keeps six decimals, and the int cast truncates toward zero. For example,
        // 116.3971289 becomes 116397128 and -33.8688197 becomes -33868819. Values up to about
        // ±2147 fit in an int, well beyond ±180.
        msgInfo.reserve32_1 = (int) (gpsInfo.longitude * 1E06); // 经纬度乘以1E6后按整数保存
        msgInfo.reserve32_2 = (int) (gpsInfo.latitude * 1E06);
        msgInfo.content = "";
        msgInfo.content_reserve1 = gpsInfo.name;
        return msgInfo;
    }

}
