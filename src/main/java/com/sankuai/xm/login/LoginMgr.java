/*
 * Coordinates one login session: it owns the connection link, protocol handler and resender, keeps
 * a numeric connection status in an atomic integer, and passes connection, login, kick, logoff and
 * protocol events to two listener maps. Work is posted to the ProtoWorker, ProtoHPWorker and
 * ProtoLPWorker queues. login() marks the session ready, and testLogin and the network-change task
 * reconnect only a ready session. Statuses 6, 7 and 8 block automatic reconnects until login or
 * loginInner resets them to 0. The server-time offset, the last successful address and the corp id
 * per uid are kept in LoginSharedPreference.
 */
package com.sankuai.xm.login;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.sankuai.xm.base.util.FileManagerHelper;
import com.sankuai.xm.login.data.LoginIPInfos;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.login.env.PackageEnv;
import com.sankuai.xm.login.env.PackageEnvFactory;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.login.logrep.LogReportService;
import com.sankuai.xm.login.proto.PQrySrvTimestamp;
import com.sankuai.xm.login.proto.PSendReq;
import com.sankuai.xm.login.task.DnsTestTask;
import com.sankuai.xm.login.task.HttpDNSTestTask;
import com.sankuai.xm.login.task.LoginTask;
import com.sankuai.xm.login.task.LoginUpdateTokenTask;
import com.sankuai.xm.login.task.SendPeerTask;
import com.sankuai.xm.login.task.SendTask;
import com.sankuai.xm.login.task.SendTransDestTask;
import com.sankuai.xm.login.task.SendTransTask;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.protobase.ProtoHPWorker;
import com.sankuai.xm.protobase.ProtoLPWorker;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginMgr {
    private PackageEnv mEnv;
    private LoginSDK mSDK = null;
    private LoginInfo mLoginInfo = null;
    private LoginLink mLoginLink = null;
    private LoginProtoHandler mProtoHandler = null;
    private LoginResender mResender = null;
    /**
     * Read by every state check. It is set to 1 on connecting, 2 on connected, 4 on login success,
     * 5 on disconnect, 6 on login failure, 7 on kick, 8 on logoff and 0 by the login reset. The
     * value 3 is only ever tested here.
     */
    private AtomicInteger mStatus = new AtomicInteger(0);
    /**
     * Set true by login() and false after a non-retryable login failure; testLogin and the
     * network-change task do nothing while it is false.
     */
    private boolean mLoginReady = false;

    private int mNetType = 0;
    /**
     * Exposed through getMsgSeq and setMsgSeq; nothing in this class advances it.
     */
    private int mMsgSeq = 1;
    private long mLastLoginStamp = 0L;
    private long mLastPingStamp = 0L;
    /**
     * Offset added to a local time to get server time. It is loaded from "LAST_DELTA_TIME" at
     * construction and refreshed by each accepted server-stamp reply.
     */
    private long mSStampDelta = 0L;
    /**
     * Best half round-trip seen so far, in ms; 0 means no sample yet, so the next reply is
     * accepted without comparison.
     */
    private long mLastDelay = 0L;
    /**
     * Index into the getDelay backoff table. It is incremented after each relogin and reset to 0
     * on login success or on a non-retryable failure.
     */
    private int mRetry = 0;
    /**
     * One hour in ms (3,600,000), the period of the cyclic server-time query started after the
     * first successful login.
     */
    private final static int CYCLE_QUERY_INTERVAL = 60 * 60 * 1000;

    /**
     * Count of consecutive server-stamp replies rejected for an out-of-range delay; it picks the
     * retry delay and is reset by the first accepted reply.
     */
    private int mQrySrvStampRetry = 0;

    /**
     * App-side listeners, each with the set of URIs it wants in onProto; onCidChange notifies only
     * this map.
     */
    private HashMap<LoginSDK.ILoginListener, HashSet<Integer>> mCallbacksMap = new HashMap<LoginSDK.ILoginListener, HashSet<Integer>>();
    /**
     * Listeners registered by the SDK itself; every broadcast that uses both maps visits this one
     * first.
     */
    private HashMap<LoginSDK.ILoginListener, HashSet<Integer>> mSDKCallbacksMap = new HashMap<LoginSDK.ILoginListener, HashSet<Integer>>();
    /**
     * URIs handed to LoginProtoHandler in addition to any listener that registered for them.
     */
    private HashSet<Integer> mUris = new HashSet<Integer>();
    /**
     * Static, so one lock is shared by every LoginMgr instance; it guards needCreateNetChangeTask.
     */
    private static Object changLock = new Object();
    /**
     * True when no NetChangeNotifyTask is pending. It is cleared when a task is posted and set
     * again when that task runs, so a burst of network changes within the 5 s delay produces one
     * task.
     */
    private boolean needCreateNetChangeTask = true;

    // 循环查询服务器时间
    private QueryServerStampTask mQrySStampTask = null;

    /**
     * Order matters here: mLoginInfo must exist before setTestMode stores the package env into it,
     * and setTestMode may start the DNS tests at once.
     */
    public LoginMgr(LoginSDK sdk, int nettype, EnvType envType) {
        mSDK = sdk;
        mLoginInfo = new LoginInfo();
        mLoginLink = new LoginLink(this);
        mProtoHandler = new LoginProtoHandler(this);
        mResender = new LoginResender(this);
        mNetType = nettype;

        // Also assigns mEnv, which testLbs and onLoginRes read.
        setTestMode(envType);

        initUris();

        // Restores the offset written by saveDelta, so getServerStamp gives a corrected time
        // before the first reply of this run.
        mSStampDelta = LoginSharedPreference.getInstance().getLong(
                "LAST_DELTA_TIME", 0L);
    }

    /**
     * Keeps one URI set per listener in the map chosen by isSDKSelf, and registering the same
     * listener again replaces its set. A listener registered in one map is not removed from the
     * other.
     */
    public void register(LoginSDK.ILoginListener cb, HashSet<Integer> uris, boolean isSDKSelf) {
        if (isSDKSelf) {
            if (mSDKCallbacksMap.containsKey(cb)) {
                mSDKCallbacksMap.remove(cb);
            }
            mSDKCallbacksMap.put(cb, uris);
        } else {
            if (mCallbacksMap.containsKey(cb)) {
                mCallbacksMap.remove(cb);
            }
            ProtoLog.log("LoginMgr.register:SDKManager register callback");
            mCallbacksMap.put(cb, uris);
        }
    }

    private void setLoginReady(boolean ready) {
        synchronized (this) {
            mLoginReady = ready;
        }
    }

    /**
     * Detects the current network type and, unless a task is already pending, posts a
     * NetChangeNotifyTask to run 5 s later with the type held before this call as its old network.
     * The task reads mNetType when it runs, so it sees the latest type even if more changes
     * arrived during the delay.
     */
    public void notifyNetChange() {
        int newNet = 0;

        newNet = NetMonitor.detectNetwork(getSDK().getContext());

        synchronized (changLock) {
            if (needCreateNetChangeTask) {
                NetChangeNotifyTask task = new NetChangeNotifyTask(mNetType);
                // 避免频繁快速切换网络导致数据请求失败!
                ProtoHPWorker.getInstance().post(task, 5000);
                needCreateNetChangeTask = false;
            }
            ProtoLog.log("LoginMgr.notifyNetChange,oldnet/net=" + mNetType + "/" + newNet);
        }

        // 记录网络相关的事件
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A non-zero type after 0 logs "ne", a non-zero type after a non-zero type logs "ns", and
        // a new type of 0 logs "nd".
        if (newNet != 0 && mNetType == 0) {
            // 网络断开->连接
            params.put("net", newNet);
            LogRecordUtils.logEvent("ne", params);
        } else if (newNet != 0) {
            // 网络切换
            params.put("net", newNet);
            LogRecordUtils.logEvent("ns", params);
        } else {
            // 网络断开
            LogRecordUtils.logEvent("nd");
        }

        // Updated last, after the task was built, so the task's oldNet still holds the type from
        // before this change.
        mNetType = newNet;
    }

    /**
     * Sends a fresh server-stamp query and clears mLastDelay, so a reply is accepted without being
     * compared with delays measured under the old clock.
     */
    public void notifySysTimeChange() {
        ProtoLog.log("LoginMgr.notifySysTimeChange,time:" + System.currentTimeMillis());
        querySrvStamp();
        mLastDelay = 0L; // 最小延迟重新开始
    }

    /**
     * Updates the in-memory cid only when uid is the current user. It always persists cid under
     * "CORP_ID_KEY_" plus uid, the key that onLoginRes compares against.
     */
    public void setCorpID(long uid, int cid) {
        ProtoLog.log("setCorpID " + "uid: " + uid + " cid: " + cid);

        if (uid == LoginMyInfo.getInstance().getUid()) {
            LoginMyInfo.getInstance().setCid(cid);
        } else {
            ProtoLog.error("current SDK uid and uid is not equal.");
        }

        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putInt("CORP_ID_KEY_" + uid, cid));
    }

    /**
     * Sets the address that the next connection uses; fetchLoginIp and useLastLoginIP both go
     * through here.
     */
    public void setLoginInfo(String ip, short port) {
        synchronized (this) {
            mLoginInfo.ip = ip;
            mLoginInfo.port = port;
        }
    }

    /**
     * When wait is true and no address has been saved for this env type, the DNS test task goes to
     * the high-priority worker. In every other case, including when a saved address exists, it
     * goes to the low-priority worker.
     */
    public void testLbs(boolean wait) {
        DnsTestTask task = new DnsTestTask(this, mEnv.getDNS(), mEnv.getDNSPort(), true);
        Object lastIp = LoginSharedPreference.getInstance().getString(
                "DX_SDK_LOGIN_IP_" + mEnv.getType(), "");

        ProtoLog.log("LoginMgr.testLbs, wait=" + wait + ", dns=" + mEnv.getDNS() + ",dns_port="
                + mEnv.getDNSPort());

        if (wait && (lastIp == null || TextUtils.isEmpty((String) lastIp))) {
            ProtoLog.log("LoginMgr.testLbs, wait=" + wait + ", lastIp="
                    + ((lastIp == null) ? 0 : lastIp));
            ProtoHPWorker.getInstance().post(task);
        } else {
            ProtoLPWorker.getInstance().post(task);
        }
    }

    /**
     * Posts the HTTP DNS test for the env's HTTP host name onto AsyncExecutor.
     */
    public void testHttps() {
        HttpDNSTestTask task = new HttpDNSTestTask(mEnv.getHttpHostName());
        AsyncExecutor.getInstance().post(task);
    }

    // 重连接入
    public void testLogin() {
        // Cancels any open "alh" event first, so an attempt that is skipped below leaves no event
        // open.
        LogRecordUtils.asyncLogEventCancel("alh", "");

        // mLoginReady is set only by login(); before that call, or after a non-retryable failure,
        // nothing is retried.
        if (!mLoginReady) {
            ProtoLog.error("LoginMgr.testLogin, login not ready");
            return;
        }
        ProtoLog.log("LoginMgr.testLogin");

        int status = mStatus.get();
        // Statuses 3, 6, 7 and 8 stop here; see needReconnect.
        if (!needReconnect(status))
            return;

        // If there is no network, poll for it every 500ms.
        if (NetMonitor.hasNetwork(mSDK.getContext())) {
            ProtoLog.log("testLogin ,has net");
            // At status 4 a normal ping goes out first and testLoginTask runs 5.5 s later. It then
            // reconnects only if mLoginLink reports at least one ping timeout.
            if (status == 4) {
                sendNormalPing(); // 立刻发送普通ping包试探

                ProtoHPWorker.getInstance().post(testLoginTask, 5500); // 默认5500
            } else {
                ProtoHPWorker.getInstance().post(testLoginTask);
            }
        } else {
            // Without a network, checkNetTask polls every 500 ms for up to 5 s.
            ProtoHPWorker.getInstance().post(checkNetTask, 500);
        }
    }

    // 网络抖动时间判定
    private final Runnable checkNetTask = new Runnable() {
        // Shared by every run of this single Runnable instance; 0 means no check window is open.
        private long startTime = 0L; // 记录检测开始时间

        @Override
        public void run() {

            // 检测开始，设置开始时间
            if (0 == startTime) {
                startTime = System.currentTimeMillis();
            }

            // Example: the window opens at t=0 and polls in 500 ms steps. If a network appears at
            // 1500 ms, the window closes and testLoginTask runs directly on this thread. If there
            // is still none at 5000 ms, polling stops without a reconnect.
            if (NetMonitor.hasNetwork(mSDK.getContext())) {
                // 1、成功，重置起始时间
                startTime = 0;
                // 2、test login
                testLoginTask.run();
            } else {
                // 3、如果5s 没网接，停止检测
                if (System.currentTimeMillis() - startTime >= 5000) {
                    // 超时停止
                    startTime = 0;
                    ProtoLog.error("testLogin, checkNetTask ,5s no net, finish test login");
                } else {
                    // 4、没有超过5s，重新调度
                    ProtoHPWorker.getInstance().post(this, 500);
                }
            }
        }
    };

    /**
     * Returns false for 6, 7 and 8, which only login or loginInner reset to 0, and for 3, which
     * the log calls LOGINING. Every other value, including 4 and 5, allows a reconnect.
     */
    private boolean needReconnect(int status) {
        boolean canReconnect = true;
        if (status == 7 || status == 8 || status == 6) {
            canReconnect = false;
            ProtoLog.log("LoginMgr.testLogin, cant reconnect, mStatus=" + status);
        } else if (status == 3) {
            ProtoLog.log("LoginMgr.testLogin, status==LOGINING");
            canReconnect = false;
        }
        return canReconnect;
    }

    private final Runnable testLoginTask = new Runnable() {
        @Override
        public void run() {
            // Read again because the status may have changed during the 5.5 s delay or the network
            // wait.
            int current_status = mStatus.get(); // 再次获取current status状态
            ProtoLog.error("testLogin, testLoginTask ,current status = " + current_status);
            // 普通ping法无响应-> 立即tcp链路重连->无网络，循环->有网络
            if (4 == current_status) {
                // One or more ping timeouts means the logged-in link is given up: the ping check
                // timer is removed and status moves to 5 before the reconnect below.
                if (mLoginLink.getPingTimeOutNum() > 0) {
                    mLoginLink.removePingCheckTimer();
                    setStatus(5);
                } else {
                    ProtoLog.log("LoginMgr.testLogin, status==LOGINED and no time out ping");
                    return; // 没有超时不再进行后续处理
                }
            }
            if (needReconnect(current_status)) {
                // Switches to the saved last good address only while the env default address is
                // still in use.
                useLastLoginIP();
                reconnect(true);
            }
        }
    };

    /**
     * With needLogRecord, the "alh" async event is cancelled and restarted so it times this
     * attempt from now. The link is closed before reconnect(true), and the last ping stamp is
     * cleared so no stamp from the old connection survives.
     */
    private void reconnect(boolean needLogRecord) {
        if (needLogRecord) {
            LogRecordUtils.asyncLogEventCancel("alh", "");
            LogRecordUtils.asyncLogEventStart("alh", "");
        }
        mLoginLink.close();
        mLoginLink.reconnect(true);

        setLastPingStamp(0L);
    }

    public void notifyAppForeground() {
    }

    // 重新获取iplist, 重试
    public void refetchLoginIp() {
        // The retry count is read on the caller thread before posting, so the logged value
        // reflects the moment of the request.
        final int retries = mLoginLink.getSocketRetryNum();
        ProtoWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Drops the address that just failed. When none is left, a fresh DNS test starts
                // and any open "alh" event ends with reason 10002 and the retry count; otherwise
                // the next address is taken.
                LoginIPInfos.getInstance().removeAddr(mLoginInfo.ip, mLoginInfo.port);
                if (LoginIPInfos.getInstance().getAddrCount() < 1) { // 少与1个时重新dns
                    testLbs(false);
                    if (LogRecordUtils.asyncLogEventExist("alh", "")) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("net",
                                NetMonitor.detectNetwork(mSDK.getContext()));
                        params.put("reason", 10002);
                        params.put("retries", retries);

                        LogRecordUtils.asyncLogEventEnd("alh", "", params); // 统计错误类型和错误重试次数
                    }
                } else {
                    fetchLoginIp();
                }
            }
        });
    }

    // 从iplist下获取ip, start
    private void fetchLoginIp() {
        // Leaves the current address unchanged when LoginIPInfos returns null.
        Pair<String, Short> addr = LoginIPInfos.getInstance().getAddr();
        if (addr != null) {
            setLoginInfo(addr.first, addr.second);
        }
    }

    /**
     * Returns true when uid or cookie differs from the stored user info, and false when both
     * match; it does not log in itself.
     */
    public boolean forceLogin(final long uid, final String cookie) {
        if (uid != LoginMyInfo.getInstance().getUid()
                || !TextUtils.equals(cookie, LoginMyInfo.getInstance().getCookie()))
            return true;
        else
            return false;
    }

    // 启动登录，主要逻辑,只在这里设置状态为登录中、已登录
    public void login(final boolean force) {
        // Any open "alh" event is cancelled here because reconnect(true) below starts a new one.
        // force skips the check that refuses statuses 3 and 4. Statuses 6, 7 and 8 are reset to 0
        // so that later needReconnect checks accept the session again.
        LogRecordUtils.asyncLogEventCancel("alh", "");
        ProtoHPWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        int status = mStatus.get();

                        if (force || (status != 3 && status != 4)) {
                            if (status == 7 || status == 8
                                    || status == 6) { // 前三个状态逻辑里不处理
                                setStatus(0);
                            }
                            useLastLoginIP();
                            reconnect(true);
                        } else {
                            ProtoLog.error("LoginMgr.login, status==LOGINING, status=" + status);
                        }
                    }
                });
        // Runs on the caller thread right away, so the session is ready before the posted task
        // performs its status check.
        setLoginReady(true);
    }

    // 必须在worker中运行, 启动登录
    private void loginInner() {
        // Runs on ProtoWorker through relogin. Unlike login, it never forces, keeps the current
        // address and calls reconnect(false), so the "alh" event is not restarted.
        int status = mStatus.get();
        if (status != 3 && status != 4) {
            if (status == 7 || status == 8
                    || status == 6) { // 前三个状态逻辑里不处理
                setStatus(0);
            }
            reconnect(false);
        } else {
            ProtoLog.error("LoginMgr.login, status==LOGINING, status=" + status);
        }
    }

    private void useLastLoginIP() {
        // Acts only while the current address equals the env default; any other address, such as
        // one taken from LoginIPInfos, is kept. A saved address, keyed by env type, counts only
        // with a non-empty ip and a non-zero port.
        if (!mLoginInfo.ip.equals(mLoginInfo.env.getIp())
                || mLoginInfo.port != mLoginInfo.env.getPort()) { // lvs已测试
            ProtoLog.log("LoginMgr.useLastLoginIP, finish test lvs");
            return;
        }

        EnvType type = mLoginInfo.env.getType();
        String lastIp = LoginSharedPreference.getInstance().getString(
                "DX_SDK_LOGIN_IP_" + type, "");
        int lastPort = LoginSharedPreference.getInstance().getInt(
                "DX_SDK_LOGIN_PORT_" + type, 0);
        if (lastIp != null && !TextUtils.isEmpty(lastIp) && lastPort != 0) {
            setLoginInfo(lastIp, (short) lastPort);
        }
    }

    public void relogin() {
        // Waits getDelay() for the current mRetry, then logs in again and increments mRetry.
        // Example: the third relogin after a reset sees mRetry 2 and waits 10 s.
        ProtoWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LoginMgr.this.loginInner();
                synchronized (LoginMgr.this) {
                    mRetry++;
                }
            }
        }, getDelay());
    }

    /**
     * When not connected, fires onLogoff(false) locally and returns true without sending anything;
     * otherwise returns what sendLogOff reports.
     */
    public boolean logoff() {
        boolean result = logout();
        return result;
    }

    private boolean logout() {
        boolean result = true;
        if (!mLoginLink.isConnected()) {
            ProtoLog.log("LoginSDK.logoff, not connected yet.");
            onLogoff(false);
        } else {
            result = mLoginLink.sendLogOff();
        }
        return result;
    }

    /**
     * Closes and drops the link, releases the three worker queues and the log report service,
     * resets user info and empties both listener maps.
     */
    public void release() {
        ProtoLog.log("LoginMgr.release.");
        mLoginLink.close();
        mLoginLink = null;
        ProtoWorker.getInstance().release();
        ProtoHPWorker.getInstance().release();
        ProtoLPWorker.getInstance().release();
        LoginMyInfo.getInstance().uInfoReset();
        LogReportService.getInstance().release();
        if (mSDKCallbacksMap != null) {
            mSDKCallbacksMap.clear();
        }

        if (mCallbacksMap != null) {
            mCallbacksMap.clear();
        }
        FileManagerHelper.releaseInstance();
    }

    private void resendMsgs() {
        mResender.resend();
    }

    /**
     * Like every send method here, it only queues a task on the high-priority worker and returns;
     * the send itself happens later.
     */
    public void send(byte[] buf) {
        sendAsync(buf);
    }

    /**
     * Wraps the payload in a PSendReq with uid, peer and seq before the marshalled bytes are
     * queued.
     */
    public void sendLogin(int uid, int peer, int seq, byte[] buf) {

        PSendReq sendreq = new PSendReq(uid, peer, seq, buf);
        sendAsync(sendreq.marshall());
    }
    
    public void sendTransUp(short svid, byte[] buf) {
        // The sender uid is the current user's, read when the task is built.
        SendTransTask task = new SendTransTask(this, svid, LoginMyInfo.getInstance().getUid(), buf);
        ProtoHPWorker.getInstance().post(task);
    }
    
    public void sendTransDest(long dest, byte[] buf) {
        SendTransDestTask task = new SendTransDestTask(this, dest, buf);
        ProtoHPWorker.getInstance().post(task);
    }

    public void sendPeer(int uid, int peer, byte[] buf) {
        SendPeerTask task = new SendPeerTask(this, uid, peer, buf);
        ProtoHPWorker.getInstance().post(task);
    }

    private void sendAsync(byte[] buf) {
        SendTask task = new SendTask(this, buf);
        ProtoHPWorker.getInstance().post(task);
    }

    void setAppToken(String token) {
        LoginMyInfo.getInstance().setToken(token);
    }

    /**
     * Local ms plus mSStampDelta. Example: a delta of 3,900 and a local time of 1,000,000 give
     * 1,003,900.
     */
    public long getServerStamp(long lstamp) {
        return mSStampDelta + lstamp;
    }

    public void setMyNick(String nick) {
        LoginMyInfo.getInstance().setNick(nick);
    }

    public int getStatus() {
        return mStatus.get();
    }

    /**
     * A plain atomic set; callers check the old value themselves, so transitions are not validated
     * here.
     */
    public void setStatus(int status) {
        ProtoLog.log("LoginMgr.setStatus, old/new=" + mStatus.get() + "/" + status);
        mStatus.set(status);
    }

    public int getVersion() {
        return 0;
    }

    /**
     * Stores the env type in LoginConfig and in the "env_type" preference before doing anything
     * else. The DNS and HTTP DNS tests start unless the env is ENV_DEVELOP, and testLbs(true) lets
     * the DNS test take the high-priority path when no address has been saved.
     */
    public void setTestMode(EnvType envType) {
        LoginConfig.getInstance().setPackageEnvType(envType);
        ProtoLog.log("LoginMgr.setTestMode,type = " + envType);
        mEnv = PackageEnvFactory.getInstance();
        mLoginInfo.setPackageEnv(mEnv);
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putString("env_type", mEnv.getType().toString()));
        if (mEnv == null || mEnv.getType() == EnvType.ENV_DEVELOP)// 开发环境不测试
            return;
        testLbs(true);
        testHttps();
    }

    public EnvType getTestMode() {
        return LoginConfig.getInstance().getPackageEnvType();
    }

    public int getIspType() {
        return 0;
    }

    public int getNetType() {
        return mNetType;
    }

    public long getLastLoginStamp() {
        return mLastLoginStamp;
    }

    public void setLastPingStamp(long stamp) {
        synchronized (this) {
            mLastPingStamp = stamp;
        }
    }

    public long getLastPingStamp() {
        return mLastPingStamp;
    }

    public LoginSDK getSDK() {
        return mSDK;
    }

    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    public LoginLink getLoginLink() {
        return mLoginLink;
    }

    public LoginProtoHandler getProtoHandler() {
        return mProtoHandler;
    }

    public LoginResender getResender() {
        return mResender;
    }

    /**
     * Sends uid, app id, cookie, token and the app package name in a LoginUpdateTokenTask on
     * AsyncExecutor; onLoginRes calls it after each successful login.
     */
    private void updateAppToken() {
        String packageName = mSDK.getContext().getPackageName();

        LoginUpdateTokenTask task = new LoginUpdateTokenTask(LoginMyInfo.getInstance().getUid(),
                LoginMyInfo.getInstance().getAppId(), LoginMyInfo.getInstance().getCookie(),
                LoginMyInfo.getInstance().getToken(), packageName);

        AsyncExecutor.getInstance().post(task);
    }

    /**
     * Statuses 3 and 4 are logged as invalid and ignored. Otherwise status becomes 2, the ping
     * stamp is cleared, the LoginTask for the current uid is queued, and both maps hear
     * onConnected, SDK listeners first.
     */
    public void onConnected() {
        int status = mStatus.get();
        ProtoLog.log("LoginMgr.onConnected, status=" + status);
        if (status == 4 || status == 3) {
            // 应该不会发生这种情况
            ProtoLog.error("LoginMgr.onConnected, invalid status=" + status);
        } else {
            setStatus(2);
            setLastPingStamp(0L); // 空闲状态 ping
            final long uid = LoginMyInfo.getInstance().getUid();

            // login with check token with async
            LoginTask task = new LoginTask(this, uid);
            ProtoHPWorker.getInstance().post(task);

            for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
                if (cb != null) {
                    cb.onConnected();
                }
            }
            for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
                if (cb != null) {
                    cb.onConnected();
                }
            }
        }
    }

    /**
     * Sets status 1 unconditionally, even from 6, 7 or 8, then notifies SDK listeners and then app
     * listeners.
     */
    public void onConnecting() {
        ProtoLog.log("LoginMgr.onConnecting, status=" + mStatus.get());

        setStatus(1);

        for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onConnecting();
            }
        }
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onConnecting();
            }
        }
    }

    /**
     * Statuses 6, 7 and 8 keep their value and start no reconnect. Any other status becomes 5 and
     * reconnects at once when a network exists; without one, the open "alh" event ends with net 0
     * and reason 1. In every case the ping stamp is cleared and all listeners are notified.
     */
    public void onDisconnected() {// 转换状态
        int status = mStatus.get();
        ProtoLog.log("LoginMgr.onDisconnected, status=" + status);

        if (status == 7 || status == 8 || status == 6) {
            // 退出时，状态上报不处理
        } else {
            setStatus(5);
            boolean hasNetwork = NetMonitor.hasNetwork(mSDK.getContext());
            ProtoLog.log("LoginMgr,onDisconnected,hasNetwork=" + hasNetwork);
            if (hasNetwork) {
                mLoginLink.reconnect(false);
            } else {
                // 记录事件，无网络不申请
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("net", 0);
                params.put("retries", mLoginLink != null ? mLoginLink.getSocketRetryNum() : 0);
                params.put("reason", (short) 1);
                LogRecordUtils.asyncLogEventEnd("alh", "", params);
            }
        }

        setLastPingStamp(0L);

        for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onDisconnected();
            }
        }
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onDisconnected();
            }
        }
    }

    /**
     * Notifies only the app listeners in mCallbacksMap, not the SDK map.
     */
    public void onCidChange(long uid, int oldCid, int newCid) {
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onCidChange(uid, oldCid, newCid);
            }
        }
    }

    /**
     * Syncs the corp id and closes the "lgsess" event. On res 0 it stores the identity, schedules
     * server-time queries, sets status 4 and updates the saved address. Any other res sets status
     * 6 and then either schedules a retry and returns, or, for the listed non-retryable codes,
     * stops auto-login. Only success and non-retryable failures reach the "alh" event end and the
     * listener callbacks at the bottom.
     */
    public void onLoginRes(int res, long uid, String passport, String cookie, String lastDeviceData) {
        ProtoLog.log("LoginMgr.onLoginRes, res=" + res + ", uid=" + uid + ", cookie="
                + cookie + ", ip=" + mLoginInfo.ip + ", port=" + mLoginInfo.port + ",lastDeviceData = "
                + lastDeviceData);

        int cid = LoginMyInfo.getInstance().parseCid(lastDeviceData);
        // 设置corp id
        int oldCid = LoginSharedPreference.getInstance().getInt(
                "CORP_ID_KEY_" + uid, -1);
        // A missing saved cid reads as -1 and always triggers this branch. Example: saved 5 and
        // parsed 7 fire onCidChange with the in-memory cid as the old value and 7 as the new one,
        // then persist 7.
        if (cid != oldCid || oldCid == -1) {
            onCidChange(uid, LoginMyInfo.getInstance().getCid(), cid);
            setCorpID(uid, cid);
        }

        int net = NetMonitor.detectNetwork(mSDK.getContext());
        String sessionId = LogRecordUtils.getCurrentLogSessionId();
        HashMap<String, Object> paramsLS = new HashMap<String, Object>();
        paramsLS.put("net", net);
        paramsLS.put("reason", res);
        LogRecordUtils.asyncLogEventEnd("lgsess", sessionId, paramsLS);

        int mRetry = this.mRetry;

        if (res == 0) {
            LoginMyInfo.getInstance().setUid(uid);
            LoginMyInfo.getInstance().setCookie(cookie);
            LoginMyInfo.getInstance().setPassport(passport);
            LoginMyInfo.getInstance().setLastDeviceData(lastDeviceData);

            // The link's login phase is stopped first, then the server time is queried at once.
            mLoginLink.stopLogin();
            querySrvStamp();

            // Besides the immediate query, one-shot checks run at 1 and 3 minutes. Each queries
            // only if the SDK still reports status 4 and at least its interval has passed since
            // mLastLoginStamp.
            ProtoLPWorker.getInstance().post(new QueryServerStampTask(60000, false), 60000);
            ProtoLPWorker.getInstance().post(new QueryServerStampTask(60000 * 3, false),
                    60000 * 3);
            // The hourly cyclic task is created once per LoginMgr, so later logins do not stack
            // extra cycles.
            if (mQrySStampTask == null) {
                mQrySStampTask = new QueryServerStampTask(CYCLE_QUERY_INTERVAL, true);
                ProtoLPWorker.getInstance().post(mQrySStampTask, CYCLE_QUERY_INTERVAL);
            }

            setStatus(4);
            // Set right after the tasks are posted; they run no sooner than 60 s later and compare
            // against this stamp.
            mLastLoginStamp = System.currentTimeMillis();

            // login ok
            updateAppToken();

            // Resets the backoff, so the next relogin waits 2 s again.
            synchronized (this) {
                this.mRetry = 0;
            }

            // A fallback address that logged in is not saved; a new DNS test runs instead. Any
            // other address is saved, along with the current time as its success time, when it
            // differs from the saved ip (ignoring case) or port.
            if (LoginIPInfos.getInstance().isFallback()
                    && LoginIPInfos.getInstance().existInFallback(mLoginInfo.ip, mLoginInfo.port)) { // 存在于LoginIPInfos中保证fallback优先登录
                testLbs(false);
            } else { // 非fallback
                String lastIp = LoginSharedPreference.getInstance().getString(
                        "DX_SDK_LOGIN_IP_" + mEnv.getType(), "");
                int lastPort = LoginSharedPreference.getInstance().getInt(
                        "DX_SDK_LOGIN_PORT_" + mEnv.getType(), 0);
                if (!lastIp.equalsIgnoreCase(mLoginInfo.ip) || lastPort != mLoginInfo.port) {
                    LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                            .putString("DX_SDK_LOGIN_IP_" + mEnv.getType(),
                                    mLoginInfo.ip));
                    LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                            .putInt("DX_SDK_LOGIN_PORT_" + mEnv.getType(),
                                    mLoginInfo.port));
                    LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                            .putLong("LOGIN_SUCC_TIME_" + mEnv.getType(),
                                    System.currentTimeMillis()));
                }
            }

            // A saved address expires 12 hours (43,200,000 ms) after its success time. Because
            // that time is written only when the address changes, an address reused for more than
            // 12 h is cleared and tested again.
            long succTime = LoginSharedPreference.getInstance().getLong(
                    "LOGIN_SUCC_TIME_" + mEnv.getType(), 0);
            if (succTime != 0 && System.currentTimeMillis() - succTime > 12 * 60 * 60 * 1000) {
                LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                        .putString("DX_SDK_LOGIN_IP_" + mEnv.getType(), ""));
                LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                        .putInt("DX_SDK_LOGIN_PORT_" + mEnv.getType(), 0));
                testLbs(false);
            }

            // 记录登录成功事件
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("sessionId", sessionId);
            params.put("cid", cid);
            params.put("uid", uid);
            params.put("net", net);
            LogRecordUtils.asyncLogEventEnd("lgss", sessionId, params);
        } else {
            // Status 6 blocks needReconnect and network-change reconnects until login or
            // loginInner resets it.
            setStatus(6); // 登录失败
            mLoginLink.stopLogin();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("sessionId", sessionId);
            params.put("net", net);
            params.put("reason", res);
            LogRecordUtils.logEvent("lger", params);

            LogRecordUtils.asyncLogEventCancel("lgss", sessionId);

            // 根据错误类型重连或刷新地址
            if (res == 2 || res == 14) {
                // Codes 2 and 14 drop the current address before retrying, while 25, 26 and 28
                // retry with the same address. Retries return early, so neither the "alh" end nor
                // the listeners run.
                refetchLoginIp();
                relogin();
                return;
            }

            if (res == 25
                    || res == 26
                    || res == 28) {
                relogin();
                return;
            }

            // 以下错误不重连
            if (res == 19 || res == 20
                    || res == 24 || res == 1000
                    || res == 7
                    || res == 15 || res == 21
                    || res == 22 || res == 17) {
                // These codes clear user info, reset the backoff and mark the session not ready,
                // so testLogin and network changes stop reconnecting until login() is called
                // again.
                LoginMyInfo.getInstance().uInfoReset();
                synchronized (this) {
                    // 清空uid,token,cookie 并停止自动登录
                    this.mRetry = 0;
                }

                setLoginReady(false);
            } else {
                // Any code not listed above counts as retryable.
                relogin();
                return;
            }
        }
        
        // Reached only on success or a non-retryable failure; records net, result code and socket
        // retry count.
        HashMap<String, Object> paramsAL = new HashMap<String, Object>();
        paramsAL.put("net", net);
        paramsAL.put("reason", res);
        paramsAL.put("retries", mLoginLink.getSocketRetryNum());
        LogRecordUtils.asyncLogEventEnd("alh", "", paramsAL);

        // SDK listeners get the result before app listeners, and the cid passed is the one parsed
        // from lastDeviceData.
        if (mSDKCallbacksMap != null && !mSDKCallbacksMap.isEmpty()) {
            for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
                if (cb != null) {
                    cb.onLoginRes(res, uid, cid, cookie, lastDeviceData);
                }
            }
        }

        if (mCallbacksMap != null && !mCallbacksMap.isEmpty()) {
            for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
                if (cb != null) {
                    cb.onLoginRes(res, uid, cid, cookie, lastDeviceData);
                }
            }
        } else {
            ProtoLog.log("LoginMgr.onLoginRes, mCallbacksMap = null, res=" + res + ", uid=" + uid
                    + ", cookie=" + cookie + ", ip=" + mLoginInfo.ip + ", port="
                    + mLoginInfo.port);
        }
    }

    /**
     * Listeners are told first; then the logout timer is removed, status becomes 8 and user info
     * is reset.
     */
    public void onLogoff(boolean send) {
        ProtoLog.log("LoginMgr.onLogoff, send=" + send);
        for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onLogoff(send);
            }
        }
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onLogoff(send);
            }
        }
        mLoginLink.removeLogoutTimer();
        setStatus(8); // 注销成功
        LoginMyInfo.getInstance().uInfoReset();
    }

    /**
     * Sends only the local send time; onQrySrvTimestampRes takes lstamp back to measure the round
     * trip.
     */
    private void querySrvStamp() {
        PQrySrvTimestamp req = new PQrySrvTimestamp();
        req.lstamp = System.currentTimeMillis();

        sendAsync(req.marshall());
    }

    /**
     * Pending resends are cleared before status 7 is set and listeners hear onKickoff.
     */
    public void onKick(long uid, int reason) {
        ProtoLog.log("LoginMgr.onKick, uid=" + uid + ", reason=" + reason);

        mResender.clear();
        setStatus(7);
        LoginMyInfo.getInstance().uInfoReset();

        for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onKickoff(uid, reason);
            }
        }
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onKickoff(uid, reason);
            }
        }
    }

    /**
     * The given stamp becomes the last ping stamp, and both the fast-ping and ping-check timers
     * are removed.
     */
    public void onPing(long uid, long stamp) {
        ProtoLog.log("LoginMgr.onPing");

        setLastPingStamp(stamp);
        mLoginLink.removeFastPingTimer();
        mLoginLink.removePingCheckTimer();
    }


    /**
     * The delay is half the round trip. Replies with a delay of 0 or less, or 5000 ms or more, are
     * rejected and queried again after a growing pause.
     */
    public void onQrySrvTimestampRes(long lstamp, long sstamp) {
        long delay = (System.currentTimeMillis() - lstamp) / 2;
        if (delay > 0 && delay < 5000) {
            mQrySrvStampRetry = 0;

            ProtoLog.log("LoginMgr.onQrySrvTimestampRes, delay=" + delay + ", lastDeltaT=" + mSStampDelta
                    + ", last=" + mLastDelay + ", lstamp=" + lstamp + ", sstamp=" + sstamp);
            // Example: lstamp 1000, a reply handled at 1200 and sstamp 5000 give delay 100 and
            // delta 3900. Against a previous 300, delay 100 is taken because 200 < 300. Delay 250
            // lies within ±100, so the average 275 gives delta = sstamp - lstamp - 275. Delay 450
            // changes nothing, yet the current delta is still saved and broadcast.
            if (mLastDelay != 0L) {
                if (delay + 100 < mLastDelay) { // 取更优的delay
                    mSStampDelta = sstamp - lstamp - delay;
                    mLastDelay = delay;
                } else if (delay >= mLastDelay - 100 && delay <= mLastDelay + 100) {
                    // 取平均延迟
                    long delayAvg = (mLastDelay + delay) / 2L;
                    mSStampDelta = sstamp - lstamp - delayAvg;
                    mLastDelay = delayAvg;
                }
            } else {
                mSStampDelta = sstamp - lstamp - delay;
                mLastDelay = delay;
            }
            // Only the delta is persisted, under the key the constructor reads.
            saveDelta(mSStampDelta, mLastDelay);

            onSStampDelta(mSStampDelta);
        } else {
            // delay is invalid 循环获取
            mQrySrvStampRetry++;
            // Retries 1 and 2 wait 500 ms, 3 and 4 wait 5 s, 5 to 9 wait 10 s, and from 10 on each
            // waits 60 s.
            ProtoHPWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    querySrvStamp();
                }
            }, getQrySrvStampDelay(mQrySrvStampRetry));
            ProtoLog.error("LoginMgr.onQrySrvTimestampRes, delay is invalid, dalay=" + delay);
        }
    }

    private void saveDelta(long deltaStamp, long delay) {
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putLong("LAST_DELTA_TIME", deltaStamp));
    }

    /**
     * The cipher is switched on only for rescode 0 with a non-zero isencrypt; the link is told of
     * the reply either way.
     */
    public void onExchangeRes(int rescode, byte isencrypt) {
        ProtoLog.log("LoginMgr.onExchangeRes, rescode=" + rescode + ", isencrypt=" + isencrypt);

        if (rescode == 0 && isencrypt != 0)
            mLoginLink.useCipher(true);

        mLoginLink.onExchangeRes();
    }

    public int getMsgSeq() {
        return mMsgSeq;
    }

    public void setMsgSeq(int val) {
        mMsgSeq = val;
    }

    @SuppressWarnings("unused")
    private String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".").append((ipInt >> 8) & 0xFF).append(".")
                .append((ipInt >> 16) & 0xFF).append(".").append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * These URIs go to LoginProtoHandler in onProto whether or not any listener registered for
     * them.
     */
    private void initUris() {
        // 由LoginProtoHandler处理的uris
        mUris.add(196613);
        mUris.add(196610);
        mUris.add(196708);
        mUris.add(196611);
        mUris.add(196621);
        mUris.add(196620);
        mUris.add(196710);
        mUris.add(196711);
        mUris.add(196623);
        mUris.add(52494436);
        mUris.add(52494437);
    }

    /**
     * One URI can reach several SDK listeners, several app listeners and the internal handler. If
     * none claims it, a "msgerr" event logs the uid and the packet as unwrapped Base64, or null
     * for a null buffer.
     */
    public void onProto(long stamp, int uri, byte[] buf) {
        boolean isValidUri = false;
        for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
            if (cb != null) {
                HashSet<Integer> uris = mSDKCallbacksMap.get(cb);
                if (uris != null && uris.contains(uri)) {
                    isValidUri = true;
                    cb.onProto(uri, buf);
                }
            }
        }
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                HashSet<Integer> uris = mCallbacksMap.get(cb);
                if (uris != null && uris.contains(uri)) {
                    isValidUri = true;
                    cb.onProto(uri, buf);
                }
            }
        }
        if (mUris.contains(uri)) {
            isValidUri = true;
            getProtoHandler().onProto(stamp, uri, buf);
        }
        if (!isValidUri) {
            String s = buf == null ? null : new String(Base64.encode(buf.clone(), Base64.NO_WRAP));
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", LoginMyInfo.getInstance().getUid());
            params.put("packet", s);
            LogRecordUtils.logEvent("msgerr", params);
        }
    }

    /**
     * 用于重连接间隔
     */
    private int getDelay() {
        // mRetry 0 to 7 index the table, from 2 s up to 5 min, and anything larger stays at 5 min.
        // Example: mRetry 4 gives 30 s.
        int[] delay = {2000, 5000, 10000, 15000, 30000, 60000, 120000, 5 * 60000};
        return mRetry <= 7 ? delay[mRetry] : 5 * 60000;
    }

    /*
     * 用于同步服务器时间失败后的重发间隔
     */
    private int getQrySrvStampDelay(int times) {
        // times has already been incremented by the caller, so the first two retries both use 500
        // ms.
        int delay = 500;
        if (times > 2 && times < 5)
            delay = 5000;
        else if (times >= 5 && times < 10)
            delay = 10000;
        else if (times >= 10)
            delay = 60000;
        return delay;
    }

    public void sendFastPing() {
        mLoginLink.sendFastPing();
    }

    public void sendNormalPing() {
        mLoginLink.sendNormalPing();
    }

    /**
     * Ignores other uids. Listeners are notified before the new cid is stored, so during the
     * callbacks LoginMyInfo still holds the previous cid.
     */
    public void onBindCorp(long uid, int newCorpCid, String cname) {
        ProtoLog.log("onBindCorp " + "uid: " + uid + "  newCorpCid: " + newCorpCid + " cname: "
                + cname);
        if (uid != LoginMyInfo.getInstance().getUid()) {
            ProtoLog.error("bind corp, uid is not current uid");
            return;
        }

        for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onBoundCorp(uid, newCorpCid, cname);
            }
        }
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onBoundCorp(uid, newCorpCid, cname);
            }
        }
        setCorpID(uid, newCorpCid);
    }

    /**
     * Stores lastCorpCid before notifying, so listeners see the corp as it was before the unbind;
     * afterwards the cid is set to 0.
     */
    public void onUnbindCorp(long uid, int lastCorpCid, String cname) {
        ProtoLog.log("onUnbindCorp uid: " + uid + " lastCorpCid: " + lastCorpCid + " cname: "
                + cname);
        if (uid != LoginMyInfo.getInstance().getUid()) {
            ProtoLog.error("bind corp, uid is not current uid");
            return;
        }
        setCorpID(uid, lastCorpCid); // 先设置 到解绑之前corp信息

        for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onUnboundCorp(uid, lastCorpCid, cname);
            }
        }
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onUnboundCorp(uid, lastCorpCid, cname);
            }
        }
        setCorpID(uid, 0); // 解绑成功后设置corpId为0
    }

    /**
     * SDK listeners first, then app listeners, each receiving the current offset.
     */
    public void onSStampDelta(long delta) {
        for (LoginSDK.ILoginListener cb : mSDKCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onSStampDelta(delta);
            }
        }
        for (LoginSDK.ILoginListener cb : mCallbacksMap.keySet()) {
            if (cb != null) {
                cb.onSStampDelta(delta);
            }
        }
    }

    /**
     * 提交网络切换事件
     *
     */
    private class NetChangeNotifyTask implements Runnable {
        /**
         * The network type captured when the task was created; it is reported as "net" when the
         * "alh" event ends.
         */
        private int oldNet = 0;

        public NetChangeNotifyTask(int oldNet) {
            this.oldNet = oldNet;
        }

        @Override
        public void run() {
            netChange();
        }

        /**
         * Status is read before the lock. The flag is re-armed first so that a network change
         * during this run schedules a new task. An open "alh" event ends with reason 10001 before
         * reconnect(true) restarts it. After the ready and 6/7/8 checks, no network closes the
         * link and sets status 5; otherwise the link reconnects.
         */
        private void netChange() { // 网络切换成功时走的逻辑
            int status = mStatus.get();
            synchronized (changLock) {
                needCreateNetChangeTask = true;
                ProtoLog.log("LoginMgr.NetChangeNotifyTask.notifyNetChange, new_net\uff1a=" + mNetType
                        + ", mStatus=" + status);
            }
            LogReportService.getInstance().netChange(mNetType);

            if (LogRecordUtils.asyncLogEventExist("alh", "")) { // 必须优先于重连
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("net", oldNet);
                params.put("reason", 10001);
                params.put("retries", mLoginLink.getSocketRetryNum());

                LogRecordUtils.asyncLogEventEnd("alh", "", params); // 统计错误类型和错误重试次数
            }
            if (!mLoginReady) {
                ProtoLog.error("LoginMgr.NetChangeNotifyTask.notifyNetChange, login have not ready, mLoginReady="
                        + mLoginReady);
                return;
            }

            if (status == 7 || status == 8
                    || status == 6) {
                ProtoLog.log("LoginMgr.NetChangeNotifyTask.notifyNetChange, status==KICK/LOGOFF/LOGIN_FAILED "
                        + "do nothing. uid/status="
                        + LoginMyInfo.getInstance().getUid()
                        + "/"
                        + status);
                return;
            }

            if (mNetType == 0) {
                mLoginLink.close();
                setStatus(5);
            } else {
                ProtoLog.log("LoginMgr.NetChangeNotifyTask.notifyNetChange, reconnect!!!");
                reconnect(true);
            }
        }
    }

    /**
     * 定时任务，错过任务后立刻补偿
     *
     */
    public class QueryServerStampTask implements Runnable {
        /**
         * Minimum ms since the last login before a query is sent, and also the repost delay when
         * cycling.
         */
        private int mInterval = 0;
        private boolean mCycle = false;

        public QueryServerStampTask(int interval, boolean cycle) {
            mInterval = interval;
            mCycle = cycle;
        }

        /**
         * stop and start only affect whether the next run reposts itself; a run that is already
         * queued still executes once.
         */
        public void stop() {
            mCycle = false;
        }

        public void start() {
            mCycle = true;
        }

        @Override
        public void run() {
            // Queries only while the SDK reports status 4 and at least mInterval ms have passed
            // since the last successful login.
            if (getSDK().getStatus() == 4
                    && System.currentTimeMillis() - getLastLoginStamp() >= mInterval) {
                querySrvStamp();
            }

            // A cyclic task reposts with the same interval whether or not it queried, so the
            // hourly check continues while the low-priority worker runs.
            if (mCycle) {
                ProtoLPWorker.getInstance().post(this, mInterval);
            }
        }
    }

}
