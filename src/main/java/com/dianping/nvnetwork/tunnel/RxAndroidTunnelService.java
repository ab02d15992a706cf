/*
 * Adapts the socket tunnel to the Rx HTTP service interface, so an HTTP Request is sent over the
 * tunnel and its reply arrives as an Observable. On subscribe, exec turns the Request into a
 * TunnelRequest, with headers as JSON and the body read into bytes. It wraps the subscriber in a
 * MySession and passes both to send, which flags HTTPS requests for encryption and drops pooled
 * connections when the network type changes. Finished sessions come back through dispatchDone,
 * where the TunnelResponse is converted and posted to the subscriber. Delayed work for every
 * instance runs on one shared background handler thread.
 */
package com.dianping.nvnetwork.tunnel;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.dianping.networklog.NetWorkLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.tunnel.Encrypt.AndroidCacheSecureInfo;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.UtilTool;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * for android
 */
public class RxAndroidTunnelService extends Tunnel implements RxHttpService {
    /**
     * Static, so all instances share it; the static block binds it to the single "tunnel_handler"
     * thread, so scheduled runnables run one at a time in post order.
     */
    private static Handler handler;
    /**
     * Network type seen at the previous send; -1 means nothing has been sent yet, so the first
     * send only records the type and clears nothing.
     */
    private int lastSendNetwork = -1;
    private NetworkInfoHelper networkInfo;
    private FetchIPListManager fetchIPListManager;
    private Context mContext;
    /**
     * Given to socketSecureManager only when PFS is off.
     */
    private AndroidCacheSecureInfo cacheSecureInfo;

    static {
        b.a("7fbdf08fc3439f28ae5b3c3387263a2f");
        HandlerThread handlerThread = new HandlerThread("tunnel_handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public RxAndroidTunnelService(Context context) {
        super();
        networkInfo = new NetworkInfoHelper(context);
        fetchIPListManager = FetchIPListManager.newInstance(context);
        // The application context, not the caller's, is kept for later connectivity checks.
        mContext = context.getApplicationContext();
        cacheSecureInfo = new AndroidCacheSecureInfo(mContext);
        if (!NVGlobalConfig.instance().isPFSOpen()) {
            socketSecureManager.setCacheSecureInfo(cacheSecureInfo);
        }
        inflateDeviceInfo(context);
        // Both callbacks report to monitoring only when the NIO tunnel is not in use; Code and
        // traceId are passed through unchanged.
        socketSecureManager.addOnSocketSecureManagerEventLisenter(new SocketSecureManager.OnSocketSecureManagerEventLisenter() {
            @Override
            public void onCreateB2KeyInfoEvent(boolean success, String traceId, int Code) {
                if (!NVGlobalConfig.instance().isUseNioTunnel()) {
                    // 200 records a successful key creation and -145 a failed one.
                    int valueType = 200;
                    if (!success) {
                        valueType = -145;
                    }
                    NVGlobal.monitorService().pv3(0L, "tunnel_encrypt", 0, 1, valueType, 0, 0, Code, traceId);
                    if (success) {
                        log("encrypt > callback : get encrypt success");
                        // Success handling is moved onto the tunnel handler thread after a 1 ms
                        // delay instead of running on the callback's thread.
                        scheduleRun(new Runnable() {
                            @Override
                            public void run() {
                                handlerEncryptSuccess();
                            }
                        }, 1);
                    } else {
                        log("encrypt > callback : get encrypt failure");
                    }
                }
            }

            @Override
            public void onSignB2KeyEvent(boolean success, String traceId, int Code) {
                if (!NVGlobalConfig.instance().isUseNioTunnel()) {
                    int valueType = 200;
                    if (!success) {
                        // -147 records a failed signing; success is 200 as above.
                        valueType = -147;
                    }
                    NVGlobal.monitorService().pv3(0L, "tunnel_encrypt_sign", 0, 1, valueType, 0, 0, Code, traceId);
                }
            }
        });
    }

    /**
     * Passes model, SDK level, Android ID and screen size to socketSecureManager; any value that
     * cannot be read is sent as an empty string.
     */
    private void inflateDeviceInfo(Context context) {
        String modelName = Build.MODEL;
        String systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        String androidID = "";
        String disPlayMetrics = "";
        if (context != null) {
            if (context.getResources() != null) {
                // Formatted as height*width, for example 1920*1080 on a portrait screen 1080
                // pixels wide.
                disPlayMetrics = (context.getResources().getDisplayMetrics() == null) ? "" : context.getResources().getDisplayMetrics().heightPixels + "*" + context.getResources().getDisplayMetrics().widthPixels;
            }
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    // Errors from the settings lookup are printed and leave the ID empty.
                    androidID = Settings.Secure.getString(contentResolver, "android_id");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    androidID = "";
                }
            }
        }
        socketSecureManager.setDeviceInfo(modelName, systemVersion, androidID, disPlayMetrics);
    }

    /**
     * Returns null when there is no IP list manager, and throws IllegalArgumentException when the
     * manager's tunnel model has no IP list.
     */
    @Override
    protected FetchIPListManager.IPServersModel getServers() {
        if (fetchIPListManager == null) {
            return null;
        }
        FetchIPListManager.IPServersModel tunnelIPServersModel = fetchIPListManager.getTunnelIPList();
        if (tunnelIPServersModel.ipList == null) {
            throw new IllegalArgumentException("you must init server addresses first!!");
        }
        return tunnelIPServersModel;
    }

    @Override
    public void scheduleRun(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    @Override
    public void unscheduleRun(Runnable action) {
        handler.removeCallbacks(action);
    }

    @Override
    public boolean loggable() {
        return Log.isLoggable(3);
    }

    @Override
    public void log(String msg) {
        Log.d("tunnel:" + msg);
    }

    @Override
    public void dispatchDone(Session session) {
        dispatchSessionResult(session);
    }

    /**
     * Three cases: a positive status is converted and posted, after an oversized body is reported;
     * a missing response becomes a -150 failure with error "null"; a status of zero or less is
     * converted and so marked unsuccessful. In each case source is 1 and ip is the remote address.
     * The session is cast to MySession.
     */
    private void dispatchSessionResult(Session session) {
        MySession mySession = (MySession) session;
        String ip = null;
        if (session.connection != null) {
            // ip stays null when the session has no connection or the address is not an
            // InetSocketAddress.
            SocketAddress socketAddress = session.connection.getSocket().getRemoteSocketAddress();
            if (socketAddress instanceof InetSocketAddress) {
                ip = ((InetSocketAddress) socketAddress).getAddress().getHostAddress();
            }
        }
        Response response = null;
        if (mySession.resp != null && mySession.resp.statusCode > 0) {
            // Only bodies longer than the configured maximum are reported, with size and the time
            // elapsed since the session started.
            if (mySession.resp.body != null && mySession.resp.body.length > NVGlobalConfig.instance().getMaxbodylength() && NVGlobal.monitorService() != null) {
                NVGlobal.monitorService().pv4(0L, "tunnel_big_request", networkInfo.getNetworkType(), 2, 200, 0, mySession.resp.body.length, (int) (timestamp() - mySession.startTime), null, mySession.request.url);
            }
            response = transferResponse(mySession.resp);
            response.source = 1;
            response.ip = ip;
            mySession.post(response);
        } else if (mySession.resp == null) {
            Response failResponse = new Response.Builder().statusCode(-150).error("null").build();
            failResponse.source = 1;
            failResponse.ip = ip;
            mySession.post(failResponse);
        } else {
            response = transferResponse(mySession.resp);
            response.source = 1;
            response.ip = ip;
            mySession.post(response);
        }
    }

    @Override
    public Session createSession(TunnelRequest treq, Object userData) {
        // userData must be the MySession built in exec, or the cast fails; that same object
        // becomes the session, with the tunnel request attached.
        MySession mySession = (MySession) userData;
        mySession.request = treq;
        return mySession;
    }

    @Override
    protected boolean isNetworkConnected() {
        return NetworkInfoHelper.isNetworkConnected(mContext);
    }

    @Override
    protected void handlerFailConnect(FetchIPListManager.IPServersModel ipServersModel) {
        fetchIPListManager.handlerFail2Connect(ipServersModel);
    }

    @Override
    public void send(TunnelRequest treq, int timeout, Object userData) {
        isNeedEncript(treq);
        need2ChangeTunnelConnection();
        super.send(treq, timeout, userData);
        int newNetwork = networkInfo.getNetworkType();
        if (newNetwork != lastSendNetwork) {
            if (lastSendNetwork != -1) {
                clearConnections(true);
            }
            lastSendNetwork = newNetwork;
        }
    }

    /**
     * Only sets the flag for HTTPS URLs; it never clears one already set.
     */
    private void isNeedEncript(TunnelRequest treq) {
        if (UtilTool.isHttps(treq.url)) {
            treq.isNeedEncrypt = true;
        }
    }

    @Override
    public Observable<Response> exec(final Request req) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    unsubscribed(400);
                    return;
                }
                TunnelRequest treq = createRequest(req);
                MySession mySession = new MySession(req, subscriber);
                send(treq, defaultClientTimeout(), mySession);
            }
        });
    }

    /**
     * Copies method, URL, zip and a new id, converts headers to JSON and reads the body into
     * bytes. A failing header put stops the copy but keeps the entries already added. Oversized
     * bodies are reported with value 400.
     */
    private TunnelRequest createRequest(Request httpReq) {
        InputStream is = httpReq.input();
        HashMap<String, String> headers = httpReq.headers();
        TunnelRequest treq = new TunnelRequest();
        treq.id = TunnelUtils.generateHttpRequestId();
        treq.method = httpReq.method();
        treq.url = httpReq.url();
        treq.zip = httpReq.zip();
        if (NVGlobal.debug()) {
            // In debug builds, tags the HTTP request with MKTunnelType tcp.
            httpReq.addHeaders("MKTunnelType", "tcp");
        }
        if (headers != null) {
            JSONObject jo = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    jo.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            treq.headers = jo;
        }

        treq.buffer = transferBody(is);
        if (treq.buffer != null && treq.buffer.length > NVGlobalConfig.instance().getMaxbodylength() && NVGlobal.monitorService() != null) {
            NVGlobal.monitorService().pv4(0L, "tunnel_big_request", networkInfo.getNetworkType(), 2, 400, treq.buffer.length, 0, 0, null, treq.url);
        }
        return treq;
    }

    /**
     * Reads the whole stream into a byte array. When mark is supported, it marks first and resets
     * afterwards so the stream can be read again. Returns null for a null stream or any read
     * error.
     */
    private byte[] transferBody(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            if (is.markSupported()) {
                is.mark(Integer.MAX_VALUE);
            }
            int availableSize = is.available();
            // Uses available() as the starting capacity, or 4096 when available() reports zero or
            // less.
            ByteArrayOutputStream os = new ByteArrayOutputStream(availableSize <=0 ? 4096 : availableSize);
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            if (is.markSupported()) {
                is.reset();
            }
            return os.toByteArray();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Copies each JSON header value as a string via optString; null headers stay null. Status 200
     * gives success true and no error, while status 0 or below gives success false with error
     * "error".
     */
    private Response transferResponse(TunnelResponse tresp) {
        Response httpResp;
        HashMap<String, String> headers = null;
        if (tresp.headers != null) {
            headers = new HashMap<String, String>();
            Iterator<String> iterator = tresp.headers.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                headers.put(key, tresp.headers.optString(key));
            }
        }
        httpResp = new Response.Builder().statusCode(tresp.statusCode).result(tresp.body).headers(headers).error(tresp.statusCode <= 0 ? "error" : null).success(tresp.statusCode > 0).build();
        return httpResp;
    }

    @Override
    protected void onConnectResult(SocketAddress s, long spent) {
        super.onConnectResult(s, spent);
        if (s instanceof InetSocketAddress) {
            try {
                if (NVGlobal.monitorService() != null) {
                    InetSocketAddress inetSocketAddress = (InetSocketAddress) s;
                    if (inetSocketAddress.getAddress() != null) {
                        String serverip = inetSocketAddress.getAddress().getHostAddress();
                        int value = TunnelUtils.ipHash(serverip);
                        if (spent <= 0) {
                            value *= -1;
                        }
                        NVGlobal.monitorService().pv3(0, "tunnel_connect", 0, 1, value, 0, 0, (int) spent, serverip, 1);
                    }
                }
                if (spent > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("connect to:").append(s.toString()).append(" success in ")
                            .append(spent).append("ms.")
                            .append("network:").append(networkInfo.getDetailNetworkType())
                            .append("\n")
                            .append("block request:");
                    Session session;
                    for (Iterator<Session> it = sendQueue.iterator(); it.hasNext(); ) {
                        session = it.next();
                        builder.append("url:").append(session.request.url).append("\n");
                        // Stops after the first queued session, so only one URL is logged.
                        break;
                    }
                    NetWorkLog.w(builder.toString());
                } else {
                    NetWorkLog.w("connect to:" + s.toString() + " failed.");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void handlerTunnelDisconnect(TunnelConnection connection) {
        super.handlerTunnelDisconnect(connection);
        if (connection != null) {
            NetWorkLog.w("tunnel " + connection.toString() + " disconnect." + "network:" + networkInfo.getDetailNetworkType());
        }
    }

    @Override
    protected void handlerRequestAlreadySendToServer(Session session) {
        if (session instanceof MySession) {
            MySession mySession = (MySession) session;
            if (mySession.subscriber != null && !mySession.subscriber.isUnsubscribed()) {
                Response.Builder builder = new Response.Builder();
                builder.statusCode(9999);
                Response response = builder.build();
                mySession.subscriber.onNext(response);
            }
        }
    }

    /**
     * Does nothing outside debug builds; 400 marks an unsubscribe found before sending and 200 one
     * found when the result arrived.
     */
    private void unsubscribed(int valueType) {
        if (NVGlobal.debug()) {
            NVGlobal.monitorService().pv3(0L, "tunnel_unsubscribed", 0, 1, valueType, 0, 0, 0, "");
            Log.d("tunnel_unsubscribed");
        }
    }

    /**
     * for rx call back
     */
    protected class MySession extends Session {
        /**
         * Keeps the original Request and the Rx subscriber; createSession fills in the inherited
         * tunnel request.
         */
        Request httpReq;
        Subscriber<? super Response> subscriber;

        public MySession(Request httpReq, Subscriber<? super Response> subscriber) {
            this.httpReq = httpReq;
            this.subscriber = subscriber;
        }

        /**
         * If the subscriber is gone, the tunnel request is aborted by id instead; otherwise it
         * gets exactly one onNext and then onCompleted.
         */
        public void post(Response resp) {
            if (subscriber == null || subscriber.isUnsubscribed()) {
                abort(request.id);
                unsubscribed(200);
                return;
            }
            subscriber.onNext(resp);
            subscriber.onCompleted();
        }
    }
}
