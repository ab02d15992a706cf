/*
 * Keeps one login connection to the server alive and drives its lifecycle as the link handler for
 * ProtoLink3. The path runs from connect to onConnected, then to ExchangeKeyTask, which sends an
 * RSA-wrapped RC4 key and arms a 10 s exchange timer. onExchangeRes then posts ConnectedTask,
 * which notifies LoginMgr and arms the periodic ping timer, after which startLogin sends a
 * passport or uid login guarded by an 8 s timer. Timer ids dispatched in onTimer handle login
 * retries, exchange timeouts, ping liveness and logout timeouts. Failures go through
 * DisconnectedTask or reconnect, which schedules ReconnectTask on the high-priority worker with a
 * jittered back-off. Connection and login stages are also recorded as log events keyed by a
 * per-connect session id.
 */
package com.sankuai.xm.login;

import android.util.Base64;

import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.logrep.LogReportException;
import com.sankuai.xm.login.logrep.LogReportService;
import com.sankuai.xm.login.proto.PLoginByPassport;
import com.sankuai.xm.login.proto.PLoginByUid;
import com.sankuai.xm.login.proto.PLogout;
import com.sankuai.xm.login.proto.PPing;
import com.sankuai.xm.login.task.BaseTask;
import com.sankuai.xm.login.task.ProtoTask;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.proto.login.PExchangeReq;
import com.sankuai.xm.protobase.IProtoLinkHandler;
import com.sankuai.xm.protobase.ProtoHPWorker;
import com.sankuai.xm.protobase.ProtoLPWorker;
import com.sankuai.xm.protobase.ProtoLink3;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.RSAUtils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 登录连接类
 * 
 */
public class LoginLink implements IProtoLinkHandler
{
    /**
     * Owner that receives connect, disconnect, login and logoff notifications and supplies the
     * login address, status and SDK context.
     */
    private LoginMgr                mLoginMgr          = null;
    /**
     * Current link; a new one is created on every fresh connect, and close() sets it to null.
     */
    private ProtoLink3              mLink              = null;
    /**
     * Id of the current link. Callbacks carrying any other id come from a stale link and are
     * ignored; -1 means no link.
     */
    private int                     mLinkId            = -1;
    /**
     * Address of the last connect attempt, compared in connect() to decide whether the open link
     * can be reused.
     */
    private String                  mIP                = null;
    private int                     mPort              = 0;
    /**
     * True from startLogin until stopLogin; the TIMER_LOGIN handler only retries while this is
     * set.
     */
    private boolean                 mLogining          = false;
    /**
     * Count of socket reconnect attempts. It indexes DELAY through getDelay, and its parity
     * decides when the login address is refetched; stopLogin and quick reconnects reset it.
     */
    private int                     mRetry             = 0;
    /**
     * Number of TIMER_LOGIN firings during the current login; each firing up to the third resends
     * the login request.
     */
    private int                     mLoginRetry        = 0;

    /**
     * Created lazily on the first reconnect and reused for every later post.
     */
    private ReconnectTask           mReconTask         = null;
    /**
     * Set when ReconnectTask is queued and cleared when it starts running, so at most one delayed
     * reconnect is pending at a time.
     */
    private boolean                 mReconnTaskPosted  = false;

    /**
     * Timer ids passed to ProtoLink3.addTimer/removeTimer and switched on in onTimer.
     */
    public static final int         TIMER_PING         = 0;
    public static final int         TIMER_LOGIN        = 1;
    public static final int         TIMER_EXCHANGE     = 2;
    public static final int         TIMER_FAST_PING    = 3;
    public static final int         TIMER_PING_CHECK   = 4;
    public static final int         TIMER_LOGOUT_CHECK = 5;

    // 失败重连延迟时间
    static final int[]              DELAY              = { 500, 1500, 3000, 4000, 5000,
            10000, 10000, 15000, 30000, 60000, 120000, 120000, 300000 };

    /**
     * Serves both as the fast-ping timer period and as the wait before a sent ping counts as
     * unanswered in TIMER_PING_CHECK.
     */
    private static final int        FAST_PING_TIMEOUT  = 5000;
    /**
     * Time allowed for a logout to be acknowledged before TIMER_LOGOUT_CHECK forces a local
     * logoff.
     */
    private static final int        LOG_OUT_INTERVAL   = 3000;
    public static final int         INTERVAL_PING      = 240 * 1000; // ms
                                                                     
    /**
     * Consecutive unanswered pings seen by TIMER_PING_CHECK; the third one triggers a disconnect.
     */
    private int                     pingTimeOutNum     = 0;

    /**
     * Send time of the latest ping, 0 when none is outstanding; the ping check measures elapsed
     * time against it.
     */
    private long                    mLastSendPingStamp = 0;

    /**
     * 构造函数
     * 
     * @param loginMgr
     */
    public LoginLink(LoginMgr loginMgr)
    {
        // Only stores the manager; no link exists until connect is called.
        mLoginMgr = loginMgr;
    }

    /**
     * mRetry%2==1，用LBS返回的IP，port连接
     * mRetry%2==0，testLbs重新获取IP，port
     * 
     * @param quick
     */
    public synchronized void reconnect(boolean quick)
    {
        // The counter is bumped before the quick check, so a quick reconnect ends at 0 and uses
        // DELAY[0], while a normal first reconnect after stopLogin uses DELAY[1] = 1500 ms.
        mRetry++;
        ProtoLog.log("LoginLink.reconnect, retry=" + mRetry);

        if (quick)
        {
            mRetry = 0;
        }

        // Beyond 30 attempts, login state is reset and the manager is told it is disconnected
        // instead of scheduling another try.
        if (mRetry > 30)
        {
            ProtoLog.log("LoginLink.reconect, retry too much, stop login");
            stopLogin();

            // The notification is posted rather than called inline, so it runs on the
            // high-priority worker like the other manager callbacks.
            ProtoHPWorker.getInstance().post(new Runnable(){

                @Override
                public void run()
                {
                    mLoginMgr.onDisconnected();
                }});
            return;
        }

        // 每2次lbs重新获取登陆ip，port
        if ((mRetry % 2) == 0 && mRetry > 0)
        {
            // On retries 2, 4, 6 and so on, pending logs are reported and the login address is
            // refetched, so attempts alternate between a fresh and the previous address.
            try
            {
                LogReportService.getInstance().reportLogToServe(true);
            }
            catch (LogReportException e)
            {
                e.printStackTrace();
            }
            ProtoLog.log("LoginLink.reconnect, testLbs for retry=" + mRetry);
            // This must run before getLoginInfo is read below, so the refetched ip/port are used
            // for this attempt.
            mLoginMgr.refetchLoginIp();
        }

        // A reconnect already queued makes this call only count the retry; the queued task will
        // use whatever address is current when it runs.
        if (mReconnTaskPosted)
        {
            ProtoLog.error("LoginLink.reconnect, mReconnTaskPosted==true, do nothing.");
        }
        else
        {
            // 需要在testLbs之后
            mIP = mLoginMgr.getLoginInfo().ip;
            mPort = mLoginMgr.getLoginInfo().port;
            // The delay is computed from the updated mRetry, so a quick reconnect uses the
            // shortest entry.
            int delay = getDelay();

            ProtoLog.log("LoginLink.reconnect, ip/port/delay=" + mIP + "/" + mPort + "/" + delay);

            if (mReconTask == null)
            {
                mReconTask = new ReconnectTask(mLoginMgr);
            }
            // The address read above is only logged; ReconnectTask reads the login info again when
            // it runs.
            ProtoHPWorker.getInstance().post(mReconTask, delay);
            mReconnTaskPosted = true;
        }
    }

    /**
     * 链接
     * 
     * @param ip IP地址
     * @param port 端口
     */
    public void connect(String ip, int port)
    {
        ProtoLog.log("LoginLink.connect, ip/port=" + ip + ":" + port);

        // When the same address is still connected, the link is kept and onConnected is called
        // directly, which restarts key exchange on the existing link.
        if (mLink != null && mLink.isConnected() && mIP.equals(ip) && mPort == port)
        {
            ProtoLog.log("MSessLink.connect, already connected.");
            onConnected(mLinkId);
        }
        else
        {
            // Opens a new log session for this connect attempt before the link is created, so the
            // link's events carry the new session id.
            logSocketStartEvent(ip, (short) port);
            mIP = ip;
            mPort = port;

            // A fresh ProtoLink3 replaces the field with this object as its handler; ReconnectTask
            // calls close() before reaching here.
            mLink = new ProtoLink3(true, this, false);
            // The id is stored before connect starts, so onConnected/onDisconnected for this link
            // pass the linkId check.
            mLinkId = mLink.getLinkId();
            mLink.connect(ip, port);
        }
    }

    private void logSocketStartEvent(String host, short port)
    {
        LogRecordUtils.startNewLogSession();
        HashMap<String, Object> logParams = new HashMap<String, Object>();
        logParams.put("apn", NetMonitor.getAPNName(mLoginMgr.getSDK().getContext()));
        logParams.put("host", host);
        logParams.put("port", port);
        logParams.put("sessionId", LogRecordUtils.getCurrentLogSessionId());
        LogRecordUtils.logEvent("sst", logParams);

        // "sss" is ended in onConnected or cancelled in onDisconnected, and "lgsess" is cancelled
        // on disconnect, which makes these a measure of connect and session outcome.
        LogRecordUtils.asyncLogEventStart("sss", LogRecordUtils.getCurrentLogSessionId());
        LogRecordUtils.asyncLogEventStart("lgsess",
                LogRecordUtils.getCurrentLogSessionId());
    }

    /**
     * 密钥交换
     * 
     * @return boolean
     */
    public boolean exchangeKey()
    {
        boolean ret = false;
        // Key exchange needs a connected link; otherwise false is returned and ExchangeKeyTask
        // chooses between disconnect and connected handling.
        if (mLink != null && mLink.isConnected())
        {
            try
            {
                PExchangeReq req = new PExchangeReq();
                req.keyType = 3;
                // The link's RC4 session key is encrypted with the RSA public key loaded from the
                // embedded string, so only the key holder on the server side can recover it.
                byte[] key = mLink.getRc4Key();

                req.key = RSAUtils
                    .encryptData(
                        key,
                        RSAUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCkDUifT/SK+x6eeutgOrOzaKnG3GnAog74NSkKsm8smkZXhOSzZa7E7irOxcwB60WawGAQR8BHbO7kosYlz6SJyR8ZIGfVa+jV3uBfylP+uIl/6JvdK8h7yhbLbMSsQkCnMIEWCP9YEtHxjo1cxyUlQL2yIly9eY015EiYp1Z8swIDAQAB"));
                req.extern = null;

                // The request goes out through send(), which drops it when the link is closed.
                send(req.marshall());
                ProtoLog.log("LoginLink.exchangeKey");
                // True once the request was built and handed to send without an exception; the
                // send result itself is not checked here.
                ret = true;
            }
            catch (Exception e)
            {
                ProtoLog.error("LoginLink.exchangeKey, ex=" + e.getMessage());
            }
        }
        else
        {
            ProtoLog.error("LoginLink.exchangeKey, mLink==null.");
        }

        return ret;
    }

    /**
     * 使用密码加密
     * 
     * @param cipher 密码
     */
    public void useCipher(boolean cipher)
    {
        if (mLink != null)
        {
            // Without a link this does nothing; the setting applies to the current link only and
            // is lost when a new link is created.
            mLink.useCipher(cipher);
        }
    }

    /**
     * 开始登录
     * 
     * @return boolean
     */
    public boolean startLogin()
    {
        boolean ret = true;
        ProtoLog.log("LoginLink.startLogin");
        if (mLink != null && mLink.isConnected())
        {
            // Arms the 8 s login timer before sending, so a lost reply is retried by onTimer.
            mLink.addTimer(TIMER_LOGIN, 8000);
            mLogining = true;

            login();
        }
        else
        {
            ProtoLog.error("LoginLink.startLogin, mLink==null.");
            ret = false;
        }

        return ret;
    }

    /**
     * 停止登录
     */
    public void stopLogin()
    {
        if (mLink != null)
        {
            // mRetry and mLoginRetry are reset below even when there is no link, so the next
            // reconnect back-off starts from the beginning.
            mLink.removeTimer(TIMER_LOGIN);
        }

        mLogining = false;
        mRetry = 0;
        mLoginRetry = 0;
    }

    public int getSocketRetryNum()
    {
        // Exposes the reconnect attempt count held in mRetry.
        return mRetry;
    }

    /**
     * 登录
     */
    private void login()
    {
        ProtoLog.log("LoginLink.login. sdk version=1007006");

        if (mLink == null || !mLink.isConnected())
        {
            ProtoLog.error("LoginLink.login, not connected.");
        }
        else
        {
            // A uid of 0 means no earlier login, so a passport/password login is sent; otherwise
            // uid plus cookie is used.
            long uid = LoginMyInfo.getInstance().getUid();
            if (uid == 0)
            {
                PLoginByPassport loginRep = new PLoginByPassport();
                loginRep.setAppId(LoginMyInfo.getInstance().getAppId());
                loginRep.passport = LoginMyInfo.getInstance().getPassport();
                loginRep.password = LoginMyInfo.getInstance().getPassword();
                loginRep.device_id = LoginMyInfo.getInstance().getDevice();
                loginRep.version = LoginMyInfo.getInstance().getAppVersion();
                loginRep.os = 1;
                loginRep.sdkversion = 1007006;
                loginRep.deviceType = 1;
                loginRep.push_token = LoginMyInfo.getInstance().getToken();
                loginRep.deviceData = LoginMyInfo.getInstance().getCurrentDeviceData();

                // When the passport or device id is empty, no request is sent and the manager
                // receives a failed login result with code 21 at once.
                if (loginRep.passport == null || loginRep.passport.length() == 0 || loginRep.device_id == null || loginRep.device_id.length() == 0)
                {
                    ProtoLog.error("LoginLink.login.PLoginByPassport, passport or device==null");
                    mLoginMgr.onLoginRes(21, 0, null, null, null);
                    return;
                }

                // Login start is logged with the passport for passport logins and with an empty
                // passport for uid logins.
                loginStartEvent(LoginMyInfo.getInstance().getPassport());

                send(loginRep.marshall());
            }
            else
            {
                PLoginByUid loginRep = new PLoginByUid();
                loginRep.setAppId(LoginMyInfo.getInstance().getAppId());
                loginRep.uid = uid;
                loginRep.os = 1;
                loginRep.sdkversion = 1007006;
                loginRep.deviceId = LoginMyInfo.getInstance().getDevice();
                loginRep.cookie = LoginMyInfo.getInstance().getCookie();
                loginRep.version = LoginMyInfo.getInstance().getAppVersion();
                loginRep.deviceType = 1;
                loginRep.push_token = LoginMyInfo.getInstance().getToken();
                loginRep.deviceData = LoginMyInfo.getInstance().getCurrentDeviceData();
                ProtoLog.log("LoginLink.login.PLoginByUid, device = " + loginRep.deviceId + ",deviceData = " + loginRep.deviceData);
                loginStartEvent("");
                send(loginRep.marshall());
            }
        }
    }

    /**
     * log start event
     */
    private void loginStartEvent(String passport) {
        // Uses the session id opened by logSocketStartEvent, tying the login events to the connect
        // attempt.
        String sessionId = LogRecordUtils.getCurrentLogSessionId();

        HashMap<String, Object> logParams = new HashMap<String, Object>();
        logParams.put("passpt", passport);
        logParams.put("cid", LoginMyInfo.getInstance().getCid());
        logParams.put("uid", LoginMyInfo.getInstance().getUid());
        logParams.put("sessionId", sessionId);
        LogRecordUtils.logEvent("lgst", logParams);

        // "lgss" is started here and cancelled in onDisconnected if the link drops.
        LogRecordUtils.asyncLogEventStart("lgss", sessionId);
    }

    /**
     * 关闭
     */
    public void close()
    {
        ProtoLog.log("LoginLink.close.");
        if (mLink != null)
        {
            // Ping bookkeeping is reset so a later link does not inherit outstanding-ping state.
            pingTimeOutNum = 0;
            mLastSendPingStamp = 0;
            // TIMER_EXCHANGE is not removed here, unlike the other timer ids.
            mLink.close();
            mLink.removeTimer(TIMER_PING);
            mLink.removeTimer(TIMER_LOGIN);
            mLink.removeTimer(TIMER_FAST_PING);
            mLink.removeTimer(TIMER_PING_CHECK);
            mLink.removeTimer(TIMER_LOGOUT_CHECK);

            // Clearing the id makes later callbacks from the closed link fail the linkId check.
            mLink = null;
            mLinkId = -1;
        }
    }

    /**
     * 发送
     * 
     * @param buf 发送数据
     * @return boolean
     */
    public boolean send(byte[] buf)
    {
        // Sends the whole array; a null buf throws NullPointerException on buf.length.
        return send(buf, 0, buf.length);
    }

    /**
     * 发送
     * 
     * @param buf 发送数据
     * @param offset
     * @param len
     * @return boolean
     */
    public boolean send(byte[] buf, int offset, int len)
    {
        boolean ret = false;
        // Returns false, with nothing queued, when there is no link or it is disconnected; callers
        // use this to decide whether to arm follow-up timers.
        if (mLink == null)
        {
            ProtoLog.error("LoginLink.send, mLink==null, len=" + len);
        }
        else if (!mLink.isConnected())
        {
            ProtoLog.error("LoginLink.send, mLink disconnected");
        }
        else
        {
            // True means the bytes were handed to the link, not that the server received them.
            mLink.send2(buf, offset, len);
            ret = true;
        }

        return ret;
    }

    /**
     * 是否已链接
     * 
     * @return boolean
     */
    public boolean isConnected()
    {
        return mLink == null ? false : mLink.isConnected();
    }

    /**
     * 密钥交换成功
     */
    public void onExchangeRes()
    {
        // Assumes mLink is non-null; cancels the exchange timeout and continues with connected
        // handling on the worker.
        mLink.removeTimer(LoginLink.TIMER_EXCHANGE);
        ConnectedTask connectTask = new ConnectedTask(mLoginMgr);
        ProtoHPWorker.getInstance().post(connectTask);
    }

    /**
     * @see com.sankuai.xm.protobase.IProtoLinkHandler#onConnected(int)
     */
    @Override
    public void onConnected(int linkId)
    {
        ProtoLog.log("LoginLink.onConnected. linkId=" + linkId + ", mLinkId=" + mLinkId);

        // Ignores callbacks from links other than the current one.
        if (linkId == mLinkId)
        {
            String sessionId = LogRecordUtils.getCurrentLogSessionId();

            HashMap<String, Object> logParams = new HashMap<String, Object>();
            logParams.put("sessionId", sessionId);
            logParams.put("net", NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()));
            // Ends the "sss" connect measurement, tagged with the detected network type.
            LogRecordUtils.asyncLogEventEnd("sss", sessionId, logParams);

            // Key exchange runs on the high-priority worker, not in the link callback.
            ExchangeKeyTask connectTask = new ExchangeKeyTask(mLoginMgr);
            ProtoHPWorker.getInstance().post(connectTask);
        }
    }

    /**
     * @see com.sankuai.xm.protobase.IProtoLinkHandler#onDisconnected(int)
     */
    @Override
    public void onDisconnected(int linkId)
    {
        ProtoLog.log("LoginLink.onDisconnected. linkId=" + linkId + ", mLinkId=" + mLinkId);
        if (linkId == mLinkId)
        {
            // The disconnect handling is posted first, and the log bookkeeping below runs on the
            // current thread.
            DisconnectedTask discTask = new DisconnectedTask(mLoginMgr);
            ProtoHPWorker.getInstance().post(discTask);

            String sessionId = LogRecordUtils.getCurrentLogSessionId();
            // Pending login measurements for this session are cancelled because the link dropped.
            LogRecordUtils.asyncLogEventCancel("lgss", sessionId);
            LogRecordUtils.asyncLogEventCancel("lgsess", sessionId);
            // If "sss" is still open, the link dropped before onConnected, so a "ser" event
            // records a connect failure.
            if (LogRecordUtils.asyncLogEventExist("sss", sessionId))
            {
                LogRecordUtils.asyncLogEventCancel("sss", sessionId);
                HashMap<String, Object> logParams = new HashMap<String, Object>();
                logParams.put("sessionId", sessionId);
                logParams.put("net", NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()));
                LogRecordUtils.logEvent("ser", logParams);
            }
        }
    }

    /**
     * 定时器回调
     *
     * @param id 定时器id
     */
    @Override
    public void onTimer(int serialNumber, int id)
    {
        switch (id)
        {
        case TIMER_PING:
        {
            // Pings are only sent once logged in, meaning uid is non-zero.
            if (LoginMyInfo.getInstance().getUid() != 0)
            {
                ProtoLog.log("LoginLink.onTimer, normal ping!!!!");
                sendNormalPing();
            }
            break;
        }
        
        case TIMER_LOGIN:
        {
            if (mLogining)
            {
                ProtoLog.log("LoginLink.onTimer. login retry, mRetry=" + mLoginRetry);

                // Firings one to three resend the login; the fourth tears down the link. With 8000
                // ms per firing, that gives about 32 s before giving up.
                mLoginRetry++;

                // login again
                if (mLoginRetry <= 3)
                {
                    ProtoLog.log("LoginLink.onTimer, login retry, mRetry=" + mLoginRetry);
                    login();
                }
                else
                {
                    // All timers are removed and the link closed, but mLink and mLinkId are left
                    // set; close() is not used here.
                    if (mLink != null)
                    {
                        pingTimeOutNum = 0;
                        mLastSendPingStamp = 0;
                        mLink.removeTimer(TIMER_PING);
                        mLink.removeTimer(TIMER_LOGIN);
                        mLink.removeTimer(TIMER_EXCHANGE);
                        mLink.removeTimer(TIMER_FAST_PING);
                        mLink.removeTimer(TIMER_PING_CHECK);
                        mLink.removeTimer(TIMER_LOGOUT_CHECK);
                        mLink.close();
                    }
                    // onDisconnected is reached with the timer's serialNumber and acts only when
                    // that equals mLinkId.
                    onDisconnected(serialNumber);
                }
            }
            break;
        }
        case TIMER_EXCHANGE:
        {
            // The key-exchange response did not arrive within 10 s, so the link is torn down as on
            // login failure.
            if (mLink != null)
            {
                pingTimeOutNum = 0;
                mLastSendPingStamp = 0;
                mLink.removeTimer(TIMER_PING);
                mLink.removeTimer(TIMER_LOGIN);
                mLink.removeTimer(TIMER_EXCHANGE);
                mLink.removeTimer(TIMER_FAST_PING);
                mLink.removeTimer(TIMER_PING_CHECK);
                mLink.removeTimer(TIMER_LOGOUT_CHECK);
                mLink.close();
            }
            onDisconnected(serialNumber);

            break;
        }
        case TIMER_FAST_PING:
        {
            // Treats the link as dead when the last ping stamp is at least 15 s old. Example:
            // lastStamp=100000, now=116000, difference 16000 ≥ 15000, so it disconnects. A stamp
            // of 0 means no baseline and is skipped.
            if (LoginMyInfo.getInstance().getUid() > 0)
            {
                long curStamp = System.currentTimeMillis();
                long lastStamp = mLoginMgr.getLastPingStamp();
                if ((curStamp - lastStamp) >= 15000
                        && lastStamp != 0)
                {
                    ProtoLog.log("LoginLink.onTimer, TIMER_FAST_PING on Ping from server, reconnect.");

                    // reconnect
                    onDisconnected(serialNumber);
                }
                else
                {
                    ProtoLog.log("LoginLink.onTimer, TIMER_FAST_PING ping!!!!");
                }
            }
            break;
        }
        case TIMER_PING_CHECK:
        {
            if (LoginMyInfo.getInstance().getUid() > 0)
            {
                long curStamp = System.currentTimeMillis();
                long lastSendPingStamp = mLastSendPingStamp;
                // Example: a ping sent at 200000 checked at 205200 gives 5200 ≥ 5000, so it counts
                // as unanswered; a stamp of 0 means nothing is outstanding.
                if ((curStamp - lastSendPingStamp) >= FAST_PING_TIMEOUT
                        && lastSendPingStamp != 0)
                {
                    ++pingTimeOutNum;
                    // On the third unanswered ping the state is cleared and the link reported
                    // disconnected.
                    if (pingTimeOutNum >= 3)
                    {
                        pingTimeOutNum = 0;
                        mLastSendPingStamp = 0;
                        onDisconnected(serialNumber);
                        ProtoLog.log("LoginLink.onTimer, TIMER_PING_CHECK on Ping from server, reconnect.");
                    }
                    else
                    {
                        // Resending refreshes mLastSendPingStamp, so the next check measures from
                        // this send.
                        sendPing();
                        ProtoLog.log("LoginLink.onTimer, TIMER_PING_CHECK on Ping from server, 第 " + pingTimeOutNum + " 次");
                    }
                }
            }
            break;
        }
        case TIMER_LOGOUT_CHECK:
        {
            // No logout acknowledgement within LOG_OUT_INTERVAL, so the logoff is completed
            // locally: the uid and password are cleared, the link is closed and the manager
            // notified.
            if (LoginMyInfo.getInstance().getUid() > 0)
            {
                ProtoLog.log("LoginLink.onTimer, onlogout timeout!");
                LoginMyInfo.getInstance().setUid(0);
                LoginMyInfo.getInstance().setPassword(null);
                mLoginMgr.getLoginLink().close();
                mLoginMgr.onLogoff(false);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * 错误回调
     * 
     * @param buf 错误数据
     */
    @Override
    public void onParseError(final byte[] buf)
    {
        // Runs on the low-priority worker; the bad packet is Base64-encoded without line breaks so
        // it fits in one log field.
        ProtoLPWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String msg = (buf == null) ? null : new String(Base64.encode(buf, Base64.NO_WRAP));
                HashMap<String, Object> logParams = new HashMap<String, Object>();
                logParams.put("uid", LoginMyInfo.getInstance().getUid());
                logParams.put("packet", msg);
                LogRecordUtils.logEvent("msgerr", logParams);
            }
        });
    }

    /**
     * 消息回调
     * 
     * @param uri 消息类型
     * @param buf 消息数据
     */
    @Override
    public void onData(int uri, byte[] buf)
    {
        // Each packet is stamped with its arrival time and handled on the high-priority worker.
        ProtoTask protoTask = new ProtoTask(mLoginMgr, Calendar.getInstance()
                .getTimeInMillis(), uri, buf);
        ProtoHPWorker.getInstance().post(protoTask);
    }

    /**
     * 失败重连延迟时间
     * 
     * @return int
     */
    private int getDelay()
    {
        // For mRetry above 11 the delay stays at 300000 ms.
        int delay = 300000;

        if (mRetry <= 11)
        {
            delay = DELAY[mRetry];
        }

        // The jitter factor r is clamped to 1..3, so jitter grows over the first three retries.
        int r = mRetry > 3 ? 3 : mRetry;
        r = r <= 0 ? 1 : r;
        // The difference of two random numbers lies in (-1, 1). Example: mRetry=2 gives
        // DELAY[2]=3000 and r=2, so the delay falls between 2000 and 4000 ms; mRetry=0 gives
        // 0..1000 ms.
        return (int) (delay + 500 * r * (Math.random() - Math.random()));
    }

    /**
     * 链接成功，后续任务处理
     */
    public class ConnectedTask extends BaseTask
    {
        /**
         * Separate from the outer mLoginMgr, though both are set from the same manager.
         */
        private LoginMgr mMgr = null;

        /**
         * 构造函数
         * 
         * @param mgr
         */
        public ConnectedTask(LoginMgr mgr)
        {
            super("LoginLink.ConnectedTask");
            mMgr = mgr;
        }

        /**
         * run任务具体执行方法
         */
        @Override
        public void run()
        {
            ProtoLog.log("LoginLink.ConnectedTask.run.");

            try
            {
                // The manager is notified first; if it throws, the ping timer below is not armed.
                mMgr.onConnected();

                // Starts the 240 s periodic ping, which only sends once a uid is set.
                mLink.addTimer(TIMER_PING, INTERVAL_PING);

                // Also removed in onExchangeRes; repeated here because the exchange-failure path
                // reaches this task directly.
                mLink.removeTimer(TIMER_EXCHANGE);
            }
            catch (Exception e)
            {
                ProtoLog.error("LoginLink.ConnectedTask.run, e=" + e.getMessage());
            }
        }
    }
    
    /**
     * 链接断开，后续任务处理
     */
    public class DisconnectedTask extends BaseTask
    {
        private LoginMgr mMgr = null;

        /**
         * 构造函数
         * 
         * @param mgr
         */
        public DisconnectedTask(LoginMgr mgr)
        {
            super("LoginLink.DisconnectedTask");
            mMgr = mgr;
        }

        /**
         * run任务具体执行方法
         */
        @Override
        public void run()
        {
            ProtoLog.log("LoginLink.DisconnectedTask.run.");
            
            try
            {
                // Closes the link if still open and clears ping timers and state; login and logout
                // timers are left as they are.
                if (mLink != null)
                {
                    if (mLink.isConnected())
                    {
                        mLink.close();
                    }
                    mLink.removeTimer(TIMER_PING_CHECK);
                    mLink.removeTimer(TIMER_PING);
                    mLink.removeTimer(TIMER_FAST_PING);
                    pingTimeOutNum = 0;
                    mLastSendPingStamp = 0;
                }
                
                // The manager is notified even when there is no link.
                mMgr.onDisconnected();
            }
            catch (Exception e)
            {
                ProtoLog.error("LoginLink.DisconnectedTask.run, e=" + e.getMessage());
            }
        }
    }

    /**
     * 密钥交换，后续任务处理
     */
    public class ExchangeKeyTask extends BaseTask
    {
        private LoginMgr mMgr = null;

        /**
         * 构造函数
         * 
         * @param mgr
         */
        public ExchangeKeyTask(LoginMgr mgr)
        {
            super("ExchangeKeyTask");
            mMgr = mgr;
        }

        /**
         * run任务具体执行方法
         */
        @Override
        public void run()
        {
            // The base task's run is called before the exchange.
            super.run();
            try
            {
                // On a sent exchange, a 10 s timeout is armed; otherwise the link state picks
                // between disconnect handling and continuing as connected.
                if (exchangeKey())
                {
                    // 交换密钥，10秒超时
                    mLink.addTimer(TIMER_EXCHANGE, 10000);
                }
                else if (!mLink.isConnected()) // 交换密钥失败且连接不成功
                {
                    // Exchange failed because the link is down.
                    DisconnectedTask discTask = new DisconnectedTask(mLoginMgr);
                    ProtoHPWorker.getInstance().post(discTask);
                }
                else // 交换密钥不成功且已经连接
                {
                    // Exchange failed on a live link; processing continues as connected without
                    // waiting for a response.
                    ConnectedTask connectTask = new ConnectedTask(mLoginMgr);
                    ProtoHPWorker.getInstance().post(connectTask);
                }
            }
            catch (Exception e)
            {
                ProtoLog.error("LoginLink.ExchangeKeyTask.run, e=" + e.getMessage());
            }
        }
    }

    /**
     * 链接，后续任务处理
     */
    public class ReconnectTask extends BaseTask
    {
        /**
         * Shadows the outer mLoginMgr inside this task.
         */
        private LoginMgr mLoginMgr      = null;

        /**
         * 重连任务，后续任务处理
         * 
         * @param loginMgr
         */
        public ReconnectTask(LoginMgr loginMgr)
        {
            super("LoginLink.ReconnectTask");

            mLoginMgr = loginMgr;
        }

        /**
         * run任务具体执行方法
         */
        @Override
        public void run()
        {
            ProtoLog.log("LoginLink.ReconnectTask.run");

            try
            {
                // Cleared first so a reconnect() call made while this runs can queue the next
                // attempt.
                mReconnTaskPosted = false;

                int status = mLoginMgr.getStatus();

                // 7: STATUS_KICKOFF
                if (status == 7)
                {
                    ProtoLog.log("LoginLink.ReconnectTask.run, status==STATUS_KICKOFF, do nothing.");
                    return;
                }
                else
                {
                    // Without a network, disconnect handling is triggered immediately, which
                    // reaches the manager's onDisconnected through DisconnectedTask.
                    boolean hasNet = NetMonitor.hasNetwork(mLoginMgr.getSDK().getContext()); // 网络有无连接
                    if (!hasNet)
                    {
                        ProtoLog.log("LoginLink.ReconnectTask.run, NET_NONE");
                        onDisconnected(mLinkId);
                        return;
                    }
                    else
                    {
                        if (mLink != null
                                && (status == 2
                                        || status == 3 || status == 4))
                        {
                            // 链接存在且处于这些状态时，放弃这次重连任务
                            ProtoLog.log("LoginLink.ReconnectTask.run, do nothing for status= " + status);
                            return;
                        }
                        else
                        {
                            ProtoLog.log("LoginLink.ReconnectTask.run, really connect. ip=" + mLoginMgr.getLoginInfo().ip + ", port=" + (int) mLoginMgr.getLoginInfo().port);
                            // The old link is closed first, so connect() creates a new link
                            // instead of reusing it.
                            mLoginMgr.getLoginLink().close();
                            // Development builds connect to the environment's own address, not the
                            // fetched login address.
                            if (LoginConfig.getInstance().getPackageEnvType() == EnvType.ENV_DEVELOP)
                            {
                                mLoginMgr.getLoginLink().connect(
                                        mLoginMgr.getLoginInfo().env.getIp(),
                                        mLoginMgr.getLoginInfo().env.getPort());
                            }
                            else
                            {
                                mLoginMgr.getLoginLink().connect(mLoginMgr.getLoginInfo().ip,
                                        mLoginMgr.getLoginInfo().port);
                            }
                            // The manager learns a connect is in progress after connect() was
                            // started.
                            mLoginMgr.onConnecting();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                ProtoLog.error("LoginLink.ReconnectTask.run, e=" + e.getMessage());
            }
        }
    }

    public int getPingTimeOutNum()
    {
        return pingTimeOutNum;
    }

    /**
     * Resets the unanswered-ping count and cancels the check; requires a non-null link.
     */
    public void removePingCheckTimer()
    {
        pingTimeOutNum = 0;
        mLink.removeTimer(TIMER_PING_CHECK);
    }

    public void removeFastPingTimer()
    {
        // Requires a non-null link.
        mLink.removeTimer(TIMER_FAST_PING);
    }

    public void removeLogoutTimer()
    {
        if (mLink != null)
        {
            mLink.removeTimer(TIMER_LOGOUT_CHECK);
        }
    }

    /**
     * The logout timer is re-armed only when the logout was handed to the link; if no reply
     * arrives in 3 s, TIMER_LOGOUT_CHECK completes the logoff locally.
     */
    public boolean sendLogOff()
    {
        ProtoLog.log("LoginLink.sendLogOff()");
        boolean ret = true;
        PLogout logout = new PLogout();
        logout.uid = LoginMyInfo.getInstance().getUid();
        byte[] data = logout.marshall();
        ret = send(data);
        if (ret)
        {
            mLink.removeTimer(LoginLink.TIMER_LOGOUT_CHECK);
            mLink.addTimer(LoginLink.TIMER_LOGOUT_CHECK, LOG_OUT_INTERVAL);
        }

        return ret;
    }

    public void sendFastPing()
    {
        ProtoLog.log("LoginLink.sendFastPing()");
        // On a successful send, the 5 s fast-ping timer is restarted to check liveness through the
        // manager's last ping stamp.
        if (sendPing())
        {
            ProtoLog.log("LoginLink.sendFastPing success");
            mLink.removeTimer(TIMER_FAST_PING);
            mLink.addTimer(TIMER_FAST_PING, FAST_PING_TIMEOUT);
        }
    }

    public void sendNormalPing()
    {
        ProtoLog.log("LoginLink.sendNormalPing()");
        // A new normal ping resets the timeout count and restarts the 5 s check from this send.
        if (sendPing())
        {
            pingTimeOutNum = 0;

            mLink.removeTimer(TIMER_PING_CHECK);
            mLink.addTimer(TIMER_PING_CHECK, FAST_PING_TIMEOUT);
        }
    }

    private boolean sendPing()
    {
        ProtoLog.log("LoginLink.sendPing()");

        PPing ping = new PPing();
        ping.setAppId(LoginMyInfo.getInstance().getAppId());
        ping.uid = LoginMyInfo.getInstance().getUid();
        ping.lstamp = System.currentTimeMillis();
        // Recorded before sending, so the ping check measures from here even if the send fails.
        mLastSendPingStamp = ping.lstamp;

        // Gives the manager a baseline stamp on the first ping, so the fast-ping check has a
        // non-zero value to compare.
        if (mLoginMgr.getLastPingStamp() == 0)
        {
            mLoginMgr.setLastPingStamp(System.currentTimeMillis());
        }

        return send(ping.marshall());
    }
}
