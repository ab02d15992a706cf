/*
 * Bridges the login client and the network monitor to the IM client's listeners: it registers
 * itself with both when built, turns numeric login statuses into ConnectStatus values, and sends
 * incoming packets either to its own handlers or out to data listeners. A successful login info
 * binds per-user preferences, upload credentials and file proxy config, then opens the user
 * database. The success callback of that open resets message, session and unread state before
 * announcing the connection. Listener sets are guarded by lock or dataLock and copied before each
 * use. Every listener notification runs as a task posted to Notifier rather than on the calling
 * thread.
 */
package com.sankuai.xm.im.connection;

import android.content.Context;
import android.net.NetworkInfo;

import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.proto.protosingal.PDisconnect;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.net.NetUtil;
import com.sankuai.xm.file.proxy.FileProxyConfig;
import com.sankuai.xm.file.proxy.FileProxyManager;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.VersionManager;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.UnreadManager;
import com.sankuai.xm.im.notifier.NotifyTask;
import com.sankuai.xm.im.notifier.Notifier;
import com.sankuai.xm.im.transfer.upload.UploadManager;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.login.LoginClient;
import com.sankuai.xm.login.LoginConfig;
import com.sankuai.xm.login.beans.LoginInfo;
import com.sankuai.xm.login.manager.LoginListener;
import com.sankuai.xm.network.NetworkMonitor;
import com.sankuai.xm.network.analyse.TrafficAnalyser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConnectionManager implements LoginListener, NetworkMonitor.NetworkListener {

    /**
     * lock guards status and the status and connection listener sets; dataLock guards only
     * dataListeners, so copying data listeners never waits on a status change.
     */
    private final Object lock = new Object();
    private final Object dataLock = new Object();

    /**
     * Last value accepted by setConnectStatus, starting at DISCONNECTED; it is compared against
     * each new value so repeats are dropped.
     */
    private ConnectStatus status;
    private HashSet<IMClient.StatusListener> statusListeners;
    private HashSet<IMClient.ConnectionListener> connectionListeners;
    private HashSet<IMClient.DataListener> dataListeners;

    private LoginClient loginManager;
    /**
     * Current user id, where zero means none yet; setCurrentUid never replaces a stored non-zero
     * id with zero.
     */
    private long uid;
    /**
     * Drained by dispatchPendingResults under the instance monitor, not under lock or dataLock.
     */
    private HashSet<IMClient.ResultCallback<Map<Byte, Short>>> pendingCallbacks;
    private PacketHandler packetHandler;

    static {
        com.meituan.android.paladin.b.a("6df07eeb5f2a98c89820d89a6662e1b5");
    }

    public ConnectionManager(Context context) {
        loginManager = LoginClient.getInstance();
        initialize(context);
    }

    /**
     * The listener sets are created before registering with the login client and network monitor,
     * so a callback arriving right after registration finds them ready.
     */
    private void initialize(Context context) {
        NetUtil.init(context);
        status = ConnectStatus.DISCONNECTED;
        statusListeners = new HashSet<>();
        connectionListeners = new HashSet<>();
        dataListeners = new HashSet<>();
        loginManager.registerListener(this);
        NetworkMonitor.getInstance().addListener(this);

        packetHandler = new PacketHandler();
        pendingCallbacks = new HashSet<>();
    }

    /**
     * 添加连接状态监听器
     *
     * @param listener
     */
    public void addConnectionListener(IMClient.ConnectionListener listener) {
        synchronized (lock) {
            connectionListeners.add(listener);
        }
    }

    /**
     * 删除连接状态监听器
     *
     * @param listener
     */
    public void removeConnectionListener(IMClient.ConnectionListener listener) {
        synchronized (lock) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * Each copy method snapshots its set under its lock, so the notification loops iterate a
     * private copy and a listener may add or remove listeners mid-loop without a
     * concurrent-modification error.
     */
    private Set<IMClient.StatusListener> copyStatusListeners() {
        synchronized (lock) {
            HashSet<IMClient.StatusListener> listeners = new HashSet<>();
            if (null != statusListeners) listeners.addAll(statusListeners);
            return listeners;
        }
    }

    private Set<IMClient.ConnectionListener> copyConnectionListeners() {
        synchronized (lock) {
            HashSet<IMClient.ConnectionListener> listeners = new HashSet<>();
            if (null != connectionListeners) {
                listeners.addAll(connectionListeners);
            }
            return listeners;
        }
    }

    private Set<IMClient.DataListener> copyDataListeners() {
        synchronized (dataLock) {
            HashSet<IMClient.DataListener> listeners = new HashSet<>();
            if (null != dataListeners) {
                listeners.addAll(dataListeners);
            }
            return listeners;
        }
    }

    /**
     * 获取loginManager
     */
    public LoginClient getLoginManager() {
        return loginManager;
    }

    /**
     * 登陆操作
     *
     * @param uid   用户id
     * @param token token
     */
    public void login(long uid, String token) {
        // Connects and records the uid at once, then opens the user database with no callback; the
        // full per-user setup runs later, from onLoginInfo.
        loginManager.connect(uid, token);
        setCurrentUid(uid);
        DBProxy.getInstance().openUserDb(uid, false, null);
    }

    /**
     * 注销操作
     */
    public void logout() {
        loginManager.logout();
    }

    public boolean isLoggedIn() {
        return loginManager.isLoggedIn();
    }

    /**
     * 用于记录登录状态
     *
     * @param status
     */
    @Override
    public void onLoginStatus(int status) {
        // Codes without a mapping give null and are ignored, so 5 leaves the status unchanged; 4
        // maps to CONNECTED, which setConnectStatus stores without announcing.
        ConnectStatus connectStatus = toConnectStatus(status);
        if (null != connectStatus) setConnectStatus(connectStatus);
    }

    /**
     * 收到包之后，处理，否则回调给包的监听者
     *
     * @param type
     * @param data
     */
    @Override
    public void onPacket(int type, byte[] data) {
        boolean consume = false;
        // This type is consumed here and decoded by onCloseOtherClientAck. Other types go to
        // packetHandler first, and only packets it declines reach data listeners.
        if (type == 196717) {
            onCloseOtherClientAck(data);
            consume = true;
        } else {
            if (packetHandler != null) {
                consume = packetHandler.handle(type, data);
            }
        }

        if (!consume) {
            Notifier.post(new NotifyTask(IMClient.ConnectionListener.class) {
                @Override
                public void execute() throws Exception {
                    Set<IMClient.DataListener> listeners = copyDataListeners();
                    if (!CollectionUtils2.isEmpty(listeners)) {
                        for (IMClient.DataListener listener : listeners) {
                            // Every listener receives the same byte array reference, so a change
                            // one listener makes to it is seen by the next.
                            listener.onData(type, data);
                        }
                    }
                }
            }.markIdle());
        }
    }

    @Override
    public void onLoginInfo(LoginInfo loginInfo) {
        // Type 0 runs the full setup with the uid saved by login(), passing name, desc and title
        // in that order; any other type is forwarded unchanged as the auth error code.
        if (loginInfo == null) return;
        if (loginInfo.getType() == 0) {
            onLoginResult(uid, loginInfo.getName(), loginInfo.getDesc(), loginInfo.getTitle());
        } else {
            notifyAuthError(loginInfo.getType());
        }
    }

    /**
     * 注销，清空数据
     *
     * @param kickoff
     */
    @Override
    public void onLogoff(boolean kickoff) {
        // Traffic analysis is disabled and the token cleared before the task is posted, so a
        // listener reading the token already sees it cleared.
        TrafficAnalyser.getInstance().disable();
        IMClient.getInstance().setToken((String) null);
        Notifier.post(new NotifyTask(IMClient.ConnectionListener.class) {
            @Override
            public void execute() throws Exception {
                Set<IMClient.ConnectionListener> listeners = copyConnectionListeners();
                if (null != listeners) {
                    for (IMClient.ConnectionListener listener : listeners) {
                        listener.onLogoff(kickoff);
                    }
                }
            }
        }.markDone());
    }

    /**
     * 被踢掉
     *
     * @param kickedId
     * @param errorCode
     */
    @Override
    public void onKickedOut(long kickedId, int errorCode) {
        // Only a kick of the current uid disables traffic analysis and clears the token; listeners
        // hear of every kick, whatever its id.
        if (kickedId == uid) {
            TrafficAnalyser.getInstance().disable();
            IMClient.getInstance().setToken((String) null);
        }
        Notifier.post(new NotifyTask(IMClient.ConnectionListener.class) {
            @Override
            public void execute() throws Exception {
                Set<IMClient.ConnectionListener> listeners = copyConnectionListeners();
                if (null != listeners) {
                    for (IMClient.ConnectionListener listener : listeners) {
                        listener.onKickedOut(kickedId, errorCode);
                    }
                }
            }
        }.markDone());
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        // Regaining the network changes nothing here; the status moves on only when onLoginStatus
        // reports a new code.
        if (null == networkInfo || !networkInfo.isConnected()) {
            setConnectStatus(ConnectStatus.NONE_NET);
        }
    }

    /**
     * Status listeners are told before connection listeners, each receiving the raw type value
     * from LoginInfo.
     */
    private void notifyAuthError(final int authError) {
        Notifier.post(new NotifyTask(IMClient.ConnectionListener.class) {
            @Override
            public void execute() throws Exception {
                Set<IMClient.StatusListener> listeners = copyStatusListeners();
                if (null != listeners) {
                    for (IMClient.StatusListener listener : listeners) {
                        listener.onAuthError(authError);
                    }
                }

                Set<IMClient.ConnectionListener> clisteners = copyConnectionListeners();
                if (null != clisteners) {
                    for (IMClient.ConnectionListener listener : clisteners) {
                        listener.onAuthError(authError);
                    }
                }
            }
        }.markDone());
    }

    /**
     * 登录结果处理
     *
     * @param uid
     * @param info
     * @param n
     * @param error
     */
    private void onLoginResult(final long uid, final String info, final String n, final String error) {
        // The first argument carries the uid stored by login() and is used as the uid.
        // Listeners hear onConnected only from the database-open success callback, so a failed
        // open never reports a connection.
        VersionManager.getInstance().checkVersion();
        setCurrentUid(uid);
        // Preferences are bound to this uid with the client's context and app type; together with
        // setCurrentUid above, this is where a new user replaces the previous one.
        IMSharedPreference.getInstance().init(IMClient.getInstance().getContext(), uid, IMClient.getInstance().getAppType());
        UploadManager.getInstance().setUidAndToken(uid, LoginConfig.getInstance().getAppToken(), LoginConfig.getInstance().getDeviceId(), info);
        FileProxyConfig.getInstance().refreshConfig();
        DBProxy.getInstance().openUserDb(uid, false, new Callback2() {
            @Override
            public void onSuccess(Object o) {
                // The callback value is cast to Boolean and says whether the open succeeded; a
                // false result still resets state and announces the connection.
                handleDbOpened((Boolean) o);
            }

            public void handleDbOpened(Boolean b) {
                onDbOpened(b, uid);
                notifyConnected(uid, info, n, error);
            }

            @Override
            public void onFailure(int code, String reason) {
                // Only logged; onDbOpened is not called, so message, session and unread state stay
                // as they were.
                IMLog.error("zxc onLoginRes, open failure, err = " + reason);
            }
        });
        // Enabled right after the open is requested, without waiting for its callback.
        TrafficAnalyser.getInstance().enable();
    }

    /**
     * Marked urgent; each listener gets onConnected, then onStatusChanged(CONNECTED).
     */
    private void notifyConnected(final long uid, final String info, final String n, final String error) {
        Notifier.post(new NotifyTask(IMClient.ConnectionListener.class) {
            @Override
            public void execute() throws Exception {
                Set<IMClient.StatusListener> listeners = copyStatusListeners();
                if (null != listeners) {
                    for (IMClient.StatusListener listener : listeners) {
                        listener.onConnected(uid, info);
                        listener.onStatusChanged(ConnectStatus.CONNECTED);
                    }
                }

                Set<IMClient.ConnectionListener> clisteners = copyConnectionListeners();
                if (clisteners != null) {
                    for (IMClient.ConnectionListener listener : clisteners) {
                        listener.onConnected(uid, info, n, error);
                        listener.onStatusChanged(ConnectStatus.CONNECTED);
                    }
                }
            }
        }.markUrgent());
    }

    /**
     * The compare and write happen under lock, but the task is posted after leaving it, so
     * listener code never runs while lock is held.
     */
    private void setConnectStatus(final ConnectStatus status) {
        synchronized (lock) {
            // Repeated statuses are dropped. CONNECTED is stored but never announced here; it is
            // announced only by notifyConnected, once the user database is open.
            if (this.status == status)
                return;
            this.status = status;
            if (status == ConnectStatus.CONNECTED)
                return;
        }

        Notifier.post(new NotifyTask(IMClient.ConnectionListener.class) {
            @Override
            public void execute() throws Exception {
                Set<IMClient.StatusListener> listeners = copyStatusListeners();
                if (null != listeners) {
                    for (IMClient.StatusListener listener : listeners) {
                        listener.onStatusChanged(status);
                    }
                }

                Set<IMClient.ConnectionListener> clisteners = copyConnectionListeners();
                if (null != clisteners) {
                    for (IMClient.ConnectionListener listener : clisteners) {
                        listener.onStatusChanged(status);
                    }
                }
            }
        }.markDone());
    }

    /**
     * Any code not listed, such as 5 or -7, leaves connectStatus null, which onLoginStatus
     * ignores.
     */
    private ConnectStatus toConnectStatus(int status) {
        ConnectStatus connectStatus = null;
        switch (status) {
            case -5:
            case 1:
            case 2:
            case 3:
                connectStatus = ConnectStatus.CONNECTING;//连接中
                break;

            case 4:
                connectStatus = ConnectStatus.CONNECTED;//已经连接
                break;

            case -2:
                connectStatus = ConnectStatus.KICKOFF;//踢下线
                break;

            case -4:
                connectStatus = ConnectStatus.AUTH_FAILURE;//认证失败
                break;

            case -3:
                connectStatus = ConnectStatus.LOGOFF;//注销登录
                break;

            case -6:
            case -1:
            case 0:
                connectStatus = ConnectStatus.DISCONNECTED;//连接失败
                break;
        }
        return connectStatus;
    }

    /**
     * 分发
     *
     * @param responses
     */
    private void dispatchPendingResults(Map<Byte, Short> responses) {
        // The pending set is swapped out under the instance monitor and the callbacks run outside
        // it, so each callback fires once, and one added during dispatch waits for the next reply.
        Set<IMClient.ResultCallback<Map<Byte, Short>>> callbacks;
        synchronized (this) {
            callbacks = new HashSet<>(pendingCallbacks);
            pendingCallbacks.clear();
        }

        for (IMClient.ResultCallback<Map<Byte, Short>> callback : callbacks) {
            callback.onResult(responses);
        }
    }

    /**
     * A zero uid skips everything. Success initialises the message manager for the user, and
     * failure resets messages and closes sessions; in both cases unread counts are cleared,
     * sessions reloaded and synced, the file proxy reset and online state decided.
     */
    private void onDbOpened(Boolean success, long uid) {
        if (uid == 0) return;

        if (success) {
            IMClient.getInstance().getMessageManager().initUser(IMClient.getInstance().getContext(), uid,
                    IMClient.getInstance().getAppType());
        } else {
            IMClient.getInstance().getMessageManager().reset(uid);
            IMClient.getInstance().getSessionManager().close();
        }

        IMClient.getInstance().getUnreadManager().clear();
        IMClient.getInstance().getSessionManager().load();
        IMClient.getInstance().getSessionManager().sync();
        FileProxyManager.getInstance().reset();
        initUserSession(uid);
    }

    private void initUserSession(long uid) {
        // restore gets the first-login flag with zero values; the user is marked online when it
        // returns true or when this is a first login, so a false result on a later login gives
        // offline.
        boolean failT = IMClient.getInstance().getUnreadManager().restore(uid, LoginConfig.getInstance().isFirstLogin(), 0, (short) 0);
        boolean isOnLine = failT || LoginConfig.getInstance().isFirstLogin();
        IMClient.getInstance().getSessionManager().setOnline(uid, isOnLine);
    }

    private void setCurrentUid(long uid) {
        // clearPreviousUser sees the raw argument, so setCurrentUid(0) with a stored 42 releases
        // the managers but keeps 42, which is then passed to IMClient.
        clearPreviousUser(uid);
        this.uid = uid == 0 ? this.uid : uid;
        IMClient.getInstance().setUid(this.uid);
    }

    private void clearPreviousUser(long uid) {
        // Nothing is released on the first login (stored uid 0) or when the same uid logs in
        // again; only a switch to a different uid tears down unread, session and message state.
        if (this.uid != 0 && this.uid != uid) {
            UnreadManager.getInstance().release();
            IMClient.getInstance().getSessionManager().release();
            IMClient.getInstance().getUnreadManager().reset();
            IMClient.getInstance().getMessageManager().release();
        }
    }

    private void onCloseOtherClientAck(byte[] data) {
        IMLog.warn("ConnectionManager::onCloseOtherClientAck res");
        PDisconnect ack = new PDisconnect();
        // decode fills the ack from the raw packet, and its result map goes to every pending
        // callback.
        ack.decode(data);
        dispatchPendingResults(ack.getRes());
    }
}
