/*
 * Routes MApi requests to a PlainMApiService while keeping each caller's listener per request in a
 * map, and registers itself with the service so the service's callbacks come here. Start and
 * progress look the listener up; finish and failure remove it, so a late or repeated result only
 * logs a warning. On finish, when request tracking is on, the URL and a text form of the body are
 * recorded before the listener runs. In debuggable builds, request transfer is routed through
 * transferRequest2 so that a subclass can alter it.
 */
package com.dianping.dataservice.mapi;

import android.content.Context;

import com.dianping.app.DeviceInfo;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.cache.DataCache;
import com.dianping.dataservice.mapi.impl.UnauthorizedListener;
import com.dianping.dataservice.mapi.impl.UpdateNewTokenListener;
import com.dianping.monitor.MonitorService;
import com.dianping.nvnetwork.Request;
import com.dianping.util.Logger;
import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.hplus.overwatch.track.action.Recorder;
import com.meituan.android.hplus.overwatch.track.net.NetRequestInfo;
import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class MApiDispatcher implements RequestListener<MApiRequestSpec, MApiResponse>, MApiService {

    static {
        PaladinResources.record("5e3ce1dd4ae35075a4af26463f851faa");
    }

    /**
     * Maps each pending request to its caller's listener. A null caller listener is stored as
     * nullListener.
     */
    private ConcurrentHashMap<MApiRequestSpec, RequestListener2<MApiRequestSpec, MApiResponse>> listeners;
    private PlainMApiService service;
    /**
     * A single shared instance, so abortRequest can match a null listener against it. Its calls
     * resolve to its own empty handleFinish and handleFailure, not the dispatcher's, so results
     * are dropped.
     */
    private final RequestListener2<MApiRequestSpec, MApiResponse> nullListener = new RequestListener2<MApiRequestSpec, MApiResponse>() {
        @Override
        public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
            handleFinish(request, response);
        }

        @Override
        public void onRequestFailed(MApiRequestSpec request, MApiResponse error) {
            handleFailure(request, error);
        }

        public void handleFinish(MApiRequestSpec request, MApiResponse response) {

        }

        public void handleFailure(MApiRequestSpec request, MApiResponse error) {

        }
    };

    public MApiDispatcher(Context context) {

        service = new PlainMApiService(context) {
            // A per-thread flag marking that transferRequest2 is already running on this thread.
            private final ThreadLocal<Boolean> inDebugTransfer = new ThreadLocal<>();

            @Override
            public Request transferRequest(Request request) {
                // Trace: the first call on a thread in a debuggable build sets the flag and calls
                // transferRequest2. Its default calls service.transferRequest, which re-enters
                // here; the flag is now set, so the inner call goes to super and the recursion
                // stops. The finally block clears the flag for the next request.
                if (DeviceInfo.isDebuggable() && inDebugTransfer.get() == null) {
                    inDebugTransfer.set(Boolean.TRUE);
                    try {
                        return transferRequest2(request);
                    } finally {
                        inDebugTransfer.remove();
                    }
                } else {
                    return super.transferRequest(request);
                }
            }
        };
        listeners = new ConcurrentHashMap<>(4);
    }

    @Override
    public void onRequestStart(MApiRequestSpec request) {
        handleStart(request);
    }

    @Override
    public void onRequestProgress(MApiRequestSpec request, int read, int total) {
        handleProgress(request, read, total);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        handleFinish(request, response);
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse error) {
        handleFailure(request, error);
    }

    @Override
    public void exec(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener) {
        execRequest(request, listener);
    }

    public void execRequest(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener) {
        RequestListener2<MApiRequestSpec, MApiResponse> delegate = listener == null ? nullListener : listener;
        // The service gets this object as its listener, so its callbacks return here and are
        // forwarded through the map. A repeated request replaces its earlier listener.
        listeners.put(request, delegate);
        service.exec(request, this);
    }

    @Override
    public MApiResponse execSync(MApiRequestSpec request) {
        return execSyncRequest(request);
    }

    public MApiResponse execSyncRequest(MApiRequestSpec request) {
        return service.execSync(request);
    }

    @Override
    public void abort(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener, boolean interrupt) {
        abortRequest(request, listener, interrupt);
    }

    public void abortRequest(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener, boolean interrupt) {
        // A match means the service holds this object for the request, so the abort names this
        // object. Otherwise the caller's listener is passed through, which covers requests not
        // registered here.
        if (listeners.remove(request, listener == null ? nullListener : listener)) {
            service.abort(request, this, interrupt);
        } else {
            service.abort(request, listener, interrupt);
        }
    }

    public void handleStart(MApiRequestSpec request) {
        RequestListener2<MApiRequestSpec, MApiResponse> listener2 = listeners.get(request);
        // Only listeners that also implement RequestListener get start and progress. The lookup
        // uses get, which keeps the entry for later callbacks.
        if (listener2 instanceof RequestListener) {
            ((RequestListener<MApiRequestSpec, MApiResponse>) listener2).onRequestStart(request);
        }
    }

    public void handleProgress(MApiRequestSpec request, int read, int total) {
        RequestListener2<MApiRequestSpec, MApiResponse> listener2 = listeners.get(request);
        if (listener2 instanceof RequestListener) {
            ((RequestListener<MApiRequestSpec, MApiResponse>) listener2).onRequestProgress(request, read, total);
        }
    }

    public void handleFinish(MApiRequestSpec request, MApiResponse response) {
        // Removing the entry means each registration gets at most one finish or failure.
        RequestListener2<MApiRequestSpec, MApiResponse> listener2 = listeners.remove(request);
        if (listener2 != null) {

            if (TrackConfig.getInstance().isRequestEnabled()) {
                NetRequestInfo requestInfo = new NetRequestInfo();
                requestInfo.key = request.getUrl();
                String ctx = null;
                try {
                    // Any exception while building the text, such as one from a null body, is
                    // recorded as its message instead.
                    ctx = toText(response);
                } catch (Exception e) {
                    ctx = e.getMessage();
                }
                requestInfo.value = ctx;
                Recorder.recordRequest(requestInfo);
            }

            // The listener runs after recording, so tracking sees the response before the caller
            // does.
            listener2.onRequestFinish(request, response);
        } else {
            Logger.warn("mapi_seal", "Sealed leak on " + request);
        }
    }

    public void handleFailure(MApiRequestSpec request, MApiResponse error) {
        RequestListener2<MApiRequestSpec, MApiResponse> listener2 = listeners.remove(request);
        if (listener2 != null) {
            listener2.onRequestFailed(request, error);
        } else {
            Logger.warn("mapi_seal", "Sealed leak on " + request);
        }
    }

    public void setUpdateNewTokenListener(UpdateNewTokenListener listener) {
        service.setUpdateNewTokenListener(listener);
    }

    @Deprecated
    public DataCache getCache() {
        return service.cache();
    }

    @Deprecated
    public void resetDns() {
        service.resetLocalDns();
    }

    /**
     * Called from the debug branch of the service's transferRequest. The default sends the request
     * back through that method, which then takes the super path. Overriding this method lets a
     * subclass change requests in debuggable builds.
     */
    protected Request transferRequest2(Request request) {
        return service.transferRequest(request);
    }

    public MonitorService getMonitor() {
        return service.getMonitor();
    }

    /**
     * 添加接口token过期监听器.
     */
    public void setUnauthorizedListener(final UnauthorizedListener listener) {
        service.setUnauthorizedListener(listener);
    }

    /**
     * resp body to String for logging
     */
    private String toText(MApiResponse response) throws UnsupportedEncodingException {
        String ctx = null;
        byte[] bodyData = null;
        if (response != null) {
            // Only responses whose getType() is 200 are treated as gzip; if gunzip throws, the raw
            // body is decoded as UTF-8 instead. A null response gives null.
            if (response.getType() == 200) {
                try {
                    bodyData = gunzip(response.getBody());
                    ctx = new String(bodyData, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    bodyData = response.getBody();
                    ctx = new String(bodyData, StandardCharsets.UTF_8);
                }
            } else {
                bodyData = response.getBody();
                ctx = new String(bodyData, StandardCharsets.UTF_8);
            }
        }
        return ctx;
    }

    /**
     * gunzip bytes for logging
     */
    private byte[] gunzip(byte[] zipBytes) throws IOException {
        // Copies the inflated data in 4 KB chunks into a buffer that starts at 16 KB and grows as
        // needed. The loop ends when read returns -1 at the end of the stream.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipBytes));
        ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
        byte[] tmp = new byte[4 * 1024];
        for (int read = 0; (read = in.read(tmp)) > 0; ) {
            out.write(tmp, 0, read);
        }
        in.close();
        out.close();
        return out.toByteArray();
    }
}
