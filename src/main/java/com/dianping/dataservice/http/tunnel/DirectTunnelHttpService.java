/*
 * Sends HTTP requests over one long-lived TCP socket using a framed binary protocol. exec turns
 * each HttpRequest into a Request, records a Session under a random id and queues the Request. A
 * writer thread drains the queue and writes a hello frame, then header, request and abort frames.
 * A reader thread that the writer starts parses incoming frames and posts responses. Both threads
 * report to a main-looper Handler, so start, finish, timeout and tunnel-break callbacks all run on
 * the main thread. The queue and the runnings map are shared by caller threads, both workers and
 * that Handler.
 */
package com.dianping.dataservice.http.tunnel;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DirectTunnelHttpService implements HttpService {
    /**
     * Reads frames until EOF, a framing error or an exception, and posts each code-103 frame as a
     * Response. When it stops it clears the shared socket, interrupts the writer so a blocked take
     * wakes, and closes the socket.
     */
    private class ThreadIn extends Thread {
        Thread parent;
        InputStream ins;
        /**
         * Body of the latest frame whose code is in 100–199, or null when its length was zero; run
         * must use it before the next read overwrites it.
         */
        private byte[] buffer;

        public ThreadIn(Thread parent, InputStream ins) {
            super("tunnel-in");
            this.parent = parent;
            this.ins = ins;
        }

        /**
         * Frame layout: header bytes up to a zero byte, where the first byte is the code and the
         * rest is UTF-8 text placed in sb. For codes 100–199, a 4-byte big-endian length and that
         * many body bytes follow. Returns the code, 0 for a bare zero byte, or -1 on EOF, overflow
         * or a short body. Example: 103,'{','}',0, then 0,0,0,5 and five bytes gives code 103, sb
         * "{}" and a 5-byte buffer.
         */
        private int read(InputStream ins, StringBuilder sb) throws IOException {
            int n = 0;
            sb.setLength(0);
            byte[] header = new byte[4096];
            int index = 0;
            while ((n = ins.read()) != -1) {
                if (n == 0) {
                    // A zero byte with no code before it is a keep-alive; run ignores the returned
                    // 0 because it is neither -1 nor 103.
                    if (index == 0) {
                        log("<0 Keep-alive received.");
                        return 0;
                    }
                    byte code = header[0];
                    sb.append(new String(header, 1, index - 1, "UTF-8"));
                    if (code >= 100 && code < 200) {
                        int a = ins.read();
                        int b = ins.read();
                        int c = ins.read();
                        int d = ins.read();
                        // EOF inside the length breaks out of the loop, which falls through to the
                        // EOF return of -1.
                        if (a < 0 || b < 0 || c < 0 || d < 0) {
                            log("fail to read buffer length, " + code);
                            break;
                        }
                        // Big-endian assembly; for example, bytes 0,0,1,44 give 256 + 44 = 300.
                        int len = (a << 24) | ((b & 0xFF) << 16) | ((c & 0xFF) << 8) | (d & 0xFF);
                        byte[] buffer = null;
                        if (len > 0) {
                            buffer = readBody(ins, len);
                            if (buffer == null) {
                                log("<EOF");
                                return -1;
                            }
                        }
                        this.buffer = buffer;
                        log("<" + code + sb + "   " + len + " bytes");
                        return code;
                    }
                    log("<" + code + sb);
                    return code;
                }
                // The check runs before storing, so at most 4095 header bytes are kept; a longer
                // header with no terminator ends the tunnel.
                if (index == header.length - 1) {
                    log("<OVERFLOW");
                    return -1;
                }
                header[index++] = (byte) n;
            }
            log("<EOF " + index);
            return -1;
        }

        /**
         * Loops because read may return fewer bytes than asked. The chunk is capped at 8192 bytes,
         * so a large declared length does not size the chunk. Returns null if the stream ends
         * before len bytes arrive.
         */
        private byte[] readBody(InputStream ins, int len) throws IOException {
            ByteArrayOutputStream bao = new ByteArrayOutputStream(Math.min(len, 8192));
            byte[] chunk = new byte[Math.min(len, 8192)];
            int remaining = len;
            while (remaining > 0) {
                int read = ins.read(chunk, 0, Math.min(chunk.length, remaining));
                if (read == -1) {
                    return null;
                }
                bao.write(chunk, 0, read);
                remaining -= read;
            }
            return bao.toByteArray();
        }

        /**
         * Only frames with code 103 are acted on; their JSON keys i, c and h become id, status and
         * headers. A missing i or c throws, which leaves the loop by the same teardown path as
         * EOF.
         */
        @Override
        public void run() {
            try {
                StringBuilder sb = new StringBuilder(4096);
                while (true) {
                    int code = read(ins, sb);
                    if (code == -1) break;
                    if (code == 103) {
                        JSONObject json = new JSONObject(sb.toString());
                        Response res = new Response();
                        res.id = json.getString("i");
                        res.statusCode = json.getInt("c");
                        res.headers = json.optJSONObject("h");
                        res.buffer = this.buffer;
                        postResponse(res);
                    }
                }
            } catch (Exception e) {}

            log("in.exit()");
            // The socket field is nulled before the interrupt. The writer's interrupted take then
            // leaves o null, and its loop check on socket stops it.
            Socket sk = socket;
            socket = null;
            parent.interrupt();
            try {
                sk.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Owns the connection: it opens the socket, sends the hello frame, starts the reader, then
     * writes queued items in order. However its loop ends, it posts a break so the sessions still
     * pending fail.
     */
    private class ThreadOut extends Thread {
        public ThreadOut() {
            super("tunnel-out");
        }

        /**
         * Mirror of ThreadIn.read: code byte, UTF-8 header, a zero terminator, and for codes
         * 100–199 a 4-byte big-endian length plus body. write(int) keeps only the low 8 bits, so
         * len 300 goes out as 0,0,1,44. The header must hold no zero byte, since the reader stops
         * there.
         */
        private void write(OutputStream outs, int code, String head, byte[] buffer, int offset, int len) throws IOException {
            outs.write(code);
            outs.write(head.getBytes("UTF-8"));
            outs.write(0);
            if (code >= 100 && code < 200) {
                outs.write((byte) (len >> 24));
                outs.write((byte) (len >> 16));
                outs.write((byte) (len >> 8));
                outs.write((byte) len);
                if (len > 0) {
                    outs.write(buffer, offset, len);
                }
                log(">" + code + head + "   " + len + " bytes");
            } else
                log(">" + code + head);
        }

        @Override
        public void run() {
            try {
                // Assigned to the shared field that the reader and both teardown paths use.
                socket = new Socket("203.0.113.11", 80);
                OutputStream outs = socket.getOutputStream();

                // Send Hello
                StringBuilder hello = new StringBuilder();
                hello.append("{d:\"").append("1234567890").append("\",");
                hello.append("n:\"").append("wifi").append("\",");
                hello.append("v:\"").append("6.9").append("\"}");
                // Code 1 is outside 100–199, so no length or body follows the hello text.
                write(outs, 1, hello.toString(), null, 0, 0);

                InputStream ins = socket.getInputStream();
                ThreadIn tin = new ThreadIn(this, ins);
                tin.start();

                // A 101 header frame is written only when a request's serialized headers differ
                // from the last ones sent. The 102 frame itself carries no headers.
                String lastHeaders = "{}";

                while (socket != null) {
                    Object o = null;
                    try {
                        // Blocks until an item arrives. An interrupt from the reader leaves o
                        // null, and the loop re-checks socket.
                        o = queue0.take();
                    } catch (InterruptedException ex) {}

                    if (o == null) continue;

                    if (o instanceof Request) {
                        Request req = (Request) o;
                        String headers = req.headers == null ? "{}" : req.headers.toString();
                        if (!headers.equals(lastHeaders)) {
                            write(outs, 101, headers, null, 0, 0);
                            lastHeaders = headers;
                        }
                        JSONObject json = new JSONObject();
                        json.put("m", req.method);
                        json.put("u", req.url);
                        json.put("i", req.id);
                        // createRequest leaves timeout at 0, so requests built there send
                        // defaultServerTimeout as "t".
                        if (req.timeout > 0) {
                            json.put("t", req.timeout);
                        } else {
                            json.put("t", defaultServerTimeout);
                        }
                        write(outs, 102, json.toString(), req.buffer, 0, req.buffer == null ? 0 : req.buffer.length);
                        // Posted only after the frame is written; the handler then calls
                        // onRequestSend on the main thread.
                        postRequestSend(req);
                        continue;
                    }

                    if (o instanceof Abort) {
                        Abort r = (Abort) o;
                        JSONObject json = new JSONObject();
                        json.put("i", r.id);
                        write(outs, 104, json.toString(), null, 0, 0);
                    }
                }
            } catch (Exception e) {
                // Failure to connect or write ends the writer. Closing the socket makes the
                // reader's blocking read fail, so it exits too.
                log("out.err(), " + e.getMessage());
                Socket sk = socket;
                if (sk != null) try { sk.close(); } catch (Exception ex) {}
            }
            // Runs after both a normal loop exit and an exception.
            postBreak();
        }
    }

    /**
     * Queued to send a 104 frame naming a request that was already written.
     */
    protected static class Abort {
        public String id;
    }

    /**
     * Wire form of an HttpRequest; id is the runnings key and matches the "i" field of the
     * response.
     */
    protected static class Request {
        public String id;
        public int timeout;
        public String method;
        public String url;
        public JSONObject headers;
        public byte[] buffer;
    }

    protected static class Response {
        public String id;
        public int statusCode;
        public JSONObject headers;
        public byte[] buffer;
    }

    /**
     * Links a wire Request to the caller's HttpRequest and handler; timeout is an absolute
     * deadline on the elapsedRealtime clock.
     */
    protected static class Session {
        public String id;
        public Request request;
        public HttpRequest httpRequest;
        public RequestHandler<HttpRequest, HttpResponse> handler;
        public long timeout;
    }
    
    /**
     * Used by exec when the request's own timeout is zero or less; defaultServerTimeout is the
     * value sent to the server instead.
     */
    public int defaultTimeout = 8000;
    public int defaultServerTimeout = 3000;
    
    private ThreadOut outThread;
    private Socket socket;
    /**
     * Holds Request and Abort items for the writer; an item not yet taken can be removed to cancel
     * it without writing a frame.
     */
    private final LinkedBlockingQueue<Object> queue0 = new LinkedBlockingQueue<Object>();
    /**
     * Sessions awaiting a reply. Whichever of response, timeout, abort or break removes a session
     * first decides its outcome.
     */
    private final ConcurrentHashMap<String, Session> runnings = new ConcurrentHashMap<String, Session>();

    /**
     * what codes: 3 start, 1 sent, 2 response, 5 timeout scan, 9 tunnel break. All of them run on
     * the main looper, so the callbacks never overlap.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                Session s = (Session) msg.obj;
                if (s.handler instanceof FullRequestHandle) {
                    ((FullRequestHandle<HttpRequest, HttpResponse>) s.handler).onRequestStart(s.httpRequest);
                }
            }

            if (msg.what == 1) {
                Request req = (Request) msg.obj;
                onRequestSend(req);
            }

            if (msg.what == 2) {
                Response res = (Response) msg.obj;
                onResponse(res);
            }

            // check timeout
            if (msg.what == 5) {
                ArrayList<Session> list = null;
                // A 10 ms slack. A session created at 1000 with 8000 ms has deadline 9000; a scan
                // delivered at 8995 gives now 9005, so the session still times out.
                long now = SystemClock.elapsedRealtime() + 10;
                for (Session s : runnings.values()) {
                    if (s.timeout < now) {
                        if (list == null) list = new ArrayList<Session>();
                        list.add(s);
                    }
                }
                if (list != null) {
                    for (Session s : list) {
                        // Two-argument remove acts only if this same Session is still mapped;
                        // removing it from the queue drops a request not yet written.
                        runnings.remove(s.id, s);
                        queue0.remove(s.request);
                        onTimeout(s);
                    }
                }
            }

            if (msg.what == 9) onBreak();
        }
    };

    private void log(String message) {
        Log.i("tunneld", message);
    }

    private void postBreak() {
        handler.sendEmptyMessage(9);
    }

    private void postRequestSend(Request req) {
        handler.sendMessage(handler.obtainMessage(1, req));
    }

    private void postResponse(Response res) {
        handler.sendMessage(handler.obtainMessage(2, res));
    }

    @Override
    public void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean interrrupt) {
        Session ss = null;
        for (Session s : runnings.values()) {
            if (s.httpRequest == request) {
                ss = s;
                break;
            }
        }
        if (ss == null) return;
        runnings.remove(ss.id, ss);

        if (!queue0.remove(ss.request)) {
            Abort r = new Abort();
            r.id = ss.id;
            queue0.add(r);
        }
    }

    /**
     * Header pairs become JSON keys, so a repeated name keeps its last value. The whole body is
     * read into memory.
     */
    protected Request createRequest(HttpRequest from) {
        Request to = new Request();
        to.id = randomId();
        to.method = from.method();
        to.url = from.url();
        if (from.headers() != null) {
            JSONObject json = new JSONObject();
            try {
                for (NameValuePair pair : from.headers())
                    json.put(pair.getName(), pair.getValue());
            } catch (Exception e) {} // ignored
            to.headers = json;
        }
        to.buffer = transferBody(from.input());
        return to;
    }

    @Override
    public void exec(HttpRequest httpRequest, RequestHandler<HttpRequest, HttpResponse> handler) {
        Request request = createRequest(httpRequest);
        queue0.add(request);

        Session s = new Session();
        s.id = request.id;
        s.httpRequest = httpRequest;
        s.request = request;

        long expireAfterMs = httpRequest.timeout();
        // A request timeout of 0 becomes 8000 ms; the deadline and the delayed scan message both
        // use this same value.
        if (expireAfterMs <= 0) expireAfterMs = defaultTimeout;
        s.timeout = SystemClock.elapsedRealtime() + expireAfterMs;
        s.handler = handler;

        runnings.put(request.id, s);

        this.handler.sendMessage(this.handler.obtainMessage(3, s));
        this.handler.sendEmptyMessageDelayed(5, expireAfterMs);

        // The writer starts lazily and is replaced once it has died, for example after a break;
        // the new thread opens a new socket.
        if (outThread == null || !outThread.isAlive()) {
            outThread = new ThreadOut();
            outThread.start();
        }
    }

    @Override
    public HttpResponse execSync(HttpRequest request) {
        // Only the asynchronous exec path is supported.
        throw new UnsupportedOperationException();
    }
    
    /**
     * The tunnel is break. This is called on MainThread.
     */
    protected void onBreak() {
        // Every pending session fails with the same response: status 0 and a TimeoutException.
        BasicHttpResponse ret = new BasicHttpResponse(0, null, null, new TimeoutException("tunnel connection fail."));
        for (Session s : runnings.values()) {
            queue0.remove(s.request);
            s.handler.onRequestFailed(s.httpRequest, ret);
        }
        runnings.clear();
    }
    
    protected void onRequestSend(Request request) {}

    /**
     * The response is received. This is called on MainThread.
     */
    protected void onResponse(Response response) {
        // Removing by id means a response that arrives after a timeout, abort or break finds no
        // session and is dropped.
        Session s = runnings.remove(response.id);
        if (s != null) {
            HttpResponse res = transferResponse(response);
            s.handler.onRequestFinish(s.httpRequest, res);
        }
    }
    
    protected void onTimeout(Session session) {
        // Status 0, no body or headers, and a TimeoutException as the error.
        BasicHttpResponse ret = new BasicHttpResponse(0, null, null, new TimeoutException("tunnel connection timeout."));
        session.handler.onRequestFailed(session.httpRequest, ret);        
    }

    protected String randomId() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Reads the whole stream. When mark is supported it resets afterwards, so the stream can be
     * read again. available only sizes the initial buffer. Returns null for a null body or on any
     * read error.
     */
    protected byte[] transferBody(InputStream body) {
        if (body != null) try {
            if (body.markSupported()) body.mark(Integer.MAX_VALUE);
            int len0 = body.available();
            ByteArrayOutputStream bao = new ByteArrayOutputStream(len0 <= 0 ? 4096 : len0);
            byte[] buf = new byte[4096];
            int len;
            while ((len = body.read(buf)) != -1)
                bao.write(buf, 0, len);
            if (body.markSupported()) body.reset();
            return bao.toByteArray();
        } catch (Exception e) {}
        return null;
    }

    /**
     * Each header value goes through optString, so non-string values become text. A response
     * without headers gets a null list, and no error is set.
     */
    protected HttpResponse transferResponse(Response from) {
        List<NameValuePair> headers = null;
        if (from.headers != null) {
            headers = new ArrayList<NameValuePair>();
            Iterator<String> iter = from.headers .keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = from.headers.optString(key);
                headers.add(new BasicNameValuePair(key, value));
            }
        }
        return new BasicHttpResponse(from.statusCode, from.buffer, headers, null);
    }
}
