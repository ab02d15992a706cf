/*
 * Decodes incoming login-channel packets and routes their contents to LoginMgr. onProto picks a
 * decoder by URI, and each private handler unmarshals its protocol object and passes the fields to
 * the matching LoginMgr callback. Detect probes are answered directly on the login link. A logout
 * response clears uid and password in LoginMyInfo before the link is closed. Any exception raised
 * while decoding or forwarding is logged and swallowed in onProto, so later packets are still
 * handled.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.login.proto.PDetectClient;
import com.sankuai.xm.login.proto.PDetectClientAck;
import com.sankuai.xm.login.proto.PKickoff;
import com.sankuai.xm.login.proto.PLoginByPassportRes;
import com.sankuai.xm.login.proto.PLoginByUidRes;
import com.sankuai.xm.login.proto.PLogoutRes;
import com.sankuai.xm.login.proto.PPing;
import com.sankuai.xm.login.proto.PQrySrvTimestampRes;
import com.sankuai.xm.base.proto.protosingal.PCorpBindFinish;
import com.sankuai.xm.base.proto.protosingal.PCorpUnbindFinish;
import com.sankuai.xm.proto.login.PExchangeRes;
import com.sankuai.xm.protobase.ProtoLog;

public class LoginProtoHandler {
    private LoginMgr mLoginMgr = null;

    public LoginProtoHandler(LoginMgr sdk) {
        mLoginMgr = sdk;
    }

    /**
     * URIs without a case here, including the transparent-transport values in LoginUris, fall to
     * default and are logged as unknown and dropped.
     */
    public void onProto(long stamp, int uri, byte[] buf) {
        try {
            switch (uri) {
                case LoginUris.URI_LOGIN_BY_UID_RES: {
                    onLoginByUidRes(buf);
                    break;
                }
                case LoginUris.URI_LOGIN_BY_PASSPORT_RES: {
                    onLoginByPassportRes(buf);
                    break;
                }
                case LoginUris.URI_KICK: {
                    onKick(buf);
                    break;
                }
                case LoginUris.URI_PING: {
                    onPing(buf);
                    break;
                }
                case LoginUris.URI_DETECT: {
                    onDetect(buf);
                    break;
                }
                case LoginUris.URI_LOGIN_QRYSRVTIMESTAMPRES: {
                    onQrySrvTimestampRes(buf);
                    break;
                }
                case LoginUris.URI_PEXCHANGRES:
                {
                    onExchangeRes(buf);
                    break;
                }
                case LoginUris.URI_LOGOUTRES:
                {
                    onLogoutRes(buf);
                    break;
                }
                case LoginUris.URI_CORP_BIND: {
                    onBindCorp(buf);
                    break;
                }
                case LoginUris.URI_CORP_UNBIND: {
                    onUnBindCorp(buf);
                    break;
                }
                default: {
                    ProtoLog.error("LoginProtoHandler.onProto, unknown uri="+uri);
                    break;
                }
            }
        }
        catch (Exception e) {
            // This catch covers both malformed buffers and failures inside LoginMgr callbacks; in
            // either case the packet is dropped after logging.
            ProtoLog.error("LoginProtoHandler.onProto, e="+e.getMessage());
            e.printStackTrace();
        }
    }

    private void onLoginByUidRes(byte[] buf) {
        PLoginByUidRes res = new PLoginByUidRes();
        res.unmarshall(buf);
        // Uid and passport login responses end in the same LoginMgr.onLoginRes call, with null
        // passed as its third argument, so both login kinds share one result path.
        mLoginMgr.onLoginRes(res.resCode, res.uid, null, res.cookie, res.lastDeviceData);
    }

    private void onLoginByPassportRes(byte[] buf) {
        PLoginByPassportRes res = new PLoginByPassportRes();
        res.unmarshall(buf);
        mLoginMgr.onLoginRes(res.resCode, res.uid, null, res.cookie, res.lastDeviceData);
    }

    private void onKick(byte[] buf) {
        PKickoff kick = new PKickoff();
        kick.unmarshall(buf);
        mLoginMgr.onKick(kick.uid, kick.reason);
    }

    private void onPing(byte[] buf) {
        PPing ping = new PPing();
        ping.unmarshall(buf);
        ProtoLog.log("LoginProtoHandler.onPing, uid=" + ping.uid);
        // The local wall-clock time of receipt, not a time carried in the packet, is handed to
        // LoginMgr.
        mLoginMgr.onPing(ping.uid, System.currentTimeMillis());
    }

    private void onDetect(byte[] buf) {
        PDetectClient req = new PDetectClient();
        req.unmarshall(buf);

        // The ack carries this client's uid from LoginMyInfo and echoes the probe's stamp
        // unchanged.
        PDetectClientAck res = new PDetectClientAck();
        res.uid = LoginMyInfo.getInstance().getUid();
        res.stamp = req.stamp;
        LoginLink link = mLoginMgr.getLoginLink();
        // With no login link the probe goes unanswered rather than failing.
        if (link != null) {
            link.send(res.marshall());
        }
    }

    private void onQrySrvTimestampRes(byte[] buf) {
        PQrySrvTimestampRes res = new PQrySrvTimestampRes();
        res.unmarshall(buf);
        mLoginMgr.onQrySrvTimestampRes(res.lstamp, res.sstamp);
    }

    private void onExchangeRes(byte[] buf) {
        PExchangeRes res = new PExchangeRes();
        res.unmarshall(buf);
        mLoginMgr.onExchangeRes(res.rescode, res.isencryed);
    }

    private void onLogoutRes(byte[] buf) {
        PLogoutRes res = new PLogoutRes();
        res.unmarshall(buf);

        ProtoLog.log("onLogoutRes,res uid= " + res.uid);
        // Uid and password are cleared before the link is closed and before LoginMgr is told of
        // the logoff with true as its argument.
        LoginMyInfo.getInstance().setUid(0);
        LoginMyInfo.getInstance().setPassword(null);
        mLoginMgr.getLoginLink().close();
        mLoginMgr.onLogoff(true);
    }

    private void onBindCorp(byte[] buf) {
        PCorpBindFinish res = new PCorpBindFinish();
        // Corp bind and unbind packets are read with parse and getter methods, not unmarshall and
        // public fields as the other messages are.
        res.parse(buf);
        mLoginMgr.onBindCorp(res.getUid(), res.getCid(), res.getCname());
    }

    private void onUnBindCorp(byte[] buf) {
        PCorpUnbindFinish res = new PCorpUnbindFinish();
        res.parse(buf);
        mLoginMgr.onUnbindCorp(res.getUid(), res.getCid(), res.getCname());
    }
}
