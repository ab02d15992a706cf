/*
 * Runs HTTP requests over the UDP ping connection and exposes them as RxJava Observables. On
 * subscription, exec turns the Request into an HttpRequest, wraps it with the subscriber in a
 * MySession and sends it through the base class. When the base class reports a session as done,
 * dispatchSessionResult turns its status and response chain into a Response and posts it to that
 * subscriber. Timers run on one static background Handler, and the server list comes from
 * FetchIPListManager. Ping results are reported to the monitor service at most once every 60000 ms
 * of uptime.
 */
package com.dianping.nvnetwork.utn.client;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.tunnel.FetchIPListManager;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.utn.HttpRequest;
import com.dianping.nvnetwork.utn.UtnResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class RxAndroidUtnConnectionService extends UtnPingConnection implements RxHttpService {

    private final NetworkInfoHelper networkInfo;
    private final FetchIPListManager fetchIPListManager;

    /**
     * Static, so every instance shares the single "utn_handler" thread, and all scheduled
     * runnables run one after another on it.
     */
    private static final Handler handler;

    static {
        HandlerThread thr = new HandlerThread("utn_handler");
        thr.start();
        handler = new Handler(thr.getLooper());
    }

    public RxAndroidUtnConnectionService(Context ctx) {
        networkInfo = new NetworkInfoHelper(ctx);
        fetchIPListManager = FetchIPListManager.newInstance(ctx);
    }

    @Override
    protected List<SocketAddress> getServers() {
        List<SocketAddress> lst = fetchIPListManager.getUDPIPList();
        if (lst == null) {
            // The UDP IP list must already be loaded before any server is picked; a null list
            // fails here instead of returning empty.
            throw new IllegalArgumentException("you must init server addresses first!!");
        }
        return lst;
    }

    @Override
    protected void scheduleRun(Runnable r, long after) {
        handler.postDelayed(r, after);
    }

    @Override
    protected void unscheduleRun(Runnable r) {
        handler.removeCallbacks(r);
    }

    @Override
    protected void dispatchDone(Session s) {
        // The base class handles the session first, then the result is delivered to the
        // subscriber.
        super.dispatchDone(s);
        dispatchSessionResult(s);
    }

    private void dispatchSessionResult(Session s) {
        // The cast holds because exec passes a MySession as the item to send, and createSession
        // returns that same object.
        MySession   session = (MySession) s;
        String  ip = null;
        if (session.server instanceof InetSocketAddress) {
            ip = ((InetSocketAddress) session.server).getAddress().getHostAddress();
        }
        // Only status 4 tries to decode the chain. Any exception there, such as an unfinished
        // chain, bad gzip or bad JSON, becomes a -182 response that carries the exception.
        if (s.status == 4) {
            try {
                UtnResponse resp = s.respChain.getResponse();
                Response   httpResp = transferResponse(resp);
                httpResp.source = 3;
                httpResp.ip = ip;
                session.post(httpResp);
            } catch (Exception e) {
                if (loggable()) {
                    log("CORRUPTED: " + s);
                }
                Response   httpResp = new Response.Builder()
                        .statusCode(-182).error(e).build();
                httpResp.source = 3;
                httpResp.ip = ip;
                session.post(httpResp);
            }
        } else {
            // Any status other than 4 maps as follows: -2 gives -185 "Timeout Send", -3 gives -186
            // "Timeout Recv", and every other status gives -189 "Error".
            int code = -189;
            String msg = "Error";
            if (s.status == -2) {
                code = -185;
                msg = "Timeout Send";
            } else if (s.status == -3) {
                code = -186;
                msg = "Timeout Recv";
            }
            Response   httpResp = new Response.Builder()
                    .statusCode(code).error(msg).build();
            httpResp.source = 3;
            httpResp.ip = ip;
            session.post(httpResp);
        }
    }

    @Override
    protected int getNetwork() {
        int network;
        // Maps the helper's network type to the protocol value: 1 gives 3, 3 gives 1, 4 gives 2,
        // and anything else gives 0.
        switch (networkInfo.getNetworkType()) {
            case 1:
                network = 3;
                break;
            case 3:
                network = 1;
                break;
            case 4:
                network = 2;
                break;
            default:
                network = 0;
                break;
        }
        return network;
    }

    @Override
    protected boolean loggable() {
        return Log.isLoggable(3);
    }

    @Override
    protected void log(String msg) {
        Log.d("utn", msg);
    }

    @Override
    protected Session createSession(HttpRequest req, Object item) {
        MySession   session = (MySession) item;
        // The network type and a freshly generated request id are stamped onto the request here,
        // while send is running, so the id exists before send returns.
        req.network = getNetwork();
        req.requestId = UtnUtils.generateHttpRequestId();
        return session;
    }

    @Override
    public Observable<Response> exec(final Request req) {
        // The Observable is cold. Each subscription builds and sends its own request, and nothing
        // is sent until something subscribes.
        Observable<Response>    observable = Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    HttpRequest r = createRequest(req);
                    MySession   session = new MySession(getServer(), r, req, subscriber);
                    int requestId = send(r, session);
                    // send returns 0 as its failure signal. The subscriber then gets a -181
                    // response at once instead of waiting for a session result.
                    if (requestId == 0) {
                        // send failed!!
                        Response   resp = new Response.Builder()
                                .statusCode(-181)
                                .error(new Exception("UTN not available")).build();
                        resp.source = 3;
                        session.post(resp);
                    }
                }
            }
        });
        return observable;
    }

    @Override
    protected void onPingResult(SocketAddress addr, long delay) {
        super.onPingResult(addr, delay);
        final long now = SystemClock.uptimeMillis();
        // Reports only when the address is null or an InetSocketAddress, more than 60000 ms have
        // passed since lastPingTime, and a monitor service exists. lastPingTime is updated before
        // the report is sent.
        if ((addr == null || addr instanceof InetSocketAddress) && now > lastPingTime + 60000 &&
                NVGlobal.monitorService() != null) {
            lastPingTime = now;
            // A null address keeps -100. Otherwise the port chooses the code: 80 gives 611, 8080
            // gives 612, 53 gives 613, 14000 gives 614, 123 gives 615, and any other port gives
            // 610.
            int code = -100;
            String ip = null;
            if (addr != null) {
                InetSocketAddress sockAddr = (InetSocketAddress) addr;
                ip = sockAddr.getAddress().getHostAddress();
                switch (sockAddr.getPort()) {
                    case 80:
                        code = 611;
                        break;
                    case 8080:
                        code = 612;
                        break;
                    case 14000:
                        code = 614;
                        break;
                    case 123:
                        code = 615;
                        break;
                    case 53:
                        code = 613;
                        break;
                    default:
                        code = 610;
                        break;
                }
            }
            NVGlobal.monitorService()
                    .pv3(0, "ping_utn", 0, 2,
                            code, 0, 0, (int) delay, ip, 5);
        }
    }

    private HttpRequest createRequest(Request hr) {
        InputStream bodyIns = hr.input();
        HashMap<String, String> headers = hr.headers();

        HttpRequest r = new HttpRequest();
        // A method other than GET, POST, DELETE or PUT leaves r.method at its initial value.
        if ("GET".equals(hr.method())) {
            r.method = 0;
        } else if ("POST".equals(hr.method())) {
            r.method = 2;
        } else if ("DELETE".equals(hr.method())) {
            r.method = 4;
        } else if ("PUT".equals(hr.method())) {
            r.method = 3;
        }
        r.url = hr.url();
        if (NVGlobal.debug()) {
            hr.addHeaders("MKTunnelType", "udp");
        }
        if (headers != null) {
            // Copies the headers into a new map. An exception during the copy is swallowed, so r
            // keeps whatever entries were copied before it.
            HashMap<String, String> m = new HashMap<>(headers.size());
            try {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    m.put(e.getKey(), e.getValue());
                }
            } catch (Exception ignored) {
            }
            r.headers = m;
        }
        r.body = transferBody(bodyIns);
        return r;
    }

    protected byte[] transferBody(InputStream ins) {
        byte[] bytes = null;
        if (ins != null) {
            try {
                // Marks before reading and resets afterwards, so a stream that supports mark can
                // be read again by the caller. A stream without mark support is fully consumed.
                if (ins.markSupported()) {
                    ins.mark(Integer.MAX_VALUE);
                }
                int n = 0;
                // available() only sizes the initial buffer; when it reports 0 or less, 4096 is
                // used instead.
                if ((n = ins.available()) <= 0) {
                    n = 4096;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream(n);
                int l;
                byte[] buf = new byte[4096];
                while ((l = ins.read(buf)) != -1) {
                    baos.write(buf, 0, l);
                }
                if (ins.markSupported()) {
                    ins.reset();
                }
                bytes = baos.toByteArray();
            } catch (Exception ignored) {
            }
        }
        return bytes;
    }

    protected Response transferResponse(UtnResponse resp) {
        HashMap<String, String> headers = null;
        if (resp.headers != null) {
            headers = new HashMap<>(resp.headers);
        }
        Response httpResp = new Response.Builder()
                .statusCode(resp.statusCode).result(resp.body)
                .headers(headers).success(resp.statusCode > 0).build();
        return httpResp;
    }

    private class MySession extends Session {

        final Request httpReq;
        final Subscriber<? super Response> subscriber;

        public MySession(SocketAddress s, HttpRequest r, Request req,
                         Subscriber<? super Response> subscriber) {
            super(s, r);
            httpReq = req;
            this.subscriber = subscriber;
        }

        /**
         * Delivers exactly one onNext followed by onCompleted. If the subscriber is gone, the
         * request is aborted by req.requestId instead.
         */
        public void post(Response resp) {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(resp);
                subscriber.onCompleted();
            } else {
                RxAndroidUtnConnectionService.this.abort(req.requestId);
            }
        }
    }
}
