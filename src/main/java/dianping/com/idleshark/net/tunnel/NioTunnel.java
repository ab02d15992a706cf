/*
 * Adapts the tunnel base class into an RxJava HTTP service. exec turns each NetRequest into a
 * TnRequest and sends it through the inherited connection machinery, and the response callback
 * maps the TnResponse back into a NetResponse for the waiting subscriber. A private HandlerThread
 * runs two kinds of delayed work: per-request timeouts, armed when a session is sent and cancelled
 * when it closes, and a delayed tunnel close after the app goes to the background. The
 * inBackground flag is set by the state listener, and through reconnect it decides whether
 * startTunnel may run. Connections come from newSession, which writes the current user token into
 * the builder's secure settings.
 */
package dianping.com.idleshark.net.tunnel;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.component.StateListener;
import com.dianping.nvtunnelkit.logger.TunnelLogger;
import com.dianping.nvtunnelkit.secure.SecureRequestInfo;
import com.dianping.nvtunnelkit.tntunnel.AddressPool;
import com.dianping.nvtunnelkit.tntunnel.BaseTunnel;
import com.dianping.nvtunnelkit.tntunnel.ConnectionTask;
import com.dianping.nvtunnelkit.tntunnel.TnBaseConnection;
import com.dianping.nvtunnelkit.tntunnel.TnRequest;
import com.dianping.nvtunnelkit.tntunnel.TnResponse;
import com.dianping.nvtunnelkit.tntunnel.TunnelUtils;
import com.dianping.nvtunnelkit.utils.CollectionUtils2;
import com.dianping.nvtunnelkit.utils.NetUtils2;
import com.dianping.nvtunnelkit.utils.NetworkUtils;

import dianping.com.idleshark.IdleSharkConfig;
import dianping.com.idleshark.net.IdleHttpService;
import dianping.com.idleshark.net.model.NetRequest;
import dianping.com.idleshark.net.model.NetResponse;
import dianping.com.nvlinker.NVLinker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class NioTunnel extends BaseTunnel implements IdleHttpService {

    /**
     * The thread is named after the tunnel, and handler is bound to its looper, so session
     * timeouts and the background close run there rather than on the caller's thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Seeded from NVLinker at the end of construction and then updated by the state listener;
     * reconnect reads it to decide whether the tunnel may start.
     */
    private boolean inBackground;

    /**
     * Every connection the base tunnel opens comes from newSession, so each one carries the user
     * token that is current when it is created.
     */
    @Override
    protected TnBaseConnection createConnection(SocketAddress address, SocketSecureManager secureManager) {
        return newSession(address, secureManager);
    }

    public NioTunnel(Context contenxt, NioTunnelBuilder config, AddressPool addressPool) {
        super(contenxt, config, addressPool);
        NetworkUtils.init(contenxt);
        // The thread has to be started before its looper is taken. The handler must also exist
        // before the state listener below can schedule or cancel anything on it.
        handlerThread = new HandlerThread("nio_tunnel_handler-" + config.getTunnelName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        attachMonitor(IdleSharkConfig.getMonitorService(), IdleSharkConfig.getMonitorConfig());
        // Every response from the base tunnel goes through handleResponse2, which finds the
        // matching session and delivers to its subscriber.
        setResponseCallback(new ResponseCallback() {
            @Override
            public void onResponse(TnResponse tnResponse) {
                handleResponse2(tnResponse);
            }
        });
        setNetworkListener(new StateListener() {
            @Override
            public void onStateChanged(boolean inBackground) {
                NioTunnel.this.inBackground = inBackground;
                if (inBackground) {
                    // With a positive delay, any pending close is cancelled first and a fresh one
                    // is scheduled. Repeated background events therefore leave a single close
                    // pending, and it fires after the latest delay.
                    if (IdleSharkConfig.getBackgroundCloseDelay() > 0) {
                        NioTunnel.this.post(reconnectTask);
                        NioTunnel.this.postDelayed(reconnectTask, IdleSharkConfig.getBackgroundCloseDelay());
                    } else {
                        // With no delay configured, the tunnel closes at once on entering the
                        // background.
                        NioTunnel.this.closeTunnel();
                    }
                } else {
                    // Returning to the foreground restarts the tunnel; startTunnel also cancels a
                    // pending delayed close.
                    NioTunnel.this.startTunnel();
                }
            }
        });
        IdleSharkConfig.getTunnelManager().register(this);

        // This is set after registration, from the app's current state, and is what reconnect sees
        // until the listener reports a change.
        inBackground = NVLinker.isAppBackground();
    }

    @Override
    protected void configureSecureManager(final SocketSecureManager secureManager) {
        // The base class is configured first. The listeners and device info below are added only
        // when a manager is present.
        super.configureSecureManager(secureManager);
        if (secureManager == null) {
            return;
        }

        secureManager.addOnSocketSecureManagerEventLisenter(new SocketSecureManager.OnSocketSecureManagerEventLisenter() {

            @Override
            public void onCreateB2KeyInfoEvent(boolean success, String errorMsg, int errCode) {
                // The key outcome is reported as 200 on success or -145 on failure, along with the
                // manager's own error code and message. When monitoring is off, nothing is
                // reported and nothing is logged.
                if (IdleSharkConfig.isMonitorEnabled()) {
                    IdleSharkConfig.getMonitorService().pv3(
                            0,
                            "tunnel_encrypt",
                            0,
                            1,
                            success ? 200 : -145,
                            0,
                            0,
                            errCode,
                            errorMsg
                    );
                    if (success) {
                        TunnelLogger.log("IdleShark/Tunnel", "encrypt > callback : get encrypt success");
                    } else {
                        TunnelLogger.log("IdleShark/Tunnel", "encrypt > callback : get encrypt failure");
                    }
                }
            }

            @Override
            public void onSignB2KeyEvent(boolean success, String errorMsg, int errorCode) {
                // Signing outcomes use 200 or -147, again only when monitoring is enabled.
                if (IdleSharkConfig.isMonitorEnabled()) {
                    IdleSharkConfig.getMonitorService().pv3(
                            0,
                            "tunnel_encrypt_sign",
                            0,
                            1,
                            success ? 200 : -147,
                            0,
                            0,
                            errorCode,
                            errorMsg
                    );
                }
            }

        });
        // Device details are attached to every non-null manager this tunnel configures.
        reportDeviceInfo(getContext(), secureManager);
    }

    private void reportDeviceInfo(Context context, SocketSecureManager secureManager) {

        // Resolution is height then width, so a 1920 by 1080 portrait screen gives "1920*1080".
        // Without resources, both resolution and device id stay empty strings.
        String mobilemodel = Build.MODEL;
        String sDkVersion = String.valueOf(Build.VERSION.SDK_INT);
        String resolution = "";
        String deviceId = "";

        if (context != null && context.getResources() != null) {
            resolution = context.getResources().getDisplayMetrics() == null ? "" : context.getResources().getDisplayMetrics().heightPixels + "*" + context.getResources().getDisplayMetrics().widthPixels;
            // just for android.
            deviceId = context.getContentResolver() == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        secureManager.setDeviceInfo(mobilemodel, sDkVersion, deviceId, resolution);
    }

    /**
     * Copies id, method, URL and compression type, turns the header map into a JSON object, and
     * reads the body fully into bytes. Oversized bodies are reported to monitoring, and
     * whitelisted URLs are marked one-way.
     */
    private TnRequest notifyConnected(NetRequest request) {
        final InputStream entity = request.getInput();
        HashMap<String, String> headerMap = request.getHeaders();

        TnRequest r = new TnRequest();
        r.requestId = request.getRequestId();
        r.method = request.getMethod();
        r.url = request.getUrl();
        r.compressType = request.getCompressType();
        if (IdleSharkConfig.isDebug()) {
            // In debug mode the NetRequest gets a header naming the tcp tunnel type.
            request.addHeader("MKTunnelType", "tcp");
        }

        if (headerMap != null) {
            JSONObject headers = new JSONObject();
            // If a put fails, the headers copied so far are kept, and that partial object is still
            // attached.
            try {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            r.headers = headers;
        }
        // The body is null when there is no input stream or when reading throws.
        r.body = readStream(entity);
        // Only bodies strictly longer than the threshold are reported, with status 400 and the
        // body length. With a threshold of 1000, a 1500 byte body is reported and a 1000 byte body
        // is not.
        if (r.body != null && r.body.length > IdleSharkConfig.getBigRequestThreshold() && IdleSharkConfig.isMonitorEnabled()) {
            IdleSharkConfig.getMonitorService().pv4(
                    0,
                    "tunnel_big_request",
                    NetworkUtils.getNetworkType(),
                    2,
                    400,
                    r.body.length,
                    0,
                    0,
                    null,
                    r.url
            );
        }

        // Whitelisted requests are sent one-way.
        r.oneWay = isInWhitelist(r);
        return r;
    }

    /**
     * A missing or empty list matches nothing, and a "*" entry matches every URL. Otherwise each
     * entry is a case-insensitive prefix tested against host plus path; scheme, port and query
     * play no part.
     */
    private boolean isInWhitelist(TnRequest request) {
        List<String> whiteList = IdleSharkConfig.getWhiteList();
        if (CollectionUtils2.isEmpty(whiteList)) {
            return false;
        }
        if (whiteList.contains("*")) {
            return true;
        }
        try {
            URL url = new URL(request.url);
            // For example, host h with path /v1/x gives "h/v1/x", which the entry "h/v1" matches.
            String urlStr = url.getHost() + url.getPath();
            for (String urlPrefixStr : whiteList) {
                if (NetUtils2.startsWithIgnoreCase(urlStr, urlPrefixStr)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A URL that cannot be parsed counts as not whitelisted.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the whole stream into memory. When mark is supported, the stream is marked first and
     * reset afterwards, so the caller can read it again. Any exception yields null.
     */
    private byte[] readStream(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            if (is.markSupported()) {
                is.mark(Integer.MAX_VALUE);
            }
            final int BUFFER_SIZE = 4096;
            int availabeSize;
            availabeSize = is.available();
            // available() only sizes the first buffer, and zero or a negative value falls back to
            // 4096. Reading still continues until end of stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream((availabeSize <= 0 ? BUFFER_SIZE : availabeSize));
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            n = is.read(buffer);
            while (n != -1) {
                baos.write(buffer, 0, n);
                n = is.read(buffer);
            }

            if (is.markSupported()) {
                is.reset();
            }
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void startTunnel() {
        // The tunnel refuses to start while the app is in the background, unless background use is
        // enabled.
        if (!reconnect()) {
            TunnelLogger.log("IdleShark/Tunnel", "tunnel not enable, as in background and not allow in background.");
            return;
        }
        // In the foreground with a delay configured, any pending background close is cancelled
        // before starting.
        if (!inBackground && IdleSharkConfig.getBackgroundCloseDelay() > 0) {
            post(reconnectTask);
        }
        super.startTunnel();
    }

    /**
     * Returns false only when the app is in the background and background use is disabled; the
     * other three combinations allow connecting.
     */
    public boolean reconnect() {
        return (!(inBackground && !IdleSharkConfig.isBackgroundEnabled()));
    }

    @Override
    public Observable<NetResponse> exec(final NetRequest request) {
        // Nothing is sent until subscription, and each subscribe builds and sends a fresh request
        // with its own session.
        return Observable.create(new Observable.OnSubscribe<NetResponse>() {
            @Override
            public void call(Subscriber<? super NetResponse> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    TnRequest tnRequest = notifyConnected(request);
                    // HTTPS URLs are flagged secure for the connection.
                    if (NetUtils2.isHttpsUrl(tnRequest.url)) {
                        tnRequest.secure = true;
                    }

                    NioTunnelSession session = new NioTunnelSession(subscriber);
                    // The timeout is armed by onSessionSent once the request has gone out; zero or
                    // less leaves it unarmed.
                    session.timeout = IdleSharkConfig.getSessionTimeout();
                    sendRequest(tnRequest, session);
                } else {
                    sendStatus(400);
                }
            }
        });
    }

    protected IdleSharkConnection newSession(SocketAddress address, SocketSecureManager secureManager) {
        // This assumes the tunnel was built from a NioTunnelBuilder. The token is written into the
        // builder's own secure settings object, which is shared by later connections.
        NioTunnelBuilder b = (NioTunnelBuilder) getConfig();
        SecureRequestInfo secureRequestInfo = b.getSecureConfig();
        secureRequestInfo.userToken = IdleSharkConfig.getUserToken();
        return new IdleSharkConnection(this, b.getConnectionConfig(), address, secureRequestInfo, secureManager);
    }

    @Override
    public void postDelayed(Runnable runnable, long millis) {
        // All delayed work, both session timeouts and the background close, runs on the tunnel's
        // handler thread.
        handler.postDelayed(runnable, millis);
    }

    @Override
    public void post(Runnable runnable) {
        // Removes every pending run of the runnable from the handler without running it. Callers
        // use this to cancel the delayed close and session timeouts.
        handler.removeCallbacks(runnable);
    }

    /**
     * Only the request id of the argument is used; the delivered data comes from the response
     * stored on the session. Unknown ids or other task types are dropped after a log line.
     */
    private void handleResponse2(TnResponse response) {
        if (response == null) {
            return;
        }
        ConnectionTask<IdleSharkConnection> session = getSession(response.requestId);
        if (!(session instanceof NioTunnelSession)) {
            TunnelLogger.log("IdleShark/Tunnel", "session err or is null.");
            return;
        }
        NioTunnelSession s = (NioTunnelSession)session;

        // build sessionId
        StringBuffer sessionIdSb = new StringBuffer();
        String ipAddress = null;
        if (s.connection != null) {
            SocketAddress socketAddress = s.connection.getRemoteAddress();
            InetAddress address = null;
            if (socketAddress instanceof InetSocketAddress) {
                address = ((InetSocketAddress) socketAddress).getAddress();
            }
            if (address != null) {
                ipAddress = address.getHostAddress();
            }
            // sessionId is the remote address, a colon, the ack timeout and a semicolon. Without a
            // connection, sessionId is empty and traceId is null.
            sessionIdSb.append(socketAddress).append(":").append(s.connection.getAckTimeout()).append(";");
        }

        // build response
        if (s.response != null && s.response.errorCode > 0) {
            // A positive error code marks success. Responses larger than the threshold are
            // reported with status 200, their size, and the milliseconds elapsed since the session
            // started.
            if (s.response.rawData != null && s.response.rawData.length > IdleSharkConfig.getBigRequestThreshold() && IdleSharkConfig.isMonitorEnabled()) {
                IdleSharkConfig.getMonitorService().pv4(
                        0,
                        "tunnel_big_request",
                        NetworkUtils.getNetworkType(),
                        2,
                        200,
                        0,
                        s.response.rawData.length,
                        (int)(TunnelUtils.nowMillis() - s.startTime),
                        null,
                        s.request.url
                );
            }

            NetResponse netResponse = toResponse(s.response);
            netResponse.connectionType = 1;
            netResponse.traceId = ipAddress;
            netResponse.sessionId = sessionIdSb.toString();
            s.deliver(netResponse);
        } else {
            NetResponse netResponse;
            // A session without a stored response is answered with status -150 and the error text
            // "null".
            if (s.response == null) {
                netResponse = new NetResponse
                        .NetResponseBuilder()
                        .setStatusCode(-150)
                        .setError("null")
                        .create();
            } else {
                netResponse = toResponse(s.response);
            }
            netResponse.connectionType = 1;
            netResponse.traceId = ipAddress;
            netResponse.sessionId = sessionIdSb.toString();
            s.deliver(netResponse);
        }
    }

    /**
     * Header values are flattened to strings, and null headers stay null. Success means errorCode
     * above zero: 200 succeeds, while 0 or -151 gives the error "error".
     */
    private NetResponse toResponse(TnResponse response) {
        HashMap<String, String> headers = null;
        if (response.headers != null) {
            headers = new HashMap<>();
            for (Iterator<String> keys = response.headers.keys(); keys.hasNext();) {
                String key = keys.next();
                headers.put(key, response.headers.optString(key));
            }
        }
        NetResponse netResponse = new NetResponse.NetResponseBuilder()
                .setStatusCode(response.errorCode).setResult(response.rawData)
                .setHeaders(headers)
                .setError(response.errorCode <= 0 ? "error" : null)
                .setSuccess(response.errorCode > 0)
                .create();
        return netResponse;
    }

    private void sendStatus(int code) {

    }

    /**
     * Closes the tunnel. It is scheduled by the background listener and cancelled through post.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            NioTunnel.this.closeTunnel();
        }
    };

    /**
     * The first call to run performs the base task. Any later call, such as the timeout posted by
     * onSessionSent, builds a -151 response for the same request id and delivers it through the
     * base class.
     */
    protected class NioTunnelSession extends ConnectionTask<IdleSharkConnection> {

        long timeout;
        Subscriber<? super NetResponse> subscriber;
        /**
         * Tells the initial run apart from a later timeout run.
         */
        boolean firstRun = true;

        public NioTunnelSession(Subscriber<? super NetResponse> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void run() {
            if (firstRun) {
                firstRun = false;
                super.run();
            } else {
                response = new TnResponse();
                response.requestId = request.requestId;
                response.errorCode = -151;
                deliverResponse();
            }
        }

        /**
         * Emits the response and completes the stream. If the subscriber is missing or
         * unsubscribed, the session is closed instead.
         */
        protected void deliver(NetResponse response) {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            } else {
                NioTunnel.this.closeSession(request.requestId);
                NioTunnel.this.sendStatus(200);
            }
        }

    }

    @Override
    protected void onRequestAlreadySent(ConnectionTask session) {
        if (session instanceof NioTunnelSession) {
            NioTunnelSession s = (NioTunnelSession)session;
            if (s.subscriber != null && !s.subscriber.isUnsubscribed()) {
                s.subscriber.onNext(
                        new NetResponse.NetResponseBuilder().setStatusCode(9999).create()
                );
            }
        }
    }

    @Override
    protected void onSessionSent(ConnectionTask session) {
        if (session instanceof NioTunnelSession) {
            NioTunnelSession s = (NioTunnelSession)session;
            if (s.timeout > 0) {
                postDelayed(s, s.timeout);
            }
        }
    }

    @Override
    protected void onSessionClosed(ConnectionTask session) {
        if (session instanceof NioTunnelSession) {
            NioTunnelSession s = (NioTunnelSession)session;
            if (s.timeout > 0) {
                post(s);
            }
        }
    }
}
