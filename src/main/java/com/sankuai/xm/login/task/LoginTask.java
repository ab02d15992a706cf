/*
 * Runs one login attempt based on LoginMgr's status code: for status 3 or 4 it only logs, for 2 or
 * 6 it calls startLogin on the login link, and for any other status it closes the link and resets
 * the status to 0.
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.login.LoginMgr;
import com.sankuai.xm.protobase.ProtoLog;

/**
 * login task
 */
public class LoginTask extends BaseTask {
    /**
     * loginMgr对象
     */
    private LoginMgr mLoginMgr = null;

    /**
     * 用户uid
     */
    private long mUid = 0;

    /**
     * LoginTask
     *
     * @param sdk xm对象
     * @param uid 用户uid
     */
    public LoginTask(LoginMgr sdk, long uid) {
        super("LoginTask");
        mLoginMgr = sdk;
        mUid = uid;
    }

    @Override
    public void run() {
        super.run();

        int status = mLoginMgr.getStatus();
        ProtoLog.log("LoginTask.run, uid/status=" + mUid + "/" + status);
        // A successful start sets status 3, so a later LoginTask run after that success only logs
        // here and does not start again.
        if (status == 4 || status == 3) {
            ProtoLog.log("LoginTask.run, already loginging, status=" + status);
        } else if (status == 2 || status == 6) {
            boolean ok = mLoginMgr.getLoginLink().startLogin();
            if (ok) {
                //校验成功
                mLoginMgr.setStatus(3);
            } else {
                //校验失败
                ProtoLog.log("LoginTask.run, mLoginMgr.getLoginLink().startLogin() failed");
                // On failure the status becomes 5 and the login is stopped; 5 is not matched by
                // the branches above, so a later run takes the else branch, which closes the link
                // and resets the status to 0.
                mLoginMgr.setStatus(5);
                mLoginMgr.getLoginLink().stopLogin();
            }
        } else {
            //状态不是已链接 || 多点登录，那么连接就没有建立好
            ProtoLog.error( "LoginTask.run, status!=STATUS_CONNECTED, something is wrong, status=" + status);
            //直接关闭连接并重置状态
            mLoginMgr.getLoginLink().close();
            mLoginMgr.setStatus(0);
        }
    }
}
