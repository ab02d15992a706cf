/*
 * Runs each HttpRequest as a Task. exec registers the task in running, keyed by the request, and
 * hands it to the executor. perform opens the connection, sends the body, and reads the status,
 * headers and whole body into an InnerHttpResponse. run then posts the outcome to the main thread,
 * where it is delivered only if the task is still registered. abort unregisters the task and sets
 * its flag, so nothing more is posted. execSync calls perform on the calling thread without
 * registering anything. Subclasses change what is sent through createTask and
 * Task.transferRequest.
 */
package com.dianping.dataservice.http.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.nvnetwork.NvURLConnectionFactory;
import com.dianping.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs HttpRequests over HttpURLConnection (opened by NvURLConnectionFactory, so the network mock
 * setting applies) on the given executor and calls the handlers back on the main thread. Any HTTP status counts as finished; only a failure to reach the server (status
 * -100 with the exception as error) counts as failed. An aborted request calls nothing back.
 */
public class DefaultHttpService implements HttpService {

    private static final String TAG = "http";
    /**
     * Status given to responses built from a caught exception; run sends these to onRequestFailed
     * and every other status to onRequestFinish.
     */
    public static final int STATUS_NETWORK_ERROR = -100;

    private final Context context;
    private final Executor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<HttpRequest, Task> running = new ConcurrentHashMap<>();

    public DefaultHttpService(Context context, Executor executor) {
        this.context = context;
        // With no executor given, an unbounded cached pool is used, so each concurrent request can
        // get its own thread.
        this.executor = executor == null ? Executors.newCachedThreadPool() : executor;
    }

    /**
     * Both exec and execSync build their Task through this hook.
     */
    protected Task createTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
        return new Task(request, handler);
    }

    @Override
    public void exec(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
        Task task = createTask(request, handler);
        // A request already running under the same key is refused; putIfAbsent checks and inserts
        // in one step, so two threads can't both start it.
        if (running.putIfAbsent(request, task) != null) {
            Log.e(TAG, "cannot exec duplicate request (same instance)");
            return;
        }
        executor.execute(task);
    }

    @Override
    public HttpResponse execSync(HttpRequest request) {
        // With no handler and no registration, the call blocks the caller, abort can't reach it,
        // and no FullRequestHandle callbacks fire.
        Task task = createTask(request, null);
        return task.perform();
    }

    @Override
    public void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean mayInterruptIfRunning) {
        Task task = running.get(request);
        // Only the handler that started the request can abort it; a different handler, or a
        // request that isn't running, is ignored.
        if (task != null && task.handler == handler) {
            running.remove(request, task);
            task.aborted = true;
            // Disconnecting makes the worker's blocked read or write throw, and perform turns that
            // into a -100 response. It is never delivered, because post skips it once aborted is
            // set.
            if (mayInterruptIfRunning && task.connection != null) {
                task.connection.disconnect();
            }
        }
    }

    public Context context() {
        return context;
    }

    /**
     * One request on its way: transferRequest may change what is sent (its url, body, headers).
     */
    protected class Task implements Runnable {
        protected final HttpRequest request;
        protected final RequestHandler<HttpRequest, HttpResponse> handler;
        /**
         * abort writes these on the caller's thread and the worker reads them, hence volatile.
         */
        volatile boolean aborted;
        volatile HttpURLConnection connection;

        public Task(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
            this.request = request;
            this.handler = handler;
        }

        /**
         * Runs on the worker thread at the start of perform; an exception here becomes a -100
         * response without any connection being opened.
         */
        protected HttpRequest transferRequest(HttpRequest request) {
            return request;
        }

        @Override
        public void run() {
            // onRequestStart is posted before perform starts, and the main Looper runs posts in
            // order, so the handler gets it before any progress or final callback.
            if (handler instanceof FullRequestHandle) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((FullRequestHandle<HttpRequest, HttpResponse>) handler).onRequestStart(request);
                    }
                });
            }
            final HttpResponse response = perform();
            post(new Runnable() {
                @Override
                public void run() {
                    // Removing the task here decides delivery: if abort already removed it, or the
                    // entry now holds another task, nothing is called, so each handler hears about
                    // a request at most once.
                    if (!running.remove(request, Task.this)) {
                        return;
                    }
                    if (response.statusCode() == STATUS_NETWORK_ERROR) {
                        handler.onRequestFailed(request, response);
                    } else {
                        handler.onRequestFinish(request, response);
                    }
                }
            });
        }

        private void post(Runnable r) {
            // Once aborted, nothing new is posted; runnables posted earlier still run, which is
            // why the final callback checks running as well.
            if (!aborted) {
                mainHandler.post(r);
            }
        }

        HttpResponse perform() {
            HttpRequest req;
            try {
                req = transferRequest(request);
            } catch (Exception e) {
                return new InnerHttpResponse(STATUS_NETWORK_ERROR, null, null, e, "http");
            }
            HttpURLConnection conn = null;
            try {
                Proxy proxy = req.getProxy();
                URL url = new URL(req.url());
                // Without a proxy the connection comes from NvURLConnectionFactory; with a proxy
                // it comes straight from java.net and bypasses the factory.
                conn = (HttpURLConnection) (proxy == null ? NvURLConnectionFactory.openConnection(url) : url.openConnection(proxy));
                // Stored before any I/O so abort can disconnect it in the middle of a transfer.
                connection = conn;
                // The same value serves as connect and read timeout; a timeout of 0 or less means
                // 30000 ms.
                int timeout = req.timeout() > 0 ? (int) req.timeout() : 30000;
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setUseCaches(false);
                String method = req.method() == null ? "GET" : req.method();
                conn.setRequestMethod(method);
                if (req.headers() != null) {
                    for (NameValuePair p : req.headers()) {
                        // Pairs with a null value are skipped; addRequestProperty keeps repeated
                        // names as separate values.
                        if (p.getValue() != null) {
                            conn.addRequestProperty(p.getName(), p.getValue());
                        }
                    }
                }
                InputStream body = req.input();
                if (body != null) {
                    conn.setDoOutput(true);
                    // The whole body is read into memory first, so its length is known for
                    // fixed-length streaming and progress can report a total. Example: a
                    // 10000-byte body goes out as 4096, 4096 and 1808 bytes, posting progress
                    // 4096/10000, 8192/10000 and 10000/10000.
                    ByteArrayOutputStream whole = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = body.read(buf)) > 0) {
                        whole.write(buf, 0, n);
                    }
                    body = new ByteArrayInputStream(whole.toByteArray());
                    final int total = whole.size();
                    // An empty body keeps the default streaming mode; total is then 0 and the send
                    // loop writes nothing.
                    if (total > 0) {
                        conn.setFixedLengthStreamingMode(total);
                    }
                    OutputStream out = conn.getOutputStream();
                    int sent = 0;
                    while ((n = body.read(buf)) > 0) {
                        // Checked before each chunk so an abort stops the upload; the IOException
                        // ends in the catch as a -100 response.
                        if (aborted) {
                            throw new IOException("aborted");
                        }
                        out.write(buf, 0, n);
                        sent += n;
                        final int count = sent;
                        if (handler instanceof FullRequestHandle) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    ((FullRequestHandle<HttpRequest, HttpResponse>) handler).onRequestProgress(request, count, total);
                                }
                            });
                        }
                    }
                    out.close();
                }
                // Sends the request if it hasn't gone out yet and blocks until the status line
                // arrives.
                int status = conn.getResponseCode();
                List<NameValuePair> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    // HttpURLConnection reports the status line under a null key; skipping it
                    // leaves only real headers.
                    if (e.getKey() == null) {
                        continue;
                    }
                    for (String v : e.getValue()) {
                        headers.add(new BasicNameValuePair(e.getKey(), v));
                    }
                }
                // For 4xx and 5xx statuses the body comes from the error stream, which can be
                // null; the result is then an empty byte array, and these statuses still count as
                // finished, not failed.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                }
                return new InnerHttpResponse(status, bytes.toByteArray(), headers, null, "http");
            } catch (Exception e) {
                // Any exception, including a malformed URL, a timeout or an abort, becomes status
                // -100 with the exception as error and no body or headers.
                return new InnerHttpResponse(STATUS_NETWORK_ERROR, null, null, e, "http");
            } finally {
                if (conn != null) {
                    // Runs on every path; on success the whole body has already been read into
                    // memory, so disconnecting loses nothing.
                    conn.disconnect();
                }
            }
        }
    }
}
