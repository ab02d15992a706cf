/*
 * Routes each NetRequest either straight through RxDefaultHttpService or through a
 * TunnelService-backed observable, depending on whether a tunnel service exists and reports itself
 * enabled. Before routing, execute enforces or fills in a Content-Type for requests with a body.
 * It also pauses requests whose host plus path starts with a configured upload failover prefix.
 * Unless the URL is a monitor URL, each emitted response goes to ResponseReporter, which builds a
 * JSON summary and sends it through the configured reporter when uploads are enabled.
 */
package dianping.com.idleshark.net;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.impl.ExceptionFormatter;
import com.dianping.monitor.impl.MonitorUrls;
import com.dianping.networklog.ProcessUtils;
import com.dianping.nvtunnelkit.logger.TunnelLogger;
import com.dianping.nvtunnelkit.utils.NetUtils2;

import dianping.com.idleshark.IdleSharkConfig;
import dianping.com.idleshark.net.http.RxDefaultHttpService;
import dianping.com.idleshark.net.model.NetRequest;
import dianping.com.idleshark.net.model.NetResponse;
import dianping.com.idleshark.net.tunnel.TunnelService;
import dianping.com.idleshark.util.TrafficSizes;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

/**
 * failover service
 */
public class IdleFailoverService implements IdleHttpService {
    private RxDefaultHttpService httpService = new RxDefaultHttpService();
    /**
     * Stays null unless log reporting is enabled for the context or the tunnel is enabled in
     * IdleSharkConfig at construction time; while null, every request goes over plain HTTP.
     */
    private TunnelService tunnelService;

    public IdleFailoverService(Context context) {
        boolean isReportOpen = ProcessUtils.isLogReportEnabled(context);
        if (tunnelService == null && (isReportOpen || IdleSharkConfig.isTunnelEnabled())) {
            tunnelService = TunnelService.getInstance(context);
        }
    }

    /**
     * Keys are compared ignoring case, so "content-type" counts as "Content-Type".
     */
    private boolean hasHeader(Map<String, String> headers, String key) {
        if (headers == null) {
            return false;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        if (tunnelService != null) {
            tunnelService.connect();
        }
    }

    @Override
    public Observable<NetResponse> execute(NetRequest request) {
        long start = System.currentTimeMillis();
        Observable<NetResponse> responseObservable;
        try {
            // In debug mode a body without Content-Type throws AssertionError, an Error the catch
            // below does not take, so it reaches the caller; otherwise the form-encoded type is
            // added as a default.
            if (request.getBody() != null && (request.getHeaders() == null || !hasHeader(request.getHeaders(), "Content-Type"))) {
                if (IdleSharkConfig.isDebugEnabled()) {
                    TunnelLogger.error("IdleFailoverService:request body is not empty and must be set http header Content-Type");
                    throw new AssertionError("request body is not empty and must be set http header Content-Type");
                }
                request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            }
            URL url = new URL(request.getResolvedUrl());
            String host = url.getHost();
            String path = url.getPath();
            // For a resolved URL with host "h" and path "/log/up", command is "h/log/up"; scheme
            // and query are dropped, so failover prefixes have to be written as host plus path.
            String command = host + path;
            List<String> failoverUrlList = IdleSharkConfig.getUploadFailoverUrls();
            if (failoverUrlList != null && failoverUrlList.size() > 0) {
                for (String failoverUrl : failoverUrlList) {
                    // The first matching prefix pauses the request and ends the search.
                    if (NetUtils2.startsWithIgnoreCase(command, failoverUrl)) {
                        request.setPaused(true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tunnelService == null) {
            responseObservable = httpService.execute(request);
        } else if (!tunnelService.isEnabled()) {
            // tunnel is disabled
            responseObservable = httpService.execute(request);
        } else {
            // Nothing runs on the tunnel path until subscription, and the HTTP service is handed
            // to TunnelObservableOnSubscribe along with the tunnel.
            responseObservable = Observable.create(new TunnelObservableOnSubscribe(request, httpService, tunnelService));
        }
        if (!MonitorUrls.isMonitorUrl(request.getResolvedUrl())) {
            // The start time is taken when execute runs, not at subscription, so the reported
            // delay includes any wait before subscribing.
            return responseObservable.doOnNext(new ResponseReporter(start, request));
        }
        return responseObservable;
    }

    /**
     * Reports each response emitted on the stream; exceptions while building or sending the report
     * are printed and swallowed, so they never reach the response stream.
     */
    static private class ResponseReporter implements Action1<NetResponse> {

        long startTime;
        NetRequest request;

        public ResponseReporter(long startTime, NetRequest request) {
            this.startTime = startTime;
            this.request = request;
        }

        @Override
        public void call(NetResponse response) {
            report(response);
        }

        public void report(NetResponse response) {
            try {
                JSONObject nv = new JSONObject();
                //服务端返回状态值
                nv.put("status", response.statusCode());
                if (response.headers() != null) {
                    final String headers = response.headers().toString();
                    nv.put("headers", headers);
                }
                //通道上报
                nv.put("tunnel", response.getProtocolName());
                //来源
                nv.put("source", response.sourceType);

                int requestBytes = 0;
                int responseBytes = 0;
                // When uploads are off, the JSON built above is discarded and nothing is sent.
                if (IdleSharkConfig.isUploadEnabled()) {
                    String command = IdleSharkConfig.getReporter().getCommand(request.getResolvedUrl());
                    // Elapsed milliseconds since execute, narrowed to int.
                    int delayedTime = (int) (System.currentTimeMillis() - startTime);
                    requestBytes = TrafficSizes.requestSize(request);
                    responseBytes = TrafficSizes.responseSize(response);
                    if (IdleSharkConfig.isDebugEnabled()) {
                        Log.d("IdleShark/IdleService", "Idle upload: {" + "command: " + command + ", tunnel: " + response.protocol + ", code: " + response.statusCode() + ", requestBytes: " + requestBytes + ", responseBytes: " + responseBytes + "} , delay: " + delayedTime + "ms");
                    }
                    Object error = response.error();
                    // Error details are added only when the error is a Throwable; the
                    // streaming-mode flag is attached only when the protocol is 3.
                    if (error instanceof Throwable) {
                        if (response.protocol == 3) {
                            nv.put("httpStreamingModeEnable", IdleSharkConfig.isHttpStreamingModeEnabled());
                        }
                        nv.put("error", ExceptionFormatter.format((Throwable) error, request.getResolvedUrl()));
                    }
                    // Sends command, protocol, status, byte counts, delay, trace id and the JSON
                    // summary; the remaining arguments are fixed zeros.
                    IdleSharkConfig.getReporter().pv4(0L, command, 0, response.protocol, response.statusCode(), requestBytes, responseBytes, delayedTime, response.traceId, nv.toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
