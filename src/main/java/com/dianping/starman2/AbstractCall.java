/*
 * Base for calls that holds the request and, once a response arrives, logs a timing summary and
 * sends download metrics. A subclass marks its TimeLog during the call and passes it to
 * logResponse. logResponse stamps "onResponse" and only then reads the total time, so the metrics
 * cover the span up to that stamp. Metrics are sent only when GlobalConfig.context is set.
 */
package com.dianping.starman2;

import com.dianping.starman2.log.DownloadMonitor;
import com.dianping.starman2.log.TimeLog;
import com.dianping.starman2.util.HttpUtil;

public abstract class AbstractCall implements Call2 {

    protected Request2 request;

    public AbstractCall(Request2 request) {
        this.request = request;
    }

    protected void logResponse(String tag, TimeLog timeLog, Response2 response, boolean ignoreWarning) {
        boolean isErrorCode = response.isErrorCode();
        boolean isCache = response.isCache();
        // Only checked for network responses; when the body came from the local cache, the left
        // operand short-circuits the header lookup.
        boolean isFromServerCache = !isCache && HttpUtil.isQcloudCacheHit(request.getUrl(), response.getHeaders());

        // Failures are logged at error level, except the codes ErrorCodes treats as known (-1500,
        // -1501), which are logged as info.
        timeLog.mark("onResponse").report(buildLogMessage(tag, response, isFromServerCache),
                !response.isSuccess() && !isErrorCode);

        if (GlobalConfig.context != null) {
            if (!isErrorCode && !ignoreWarning) {
                new DownloadMonitor().reportDownload("httpdownload",
                        response.getCode(), (int) response.getBody().contentLength(), (int) timeLog.getTotalTime());
                if (isFromServerCache) {
                    new DownloadMonitor().reportDownload("httpdownload_servercache",
                            response.getCode(), (int) response.getBody().contentLength(), (int) timeLog.getTotalTime());
                }
            }

            if (ignoreWarning) {
                new DownloadMonitor().reportDownload("httpdownload_cancelled",
                        response.getCode(), (int) response.getBody().contentLength(), (int) timeLog.getTotalTime());
            }
        }
    }

    private String buildLogMessage(String tag, Response2 response, boolean isFromServerCache) {
        String result = tag + "done code:" + response.getCode() +
                " spent:" + response.getSpendTime() +
                " isFromServerCache:" + isFromServerCache +
                " isCache:" + response.isCache();
        // Full request and response dumps appear only on failure or in debug mode.
        if (!response.isSuccess() || GlobalConfig.debugMode) {
            result += "\nresponse:" + response + "\nrequest:" + request;
        }
        return result;
    }

}
