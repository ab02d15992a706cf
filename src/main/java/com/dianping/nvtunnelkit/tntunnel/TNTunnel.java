/*
 * Base class for a tunnel that spreads requests over several socket connections; subclasses supply
 * the concrete connection type through newConnection. The constructor wires one connection manager
 * into a heartbeat manager, a smart-routing component and a session task manager, together with a
 * socket secure manager for this tunnel's name. Requests enter through send or sendHttp, get an id
 * and a TNSession, and are handed to the task manager. Responses and connection failures come back
 * through postResponse and postBroke, which call the Callback and clear the session. The tunnel
 * starts closed, so startTunnel must run before it is live, and close or a move to background
 * shuts it down again.
 */
package com.dianping.nvtunnelkit.tntunnel;

import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.component.ILifeCycle;
import com.dianping.nvtunnelkit.conn.INvConnectionManager;
import com.dianping.nvtunnelkit.conn.NvBaseConnection;
import com.dianping.nvtunnelkit.conn.NvHeartConnectionManager;
import com.dianping.nvtunnelkit.conn.NvTunnel;
import com.dianping.nvtunnelkit.debug.DebugEvent;
import com.dianping.nvtunnelkit.debug.DebugEventObserver;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.ext.INvSmartRouting;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.ext.TNSmartRouting;
import com.dianping.nvtunnelkit.ext.TunnelKitMonitor;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.secure.NormalCacheSecureInfo;
import com.dianping.nvtunnelkit.utils.NetworkUtils;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * multi-connection tunnel abstract class
 */
@SuppressWarnings("unused")
public abstract class TNTunnel<T extends TNBaseConnection> implements NvTunnel<T>, DebugEventObserver, INvSmartRouting<T> {

    private static final String TAG = "NvTunnelKit/TNTunnel";

    /**
     * Sessions keyed by request id. Only sessions whose request is marked isHttp are put here, so
     * lookups by id in getSession, cancelForSessionId, postResponse and postBroke find only those.
     */
    private final ConcurrentHashMap<String, TNSession<T>> mRunningSessions = new ConcurrentHashMap<>();

    private Context mContext;

    private TNTunnelConfig mTNTunnelConfig;

    /**
     * Starts true, so the tunnel counts as closed until startTunnel runs. Key-creation events that
     * arrive while it is closed are ignored.
     */
    private AtomicBoolean mClosed = new AtomicBoolean(true);

    private TNAddressDelegate mTNAddressDelegate;

    /**
     * By default, going to background closes the tunnel and coming back to foreground starts it
     * again. TNTunnelBackgroundHelper triggers this through getLifeCycle, and setLifeCycle
     * replaces the behaviour.
     */
    private ILifeCycle mLifeCycle = new ILifeCycle() {

        @Override
        public void onBackgroundState(boolean isBackground) {
            if (isBackground) {
                // close tunnel when in background.
                TNTunnel.this.close();
            } else {
                TNTunnel.this.startTunnel();
            }
        }
    };

    private INvConnectionManager<T> mTNConnectionManager;

    private SocketSecureManager mSocketSecureManager;

    private NvHeartConnectionManager<T> mNvHeartConnectionManager;

    private TNSessionTaskManager<T> mTNSessionTaskManager;

    private INvSmartRouting<T> mTNSmartRouting;

    private Callback mCallback;

    public TNTunnel(Context context, TNTunnelConfig tunnelConfig, TNAddressDelegate tnAddressDelegate) {
        // Keeps the application context rather than the one passed in, so the tunnel does not hold
        // on to a shorter-lived context.
        mContext = context.getApplicationContext();
        NetworkUtils.init(mContext);
        // A name is required because it also names the secure manager and the cached secure info.
        if (StringUtils.isEmpty(tunnelConfig.getTunnelName())) {
            throw new IllegalArgumentException("TunnelName can not be an empty.");
        }

        mTNAddressDelegate = tnAddressDelegate;
        mTNTunnelConfig = tunnelConfig;

        // The connection manager is built first because the heartbeat manager, smart routing and
        // session task manager all receive it. The count and multi-connection flag are copied
        // here, so a later updateConfig does not change them.
        mTNConnectionManager = new TNConnectionManager<>(this);
        mTNConnectionManager.setMaxConnectionCount(tunnelConfig.getMaxConnectionCount());
        mTNConnectionManager.setMultiConnection(tunnelConfig.isMultiConnection());

        mNvHeartConnectionManager = NvHeartConnectionManager.newInstance(mTNConnectionManager);
        mTNSmartRouting = new TNSmartRouting<>(this, mTNConnectionManager, mTNTunnelConfig.getSmartRoutingConfig(), mTNAddressDelegate);

        // There is one secure manager per tunnel name. It must exist before the task manager is
        // built, and it is passed to every connection made by createConnection.
        mSocketSecureManager = SocketSecureManager.newInstance(tunnelConfig.getTunnelName());
        initSocketSecureManager(mSocketSecureManager);

        mTNSessionTaskManager = new TNSessionTaskManager<>(this, mTNConnectionManager, mSocketSecureManager);
        // Registers for debug events. Because accept returns true, every event reaches
        // onDebugEventReceived.
        DebugManager.getInstance().addDebugEvent(this);
    }

    /**
     * Called from the constructor after mContext and mTNTunnelConfig are assigned, since both are
     * read here. Subclasses may override it to set up the secure manager differently.
     */
    protected void initSocketSecureManager(SocketSecureManager secureManager) {
        if (secureManager == null) {
            return;
        }
        if (mTNTunnelConfig.isCacheSecureInfo()) {
            secureManager.setCacheSecureInfo(new NormalCacheSecureInfo(mContext, mTNTunnelConfig.getTunnelName()));
        }
        secureManager.addOnSocketSecureManagerEventLisenter(new SocketSecureManager.OnSocketSecureManagerEventLisenter() {
            @Override
            public void onSignB2KeyEvent(boolean isDownB2Info, String srcHexB2Key, int errorStatus) {
            }

            @Override
            public void onCreateB2KeyInfoEvent(boolean isCreateB2Info, String srcHexB2Key, int errorStatus) {
                // Only a successful key creation while the tunnel is open notifies the task
                // manager through handlerEncryptSuccess. A failed creation, or one that arrives
                // while the tunnel is closed, is only logged.
                if (!TNTunnel.this.isClosed()) {
                    if (isCreateB2Info) {
                        TNTunnel.this.handlerEncryptSuccess();
                    }
                }
                Logger.shark(TAG, "onCreateB2KeyInfoEvent > callback, item : " + isCreateB2Info);
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setLifeCycle(ILifeCycle lifeCycle) {
        mLifeCycle = lifeCycle;
    }

    /**
     * Replaces the component used by the racing and isolation methods. The instance built in the
     * constructor is then dropped.
     */
    public void setTNSmartRouting(INvSmartRouting<T> TNSmartRouting) {
        mTNSmartRouting = TNSmartRouting;
    }

    public void setNvHeartConnectionManager(NvHeartConnectionManager nvHeartConnectionManager) {
        mNvHeartConnectionManager = nvHeartConnectionManager;
    }

    /**
     * Only this field changes. The session task manager, heartbeat manager and smart routing built
     * in the constructor keep the original connection manager.
     */
    public void setTNConnectionManager(INvConnectionManager<T> TNConnectionManager) {
        mTNConnectionManager = TNConnectionManager;
    }

    public ILifeCycle getLifeCycle() {
        return mLifeCycle;
    }

    public INvConnectionManager<T> getTNConnectionManager() {
        return mTNConnectionManager;
    }

    public Context getContext() {
        return mContext;
    }

    public TNTunnelConfig getTNTunnelConfig() {
        return mTNTunnelConfig;
    }

    @Override
    public void startTunnel() {
        Logger.d(TAG, "startTunnel...");
        // Set first, so a key-creation event raised during the steps below already sees the tunnel
        // as open.
        mClosed.set(false);
        if (mNvHeartConnectionManager != null) {
            mNvHeartConnectionManager.startHeartBeat();
        }
        mTNSessionTaskManager.prepareConnections();
    }

    /**
     * start Horse Racing Address
     *
     * @param addresses will connect servers
     */
    @Override
    public final void startRacing(List<SocketAddress> addresses) {
        Logger.shark(TAG, "startRacing...");
        // Gated by isEnableRoutingPing, which is read from the current config on each call, so
        // updateConfig can turn racing on or off.
        if (mTNTunnelConfig.isEnableRoutingPing()) {
            mTNSmartRouting.startRacing(addresses);
        }
    }

    /**
     * isolate Connection
     */
    @Override
    public final void isolateConnection(NvBaseConnection connection) {
        // Isolation is gated by its own flag, isUseSmartRoutingLogic, not by the routing-ping flag
        // used for racing.
        if (mTNTunnelConfig.isUseSmartRoutingLogic()) {
            mTNSmartRouting.isolateConnection(connection);
        }
    }

    /**
     * stop Horse Racing
     */
    @Override
    public final void stopRacing() {
        Logger.shark(TAG, "stopRacing...");
        if (mTNTunnelConfig.isEnableRoutingPing()) {
            mTNSmartRouting.stopRacing();
        }
    }

    /**
     * get Horse Racing Address.
     *
     * @return address maybe null.
     */
    @Override
    public List<SocketAddress> getHorseRacingAddress() {
        // Returns null rather than an empty list when routing ping is off.
        if (mTNTunnelConfig.isEnableRoutingPing()) {
            return mTNSmartRouting.getHorseRacingAddress();
        }
        return null;
    }

    /**
     * update config.
     *
     * @param newConfig cannot be null
     */
    public void updateConfig(TNTunnelConfig newConfig) {
        Logger.shark(TAG, "updateConfig...");

        if (newConfig == null) {
            throw new IllegalArgumentException("config cannot be null.");
        }

        // Only the reference is replaced. Flags checked on each call follow the new config, but
        // values handed to other components in the constructor stay as they were.
        mTNTunnelConfig = newConfig;
    }

    /**
     * send an HTTP request through the tunnel.
     */
    public void sendHttp(TNRequest request) {
        sendHttp(request, new TNSession<T>());
    }

    /**
     * send an HTTP request through the tunnel.
     *
     * @param session lib will set session in it , when send ok.
     */
    public void sendHttp(TNRequest request, TNSession<T> session) {
        if (request == null) {
            return;
        }
        // Marking the request as HTTP is what makes sendSession register it in mRunningSessions,
        // so its response can later be matched by id.
        request.isHttp = true;
        // createSession lets a subclass wrap or replace the session. If it returns null, send
        // silently drops the request.
        send(request, createSession(session));
    }

    /**
     * send Request.
     *
     * @param request ignored when null
     */
    public final void send(TNRequest request) {
        // Unlike sendHttp, this neither sets isHttp nor calls createSession. The session is
        // registered for response matching only if the caller already marked the request as HTTP.
        send(request, new TNSession<T>());
    }

    /**
     * send Request.
     *
     * @param request ignored when null.
     * @param session lib will set session in it , when send ok.
     */
    private final void send(TNRequest request, TNSession<T> session) {
        Logger.d(TAG, "send....");
        if (request == null || session == null) {
            return;
        }

        // A caller-supplied id is kept. Otherwise the id is a decimal string from a shared counter
        // masked to 28 bits, so ids fall between 0 and 268435455 and recur after 2^28 requests.
        if (request.id == null) {
            Logger.d(TAG, "send, generateHttpRequestId...");
            request.id = TNUtils.generateHttpRequestId();
        }

        // The session takes the request's id as its map key, and the back-references let it reach
        // the task manager and the tunnel.
        session.id = request.id;
        session.request = request;
        session.sessionTaskManager = mTNSessionTaskManager;
        session.mTNTunnel = this;

        sendSession(session);
    }

    /**
     * send exist Session
     *
     * @param session ignored when null
     */
    private void sendSession(TNSession<T> session) {
        Logger.d(TAG, "send session...");
        if (session == null) {
            return;
        }

        // Registered before it is handed to the task manager, so a response that arrives quickly
        // can already be found by id.
        if (session.request.isHttp) {
            mRunningSessions.put(session.id, session);
        }
        mTNSessionTaskManager.sendSession(session);
    }

    /**
     * need monitor
     *
     * @param monitor delegate
     */
    public void setMonitor(MonitorService monitor) {
        setMonitor(monitor, false);
    }

    /**
     * need monitor
     *
     * @param monitor        delegate
     * @param tunnelKitCatOn whether log information about  tunnel to cat
     */
    public void setMonitor(MonitorService monitor, boolean tunnelKitCatOn) {
        // Both calls go through static or singleton access, so these settings are not limited to
        // this tunnel.
        TunnelKitMonitor.setUploadCatOn(tunnelKitCatOn);
        Monitor.getInstance().setDelegate(monitor);
    }

    /**
     * create Connection by Address
     *
     * @param address must not be null
     * @return the new connection, never null
     */
    @Override
    public T createConnection(SocketAddress address) {
        // A null from the subclass's newConnection is turned into an IllegalStateException, so
        // callers always get a connection.
        T connection = newConnection(address, mSocketSecureManager);
        if (connection == null) {
            throw new IllegalStateException("connection can not be null.");
        }
        return connection;
    }

    /**
     * get Session
     *
     * @param sessionID the sessionId
     * @return session
     */
    protected TNSession<T> getSession(String sessionID) {
        if (sessionID == null){
            return null;
        }
        return mRunningSessions.get(sessionID);
    }

    /**
     * remove Session
     *
     * @param session ignored when null
     */
    void removeSession(TNSession<T> session) {
        // ConcurrentHashMap rejects null keys, so a session without an id could never have been
        // stored.
        if (session != null && session.id != null) {
            mRunningSessions.remove(session.id);
        }
    }

    /**
     * Cancel A Request by RequestId
     *
     * @param requestId cancel RequestId, ignored when null
     */
    public void cancelForSessionId(final String requestId) {
        if (requestId == null) {
            return;
        }
        // An unknown or non-HTTP id yields null, which clearSessionTask only logs.
        TNSession<T> session = getSession(requestId);
        clearSessionTask(session);
    }

    private void handlerEncryptSuccess() {
        mTNSessionTaskManager.handlerEncryptSuccess();
    }

    /**
     * get Address List
     *
     * @return address list , maybe null
     */
    public final List<SocketAddress> getAddressList() {
        return (mTNAddressDelegate != null ? mTNAddressDelegate.getAddressList() : null);
    }

    public void postConnectionSeriousError(TNBaseConnection connection) {
        if (connection == null) {
            return;
        }
        Logger.shark(TAG, "postConnectionSeriousError, address: " + connection.getAddress());
        // The whole tunnel closes only if the failing connection belongs to this tunnel's manager.
        // The list is locked during the contains check.
        if (mTNConnectionManager != null) {
            List<T> connectionList = mTNConnectionManager.getNvConnections();
            if (connectionList != null) {
                synchronized (connectionList) {
                    if (connectionList.contains(connection)) {
                        close();
                    }
                }
            }
        }
    }

    /**
     * when a exception comes , will call this function to clean the running session list and callback  onResponse
     *
     * @param connection http request maybe access the server
     * @param type       exception type
     */
    public void postBroke(TNBaseConnection connection, int type) {
        Logger.shark(TAG, "postBroke, address: " + connection.getAddress() + ", type " + type);
        // Takes a snapshot first, because postResponse removes entries from mRunningSessions while
        // the loop runs.
        List<TNSession> copyList = new ArrayList<>();
        for (Map.Entry<String, TNSession<T>> entry : mRunningSessions.entrySet()) {
            copyList.add(entry.getValue());
        }
        for (TNSession session : copyList) {
            // Compared by identity, so only sessions bound to this exact connection object are
            // failed.
            if (session.connection == connection) {
                TNSession removeSession = getSession(session.id);
                // Checked against the map again, so a session already finished and removed by an
                // earlier postResponse is not answered twice.
                if (removeSession != null && removeSession == session) {
                    // If no response was recorded yet, one is built. For example, a session with
                    // id "42" gets a response with id "42" and statusCode equal to type. A
                    // response already stored is posted again as it is.
                    if (session.resp == null) {
                        TNResponse response = new TNResponse();
                        response.id = session.request.id;
                        response.statusCode = type;
                        session.resp = response;
                    }
                    postResponse(session.resp);
                }
            }
        }
    }

    /**
     * call when response received
     *
     * @param response to the task send to server
     */
    public void postResponse(TNResponse response) {
        if (response == null) {
            Logger.shark(TAG, "postResponse resp is null.");
            return;
        }
        // The session may be null, for instance for a request not sent as HTTP. The callback still
        // fires, and clearSessionTask then only logs.
        TNSession<T> session = getSession(response.id);
        if (session != null) {
            session.resp = response;
        }
        // A response flagged as already sent skips the callback and leaves the session registered.
        // The subclass hook handlerRequestAlreadySendToServer decides what happens next.
        if (response.hasSentToServer) {
            Logger.d(TAG, "handlerRequestAlreadySendToServer...");
            handlerRequestAlreadySendToServer(session);
            return;
        }
        if (mCallback != null) {
            mCallback.onResponse(response);
        }
        clearSessionTask(session);
    }

    /**
     * Clears the task manager's state before dropping the session from the map. Completed and
     * cancelled requests take the same path.
     */
    private void clearSessionTask(TNSession<T> session) {

        if (session == null) {
            Logger.d(TAG, "clearSession s is null.");
            return;
        }

        mTNSessionTaskManager.clearSession(session);
        removeSession(session);
    }

    @Override
    public boolean isClosed() {
        return mClosed.get();
    }

    @Override
    public void close() {
        Logger.shark(TAG, "close tunnel.");
        // Marked closed first, so key-creation events that arrive during teardown are ignored.
        mClosed.set(true);
        // stopRacing acts only when routing ping is enabled.
        stopRacing();
        mTNSessionTaskManager.clear();
        mTNConnectionManager.closeConnections();
    }

    /**
     * @param event debug Event
     */
    @Override
    public void onDebugEventReceived(DebugEvent event) {
        switch (event.eventType()) {
            case SOCKET_SECURE_KEY_CREATE:
                if (mSocketSecureManager != null) {
                    DebugManager.getInstance().log("NvTunnelKit/SecureKey", "remove SecureInfo in Local...");
                    // Deletes both the stored and the cached secure info, so a new key has to be
                    // created.
                    mSocketSecureManager.removeSecureInfo2Local();
                    mSocketSecureManager.clearFromCache();
                }
                break;
            case CONNECTION_RACING:
                DebugManager.getInstance().log("NvTunnelKit/Racing", "close all connection before.");
                // close already stops racing. The tunnel is then started again so that connections
                // are set up afresh.
                close();
                stopRacing();
                DebugManager.getInstance().log("NvTunnelKit/Racing", "####### test racing -----> startTunnel.");
                startTunnel();
                break;
            case CONNECTION_SMART_ROUTING:
                // Races the delegate's address list, and does nothing unless routing ping is
                // enabled.
                startRacing(getAddressList());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean accept(DebugEvent event) {
        return true;
    }

    /**
     * create Session for Request. Session will change current status of Request.
     *
     * @param session who can be a default Session.
     * @return Session
     */
    protected TNSession<T> createSession(TNSession<T> session) {
        // The default keeps the given session. An override may return a subclass, and returning
        // null drops the request in send.
        return session;
    }

    /**
     * create socket connection by address and socket secure manager .
     *
     * @param address       address
     * @param secureManager secure manager
     */
    protected abstract T newConnection(SocketAddress address, SocketSecureManager secureManager);

    /**
     * when a task started, this callback will call.
     *
     * @param session the terminal task
     */
    protected void onSessionBegan(TNSession<T> session) {
    }

    /**
     * called when the response reports the request has already been sent to the server.
     *
     * @param session who has been store by session tunnel.
     */
    protected void handlerRequestAlreadySendToServer(TNSession<T> session) {
    }

    /**
     * when a task has finished, this callback will call.
     *
     * @param session the terminal task
     */
    protected void onSessionFinished(TNSession<T> session) {
    }

    /**
     * the callback when receive a response
     */
    public interface Callback {

        /**
         * @param response the data response
         */
        void onResponse(TNResponse response);
    }

}
