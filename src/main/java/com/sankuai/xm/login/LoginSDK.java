/*
 * Public entry point of the login SDK. Each constructor sets up logging, shared preferences and
 * the log-report cache, records app and device details in the LoginMyInfo singleton, and creates
 * the LoginMgr to which nearly every other method delegates. The login methods write credentials
 * into LoginMyInfo before asking LoginMgr to log in. Most methods are synchronized on this object;
 * setCorpID, setAppToken, sendFastPing, testLogin and notifyAppForeground are not.
 */
package com.sankuai.xm.login;

import android.content.Context;

import com.sankuai.xm.base.util.MLog;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.login.logrep.LogReportService;
import com.sankuai.xm.login.util.FileUtils;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.base.util.PhoneHelper;

import java.util.HashSet;

/**
 * 登录SDK API
 */
public class LoginSDK {
    /** 登录状态指示 */
    ///<code>STATUS_INIT</code> 初始化
    public static final int STATUS_INIT = 0;
    ///<code>STATUS_CONNECTING</code> 链路连接中
    public static final int STATUS_CONNECTING = 1;
    /// <code>STATUS_CONNECTED</code> 链路已连接
    public static final int STATUS_CONNECTED = 2;
    /// <code>STATUS_LOGINING</code> 鉴权中
    public static final int STATUS_LOGINING = 3;
    /// <code>STATUS_LOGINED</code> 登录成功
    public static final int STATUS_LOGINED = 4;
    /// <code>STATUS_BROKEN</code> 链路断开
    public static final int STATUS_BROKEN = 5;
    /// <code>STATUS_LOGIN_FAILED</code> 登录失败
    public static final int STATUS_LOGIN_FAILED = 6;
    /// <code>STATUS_KICKOFF</code> 被踢下线
    public static final int STATUS_KICKOFF = 7;
    /// <code>STATUS_LOGOFF</code> 主动退出
    public static final int STATUS_LOGOFF = 8;

    //<code>mContext</code>上下文
    private Context mContext = null;
    //<code>mLoginMgr</code>登录管理类
    private LoginMgr mLoginMgr = null;

    public interface ILoginListener {
        void onConnecting();
        void onConnected();
        void onDisconnected();
        void onLoginRes(int res, long uid, int sid, String cookie, String lastDeviceData);
        void onKickoff(long uid, int reason);
        void onLogoff(boolean force);
        void onSStampDelta(long delta);
        void onProto(int uri, byte[] data);
        void onBoundCorp(long uid, int cid, String cname);
        void onUnboundCorp(long uid, int cid, String cname);
        void onCidChange(long uid,int oldcid,int newcid);
    }

    /**
     * 构造
     * @param appid 应用指定appid
     * @param envType 环境类型
     * @param cxt 上下文
     */
    public LoginSDK(short appid, int netType, EnvType envType, Context cxt) {
        mContext = cxt;

        MLog.init(FileUtils.getLogPath(mContext));
        // Preferences must be initialised here, before the env_type lookup below reads from them.
        LoginSharedPreference.getInstance().init(cxt);
        LogReportService.getInstance().initLogFileCache(mContext);
        // A null envType falls back to the env_type value stored in preferences, or to ENV_RELEASE
        // when nothing is stored.
        if (envType == null) {
            String env_type = LoginSharedPreference.getInstance().getString("env_type", EnvType.ENV_RELEASE.toString());
            envType = EnvType.valueOf(env_type);
        }

        // Device id, model and app version come from PhoneHelper and are stored before LoginMgr is
        // constructed, so they already hold values while it is built.
        LoginMyInfo.getInstance().setAppId(appid);
        LoginMyInfo.getInstance().setDevice(PhoneHelper.getDeviceId(mContext));
        LoginMyInfo.getInstance().setDeviceModel(PhoneHelper.getDeviceModel());
        LoginMyInfo.getInstance().setAppVersion(PhoneHelper.getAppVersionName(cxt));

        mLoginMgr = new LoginMgr(this, netType, envType);
    }

    /**
     * Works like the other constructor, except the environment always comes from the stored
     * env_type preference, defaulting to ENV_RELEASE.
     */
    public LoginSDK(short appid, int netType, Context cxt) {
        mContext = cxt;

        MLog.init(FileUtils.getLogPath(mContext));
        LoginSharedPreference.getInstance().init(cxt);
        LogReportService.getInstance().initLogFileCache(mContext);
        String env_type = LoginSharedPreference.getInstance().getString("env_type", EnvType.ENV_RELEASE.toString());
        EnvType envType = EnvType.valueOf(env_type);

        LoginMyInfo.getInstance().setAppId(appid);
        LoginMyInfo.getInstance().setDevice(PhoneHelper.getDeviceId(mContext));
        LoginMyInfo.getInstance().setDeviceModel(PhoneHelper.getDeviceModel());
        LoginMyInfo.getInstance().setAppVersion(PhoneHelper.getAppVersionName(cxt));

        mLoginMgr = new LoginMgr(this, netType, envType);
    }

    /**
     * 设置测试环境
     * @param mode 环境类型
     */
    public synchronized void setUseRunEnv(EnvType mode) {
        mLoginMgr.setTestMode(mode);
    }
    /**
     * 获取测试环境
     * @return EnvType 环境类型
     */
    public synchronized EnvType getUseTestEnv(){
       return mLoginMgr.getTestMode();
    }

    /**
     * 设置企业account id.
     * @param uid 用户id
     * @param cid 公司id
     */
    public void setCorpID(final long uid, final int cid) {
        mLoginMgr.setCorpID(uid, cid);
    }

    /**
     * 设置监听
     * @param listener 外部监听实例
     * @param uris 上层监听协议范围
     */
    public synchronized void setCallback(ILoginListener listener, HashSet<Integer> uris) {
        // Differs from setCallbackForSDK only in passing false to register; nothing is registered
        // if mLoginMgr is null.
        if (mLoginMgr != null) {
            mLoginMgr.register(listener, uris, false);
        }
    }

    /**
     * 设置sdk内部监听
     * @param listener sdk内部监听实例
     * @param uris 内层监听协议范围
     */
    public synchronized void setCallbackForSDK(ILoginListener listener, HashSet<Integer> uris) {
        if (mLoginMgr != null) {
            mLoginMgr.register(listener, uris, true);
        }
    }

    /**
     * 登录
     * @param uid
     * @param cookie cookie，但业务定义
     */
    public synchronized void login(long uid, String cookie, String nick) {
        // forceLogin runs before LoginMyInfo receives the new uid and cookie, and its result
        // decides whether mLoginMgr.login is forced.
        boolean isForce = mLoginMgr.forceLogin(uid, cookie);

        LoginMyInfo.getInstance().setUid(uid);
        LoginMyInfo.getInstance().setCookie(cookie);
        LoginMyInfo.getInstance().setNick(nick);

        // The corp id is stored per user under CORP_ID_KEY_ plus the uid, e.g. CORP_ID_KEY_42 for
        // uid 42, and reads as -1 when nothing is stored.
        int cid = LoginSharedPreference.getInstance().getInt("CORP_ID_KEY_" + uid, -1);
        LoginMyInfo.getInstance().setCid(cid);
        mLoginMgr.login(isForce);
    }

    /**
     * 登录
     * @param passport
     * @param password password，但业务定义
     */
    public synchronized void login(String passport, String password, String nick) {
        // Passport login leaves uid and cookie in LoginMyInfo as they were and always calls the
        // non-forced login.
        LoginMyInfo.getInstance().setNick(nick);
        LoginMyInfo.getInstance().setPassword(password);
        LoginMyInfo.getInstance().setPassport(passport);
        mLoginMgr.login(false);
    }

    /**
     * 登出
     */
    public synchronized boolean logoff() {
        // Returns true whatever LoginMgr.logoff does.
        mLoginMgr.logoff();
        return true;
    }

    /**
     * sdk销毁
     */
    public synchronized void release() {
        mLoginMgr.release();
    }

    /**
     * 上行数据请求
     * @param data pb序列化
     */
    public synchronized void send(byte[] data) {
        mLoginMgr.send(data);
    }

    /**
     * 企业调用设置token
     */
    public void setAppToken(String token) {
        mLoginMgr.setAppToken(token);
    }

    /**
     * 校准本地服务器时间差
     * @param local_stamp
     *
     */
    public synchronized long adjustByServerStamp(long local_stamp) {
        return mLoginMgr.getServerStamp(local_stamp);
    }

    /**
     * app id
     */
    public synchronized short getAppid() {
        return LoginMyInfo.getInstance().getAppId();
    }

    /**
     * 用户cookie
     */
    public synchronized String getCookie() {
        return LoginMyInfo.getInstance().getCookie();
    }

    /**
     * 当前设备info
     */
    public synchronized String getCurrentDeviceData() {
        return LoginMyInfo.getInstance().getCurrentDeviceData();
    }

    /**
     * 设置用户昵称
     */
    public synchronized void setMyNick(String nick) {
        mLoginMgr.setMyNick(nick);
    }

    /**
     * end point通知网络环境切换
     */
    public synchronized void notifyNetworkChange(int type) {
        mLoginMgr.notifyNetChange();
    }

    /**
     * end point通知系统时间变化
     */
    public synchronized void notifySystemTimeChange() {
        mLoginMgr.notifySysTimeChange();
    }

    /**
     * 获取当前启动App时的context
     */
    public synchronized Context getContext() {
        return mContext;
    }

    /**
     * 获取当前登录状态
     */
    public synchronized int getStatus() {
        return mLoginMgr.getStatus();
    }

    /**
     * 发送快速心跳
     */
    public void sendFastPing() {
        // Fast pings are requested only while the status is STATUS_LOGINED; in any other state the
        // call does nothing.
        if (mLoginMgr.getStatus() == LoginSDK.STATUS_LOGINED) {
            mLoginMgr.sendFastPing();
        }
    }

    /**
     * 获取登录网络类型
     */
    public synchronized int getNetType() {
        return mLoginMgr.getNetType();
    }

    public void testLogin() {
        mLoginMgr.testLogin();
    }

    /**
     * 通知应用跳转前台
     */
    public void notifyAppForeground() {
        mLoginMgr.notifyAppForeground();
    }
}
