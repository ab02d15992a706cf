/*
 * Base class for calls that keep their request and call logContinue once a Result is ready.
 * logContinue marks the TimeLog and reports a summary, flagged as an error only for a failure that
 * is not ignorable. Once StarmanEnv holds a context, it also counts downloads, server-cache hits
 * and cancellations through Monitor.
 */
package com.dianping.starman2;

import com.dianping.starman2.log.Monitor;
import com.dianping.starman2.log.TimeLog;
import com.dianping.starman2.util.Utils;

/**
 * HttpCall的抽象封装，负责响应的日志与监控上报。
 */
public abstract class HttpLogCall implements HttpCall {

    protected HttpRequest mRequest;

    public HttpLogCall(HttpRequest request) {
        mRequest = request;
    }

    /**
     * res and its body must be non-null; body sizes and total time are cast to int for Monitor.
     */
    protected void logContinue(String message, TimeLog log, Result res, boolean cancelled) {
        boolean canIgnore = res.canIgnore();
        boolean isCache = res.isCache();
        // Checked only for responses not served from the local cache, because && skips the Utils
        // call otherwise.
        boolean downloadFromServerCache = !isCache && Utils.isFromServerCache(mRequest.getUrl(), res.header());
        log.mark("onResponse").report(getReportInfo(message, res, downloadFromServerCache),
                res.isSuccess() || canIgnore ? false : true);

        if (StarmanEnv.appContext != null) {
            if (!canIgnore && !cancelled) {
                //下载量
                new Monitor().pv4("httpdownload", res.code(), (int) res.body().contentLength(), (int) log.getTotalTime());

                if (downloadFromServerCache) {
                    //走服务器缓存
                    new Monitor().pv4("httpdownload_servercache", res.code(), (int) res.body().contentLength(), (int) log.getTotalTime());
                }
            }

            // Counted even for ignorable codes, unlike the counters above.
            if (cancelled) {
                new Monitor().pv4("httpdownload_cancelled", res.code(), (int) res.body().contentLength(), (int) log.getTotalTime());
            }

        }
    }

    /**
     * message is joined directly to "done code:", so callers supply their own separator. E.g. "GET
     * " with code 200 and spend 120 gives "GET done code:200 spent:120 isFromServerCache:false
     * isCache:false". Full dumps are appended on failure or whenever StarmanEnv.debug is set.
     */
    private String getReportInfo (String message, Result res, boolean downloadFromServerCache) {
        String info = message
                + "done code:" + res.code()
                + " spent:" + res.spendTime()
                + " isFromServerCache:" + downloadFromServerCache
                + " isCache:" + res.isCache();

        if (!res.isSuccess() || StarmanEnv.debug) {
            info += "\nresponse:" + res + "\nrequest:" + mRequest;
        }

        return info;
    }
}
