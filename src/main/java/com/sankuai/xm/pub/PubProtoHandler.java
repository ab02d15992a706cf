/*
 * Decodes inbound pub protocol packets and hands their contents to the PubMgr given at
 * construction. onProto picks a private handler by uri. Each handler unmarshalls the bytes into
 * the matching proto object. It then either converts the object to a PubMsgInfo through
 * PubMsgHelper, using the current user's uid, and passes it to onRcvMsg, or forwards selected
 * fields straight to a PubMgr callback. The class keeps no state besides the PubMgr reference.
 */
package com.sankuai.xm.pub;

import com.sankuai.xm.proto.pub.PPubBoardcastMsgReq;
import com.sankuai.xm.proto.pub.PPubBroadcastNotify;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgKFRes;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.PPubSendMsgRes;
import com.sankuai.xm.proto.pub.PPubSendTTReq;
import com.sankuai.xm.proto.pub.PPubSendTTRes;
import com.sankuai.xm.proto.pub.PPubSyncRead;
import com.sankuai.xm.pub.data.PubMsgInfo;

public class PubProtoHandler
{
    private PubMgr mPubMgr;

    public PubProtoHandler(PubMgr mgr)
    {
        mPubMgr = mgr;
    }

    /**
     * Routing is by exact uri value; any uri not listed falls to the default branch, and its
     * buffer is dropped without being decoded or logged.
     */
    public void onProto(int uri, byte[] buf)
    {
        switch (uri)
        {
        case 26869761:
            onSend(buf);
            break;
        case 26869762:
            onSendMsgRes(buf);
            break;
        case 26869769:
            onSendTTReq(buf);
            break;
        case 26869770:
            onSendTTRes(buf);
            break;
        case 26869773:
            onBCSend(buf);
            break;
        case 26869775:
            onBCNotifySend(buf);
            break;
        case 26869777:
            onKFSend(buf);
            break;
        case 26869778:
            onSendMsgKFRes(buf);
            break;
        case 26869803:
            onPubSyncRead(buf);
            break;

        default:
            break;
        }
    }

    /**
     * KF requests take the same onRcvMsg path as ordinary sends; only the conversion helper
     * differs, and it is given the request's appid rather than a target app id.
     */
    private void onKFSend(byte[] buf)
    {
        PPubSendMsgKFReq req = new PPubSendMsgKFReq();

        req.unmarshall(buf);

        PubMsgInfo msgInfo = PubMsgHelper.protoKFMsgInfo(req, req.getAppid(), mPubMgr.getMyUid());

        mPubMgr.onRcvMsg(msgInfo);

    }

    private void onSend(byte[] buf)
    {
        PPubSendMsgReq req = new PPubSendMsgReq();

        req.unmarshall(buf);

        // 获取消息对象，构建客户端消息对象。
        PubMsgInfo msgInfo = PubMsgHelper.protoMsgInfo(req, req.getToAppId(), mPubMgr.getMyUid());

        // Of the three receive paths that build a PubMsgInfo, only this one logs the converted
        // message before passing it on.
        PubLog.log("onS2USend msg : " + msgInfo.toString());
        mPubMgr.onRcvMsg(msgInfo);

    }

    private void onBCSend(byte[] buf)
    {
        PPubBoardcastMsgReq req = new PPubBoardcastMsgReq();

        req.unmarshall(buf);

        PubMsgInfo msgInfo = PubMsgHelper.protoBC2MsgInfo(
                req,
                req.getAppid(),
                mPubMgr.getMyUid());

        mPubMgr.onRcvMsg(msgInfo);
    }

    /**
     * The notify is not turned into a PubMsgInfo; only the target app id, message id and sender
     * uid reach PubMgr.
     */
    private void onBCNotifySend(byte[] buf)
    {
        PPubBroadcastNotify req = new PPubBroadcastNotify();
        req.unmarshall(buf);

        mPubMgr.onRecvBCNotify(req.getToAppId(), req.getMsgId(), req.getFromUid());
    }

    /**
     * The response's uuid, msgId, cts, rescode and device type are forwarded unchanged; the KF
     * variant below does the same through its own PubMgr callback.
     */
    private void onSendMsgRes(byte[] buf)
    {
        PPubSendMsgRes res = new PPubSendMsgRes();
        res.unmarshall(buf);

        mPubMgr.onSendMsgRes(res.getMsgUuid(), res.getMsgId(), res.getCts(), res.getRescode(), res.getDeviceType());
    }

    private void onSendMsgKFRes(byte[] buf)
    {
        PPubSendMsgKFRes res = new PPubSendMsgKFRes();
        res.unmarshall(buf);

        mPubMgr.onSendMsgKFRes(res.getMsgUuid(), res.getMsgId(), res.getCts(), res.getRescode(), res.getDeviceType());
    }

    /**
     * An incoming TT request skips PubMsgHelper; all its fields, including the raw message, go
     * straight to PubMgr.onSendTTReq.
     */
    private void onSendTTReq(byte[] buf)
    {
        PPubSendTTReq req = new PPubSendTTReq();
        req.unmarshall(buf);
        mPubMgr.onSendTTReq(req.getMsgId(), req.getFromUid(), req.getToUid(),
                            req.getCts(), req.getAppid(), req.getToAppId(),
                            req.getMsgUuid(), req.getMessage());
    }

    private void onSendTTRes(byte[] buf)
    {
        PPubSendTTRes res = new PPubSendTTRes();
        res.unmarshall(buf);

        mPubMgr.onSendTTRes(res.getRescode(), res.getMsgId(), res.getMsgUuid(), res.getCts());
    }

    private void onPubSyncRead(byte[] buf)
    {
        PPubSyncRead req = new PPubSyncRead();
        req.unmarshall(buf);

        // The decoded proto is passed whole rather than field by field, and the flag is always
        // false on this path.
        mPubMgr.onPPubSyncRead(req, false);
    }
}
