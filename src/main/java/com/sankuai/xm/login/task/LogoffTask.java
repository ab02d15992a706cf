/*
 * Logs the user out over the login link. When the link is disconnected it only reports
 * onLogoff(false). Otherwise it sends a PLogout for the current uid, pauses briefly, clears the
 * stored uid and password, closes the link and reports onLogoff(true).
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.login.LoginMgr;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.proto.PLogout;
import com.sankuai.xm.protobase.ProtoLog;

/**
 * 登出
 */
public class LogoffTask extends BaseTask {
    private LoginMgr mLoginMgr = null;

    public LogoffTask(LoginMgr mgr) {
        super("LogoffTask");

        mLoginMgr = mgr;
    }

    @Override
    public void run() {
        super.run();

        ProtoLog.log("LogoffTask.run.");
        if (!mLoginMgr.getLoginLink().isConnected()) {
            ProtoLog.log("LoginSDK.logoff, not connected yet.");
            mLoginMgr.onLogoff(false);
        } else {
            PLogout req = new PLogout();
            req.uid = LoginMyInfo.getInstance().getUid();
            mLoginMgr.getLoginLink().send(req.marshall());
            // An interrupted sleep is only logged, and the logout continues.
            try {
                Thread.sleep(300);//让协议有时间发送，不然close可能立马把buffer中还没发送完的数据给直接丢弃了
            } catch (Exception e) {
                ProtoLog.log("LogoffTask.run, ex = " + e.toString());
            }
            // The uid is cleared only after req.uid was read, so the logout request still carries
            // the old uid.
            LoginMyInfo.getInstance().setUid(0L);
            LoginMyInfo.getInstance().setPassword(null);
            mLoginMgr.getLoginLink().close();
            mLoginMgr.onLogoff(true);
        }
    }
}
