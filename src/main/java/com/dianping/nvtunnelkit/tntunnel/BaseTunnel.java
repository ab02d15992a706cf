/*
 * Runs a request tunnel over a pool of connections. The constructor wires a connection manager,
 * dispatcher, racer, secure manager and transport, and callers then start the tunnel, send
 * requests and get responses through a callback. sendRequest stamps each request with an id,
 * records its session in a map keyed by that id and hands it to the transport. handleResponse
 * looks the session up by the response id, forwards final responses to the callback and drops the
 * session. Broken connections fail their pending sessions with the event code, a serious error on
 * a managed connection closes the whole tunnel, and subclasses supply the concrete connection
 * type.
 */
package com.dianping.nvtunnelkit.tntunnel;

import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.component.StateListener;
import com.dianping.nvtunnelkit.conn.Connection;
import com.dianping.nvtunnelkit.conn.ConnectionDispatcher;
import com.dianping.nvtunnelkit.conn.ConnectionExecutor;
import com.dianping.nvtunnelkit.conn.ConnectionManager;
import com.dianping.nvtunnelkit.debug.DebugListener;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.ext.MonitorProxy2;
import com.dianping.nvtunnelkit.ext.TunnelListener;
import com.dianping.nvtunnelkit.ext.TunnelRacer;
import com.dianping.nvtunnelkit.ext.TunnelReporter;
import com.dianping.nvtunnelkit.logger.TunnelLogger;
import com.dianping.nvtunnelkit.secure.SecureInfoCache;
import com.dianping.nvtunnelkit.utils.ContextUtils;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTunnel<T extends TnBaseConnection> implements ConnectionExecutor, DebugListener,
        TunnelListener<T> {

    /**
     * Pending sessions keyed by request id; entries are added in sendSession and removed by
     * clearSession once a non-ack response arrives or closeSession is called.
     */
    private final ConcurrentHashMap<String, ConnectionTask<T>> sessions = new ConcurrentHashMap<>();

    private AddressPool addressProvider;
    private ConnectionManager<T> connectionManager;
    private TunnelListener<T> racer;

    private ResponseCallback responseCallback;

    private ConnectionDispatcher<T> dispatcher;
    private TunnelTransport<T> transport;
    private Context context;
    private SocketSecureManager secureManager;
    private TunnelConfig config;
    /**
     * Starts true, so the tunnel counts as closed until startTunnel runs; the secure-manager
     * callback checks it before reconnecting.
     */
    private AtomicBoolean closed = new AtomicBoolean(true);
    /**
     * The default listener maps a network state straight onto the tunnel: false closes it and true
     * starts it again. TunnelRegistry.notifyNetworkChange drives it.
     */
    private StateListener networkListener = new StateListener() {
        @Override
        public void onStateChanged(boolean enabled) {
            if (!enabled) {
                closeTunnel();
            } else {
                startTunnel();
            }
        }
    };

    /**
     * Entry point for ConnectionExecutor; it goes through getConnection, so a subclass that
     * returns null surfaces as IllegalStateException.
     */
    @Override
    public Connection createConnection(SocketAddress address) {
        return getConnection(address);
    }

    /**
     * Order matters: context and config must be set before configureSecureManager reads them, and
     * the secure manager must exist before the transport that takes it. The connection manager's
     * max size is the config's retry count (3 by default). An empty tunnel name throws
     * IllegalArgumentException before any component is built.
     */
    public BaseTunnel(Context context, TunnelConfig config, AddressPool addressProvider) {
        this.context = context.getApplicationContext();
        ContextUtils.init(this.context);

        if (StringUtils.isEmpty(config.getTunnelName())) {
            throw new IllegalArgumentException("TunnelName can not be an empty.");
        }

        this.addressProvider = addressProvider;
        this.config = config;

        connectionManager = new TunnelConnectionManager<>(this);
        connectionManager.setMaxSize(config.getRetryCount());
        connectionManager.setEnabled(config.isAutoReconnect());

        dispatcher = ConnectionDispatcher.create(connectionManager);
        racer = new TunnelRacer<>(this, connectionManager, this.config.getRacingStrategy(), this.addressProvider);
        secureManager = SocketSecureManager.newInstance(config.getTunnelName());

        configureSecureManager(secureManager);

        transport = new TunnelTransport<>(this, connectionManager, secureManager);
        DebugManager.getInstance().addListener(this);
    }

    /**
     * Overridable; when secure caching is on (the default), key info is cached under the tunnel
     * name. A successful onCreateB2KeyInfoEvent while the tunnel is open makes the transport
     * reconnect; a failure or a closed tunnel only logs.
     */
    protected void configureSecureManager(SocketSecureManager manager) {
        if (manager == null)
            return;
        if (config.isSecureCache()) {
            manager.setCacheSecureInfo(new SecureInfoCache(context, config.getTunnelName()));
        }
        manager.addOnSocketSecureManagerEventLisenter(new SocketSecureManager.OnSocketSecureManagerEventLisenter() {
            @Override
            public void onCreateB2KeyInfoEvent(boolean success, String errorString, int tag) {
                if (!isClosed() && success) {
                    reconnect();
                }

                TunnelLogger.info("NvTunnelKit/TNTunnel", "onCreateB2KeyInfoEvent > callback, item : " + success);
            }

            @Override
            public void onSignB2KeyEvent(boolean success, String errorString, int tag) {
            }
        });

    }

    public void setResponseCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * Replacing the listener also replaces the default start and close behaviour; with null,
     * network changes from TunnelRegistry do nothing for this tunnel.
     */
    public void setNetworkListener(StateListener networkListener) {
        this.networkListener = networkListener;
    }

    public StateListener getNetworkListener() {
        return networkListener;
    }

    public Context getContext() {
        return context;
    }

    public TunnelConfig getConfig() {
        return config;
    }

    /**
     * Clears the closed flag before starting components, so isClosed is false from here on; the
     * dispatcher is started only if present, then the transport.
     */
    public void startTunnel() {
        TunnelLogger.debug("NvTunnelKit/TNTunnel", "startTunnel...");
        this.closed.set(false);
        if (dispatcher != null)
            dispatcher.start();
        transport.start();
    }

    /**
     * Racing on new addresses runs only when raceEnabled is set in the current config; otherwise
     * the list is ignored.
     */
    @Override
    public final void notifyAddresses(List<SocketAddress> addresses) {
        TunnelLogger.info("NvTunnelKit/TNTunnel", "startRacing...");
        if (config.isRaceEnabled()) {
            racer.notifyAddresses(addresses);
        }
    }

    /**
     * Unlike notifyAddresses, this is gated by onRequestRacing, not raceEnabled.
     */
    @Override
    public final void notifyConnected(Connection connection) {
        if (config.isOnRequestRacing()) {
            racer.notifyConnected(connection);
        }
    }

    @Override
    public final void notifyReset() {
        TunnelLogger.info("NvTunnelKit/TNTunnel", "stopRacing...");
        if (config.isRaceEnabled()) {
            racer.notifyReset();
        }
    }

    /**
     * Flags read at call time, such as the racing flags, follow the new config at once; the retry
     * count, auto-reconnect and racing strategy handed over in the constructor are not re-read
     * here.
     */
    public void updateConfig(TunnelConfig config) {
        TunnelLogger.info("NvTunnelKit/TNTunnel", "updateConfig...");
        if (config == null) {
            throw new IllegalArgumentException("config cannot be null.");
        }
        this.config = config;
    }

    /**
     * Forces jsonMode so sendSession records the session in the map; a null request is dropped
     * silently. prepareSession lets subclasses adjust or replace the session first.
     */
    public void sendRequest(TnRequest request, ConnectionTask<T> session) {
        if (request == null) {
            return;
        }
        request.jsonMode = true;
        dispatchRequest(request, prepareSession(session));
    }

    /**
     * Fills the session in place; it returns silently if prepareSession gave null. A missing
     * request id is generated and becomes the session key, so a response must carry the same id to
     * be matched in handleResponse.
     */
    private final void dispatchRequest(final TnRequest request, ConnectionTask<T> session) {
        TunnelLogger.debug("NvTunnelKit/TNTunnel", "send....");
        if (request == null || session == null) {
            return;
        }

        if (request.requestId == null) {
            TunnelLogger.debug("NvTunnelKit/TNTunnel", "send, generateHttpRequestId...");
            request.requestId = TunnelUtils.generateRequestId();
        }

        session.key = request.requestId;
        session.request = request;
        session.dispatcher = transport;
        session.scheduler = this;
        sendSession(session);
    }


    private void sendSession(ConnectionTask<T> session) {
        TunnelLogger.debug("NvTunnelKit/TNTunnel", "send session...");
        if (session == null) {
            return;
        }

        // Only jsonMode sessions can be found later through getSession. A session with a repeated
        // key replaces the earlier entry.
        if (session.request.jsonMode) {
            sessions.put(session.key, session);
        }

        transport.send(session);
    }

    public void attachMonitor(MonitorService reporter, boolean disableLocalCollector) {
        TunnelReporter.setEnabled(disableLocalCollector);
        MonitorProxy2.getInstance().setDelegate(reporter);
    }

    /**
     * A null from the subclass factory becomes an IllegalStateException instead of being returned.
     */
    public T getConnection(SocketAddress address) {
        T connection = createConnection(address, secureManager);
        if (connection == null) {
            throw new IllegalStateException("connection can not be null.");
        }
        return connection;
    }

    protected abstract T createConnection(SocketAddress address, SocketSecureManager secureManager);

    protected ConnectionTask<T> getSession(String key) {
        if (key == null) {
            return null;
        }
        return sessions.get(key);
    }

    protected void onRequestAlreadySent(ConnectionTask<T> session) {
    }

    protected void onSessionSent(ConnectionTask<T> session) {
    }

    protected void onSessionClosed(ConnectionTask<T> session) {
    }

    void removeSession(ConnectionTask<T> session) {
        if (session != null && session.key != null) {
            sessions.remove(session.key);
        }
    }

    /**
     * Unknown ids are tolerated: getSession yields null and clearSession only logs.
     */
    public void closeSession(String requestId) {
        if (requestId != null) {
            clearSession(getSession(requestId));
        }
    }

    protected ConnectionTask<T> prepareSession(ConnectionTask<T> session) {
        return session;
    }

    private void reconnect() {
        transport.reconnect();
    }

    /**
     * Returns null when no address pool was given.
     */
    public final List<SocketAddress> getAddresses() {
        return addressProvider != null ? addressProvider.getAddresses() : null;
    }

    /**
     * Connections not currently held by the manager are ignored, so an error from a connection
     * already dropped does not close the tunnel. The list is locked while membership is checked,
     * and closeTunnel runs under that lock.
     */
    public void reportSeriousError(TnBaseConnection connection) {
        if (connection == null) {
            return;
        }

        TunnelLogger.info("NvTunnelKit/TNTunnel", "postConnectionSeriousError, address: " + connection.getAddress());
        if (connectionManager == null) {
            return;
        }

        List<T> mConnections = connectionManager.getConnections();
        if (mConnections == null) {
            return;
        }

        synchronized (mConnections) {
            if (mConnections.contains(connection)) {
                closeTunnel();
            }
        }
    }

    public void reportBroken(TnBaseConnection connection, int event) {
        TunnelLogger.info("NvTunnelKit/TNTunnel", "postBroke, address: " + connection.getAddress() + ", type " + event);
        // Copies the sessions first so the set processed is fixed before handleResponse removes
        // entries.
        List<ConnectionTask<T>> copyedSessions = new ArrayList<>();
        for (Map.Entry<String, ConnectionTask<T>> item : sessions.entrySet()) {
            copyedSessions.add(item.getValue());
        }

        for (ConnectionTask<T> session : copyedSessions) {
            if (session.connection == connection) {
                // Skips sessions removed, or replaced under the same key, since the copy was
                // taken.
                if (session == getSession(session.key)) {
                    // A session with no response gets a synthetic one whose errorCode is the
                    // broken event; an existing response is reused as it is.
                    if (session.response == null) {
                        TnResponse response = new TnResponse();
                        response.requestId = session.request.requestId;
                        response.errorCode = event;
                        session.response = response;
                    }
                    handleResponse(session.response);
                }
            }
        }

    }

    /**
     * A response with no matching session still reaches the callback, and clearSession then only
     * logs. Ack responses attach to the session and call onRequestAlreadySent, which leaves it
     * pending for the final response.
     */
    public void handleResponse(TnResponse response) {
        if (response == null) {
            TunnelLogger.info("NvTunnelKit/TNTunnel", "postResponse resp is null.");
            return;
        }

        ConnectionTask<T> task = getSession(response.requestId);
        if (task != null) {
            task.response = response;
        }

        if (response.isAck) {
            TunnelLogger.debug("NvTunnelKit/TNTunnel", "handlerRequestAlreadySendToServer...");
            onRequestAlreadySent(task);
        } else {
            if (responseCallback != null) {
                responseCallback.onResponse(response);
            }
            clearSession(task);
        }
    }

    private void clearSession(ConnectionTask<T> task) {
        if (task == null) {
            TunnelLogger.debug("NvTunnelKit/TNTunnel", "clearSession s is null.");
            return;
        }
        // Removes the task from the transport and then from the session map.
        transport.remove(task);
        removeSession(task);
    }

    public boolean isClosed() {
        return closed.get();
    }

    /**
     * Sets closed before resetting racing and shutting down the transport and manager, so a
     * key-creation callback that arrives meanwhile no longer reconnects. Pending sessions stay in
     * the map.
     */
    public void closeTunnel() {
        TunnelLogger.info("NvTunnelKit/TNTunnel", "close tunnel.");
        this.closed.set(true);
        notifyReset();
        transport.close();
        connectionManager.shutdown();
    }

    public interface ResponseCallback {
        void onResponse(TnResponse response);
    }

}
