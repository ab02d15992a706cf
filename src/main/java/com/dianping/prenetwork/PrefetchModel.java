package com.dianping.prenetwork;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * One prefetched request: its config (key, request template, cache mode and time, condition,
 * provide and consume names), its state, its result, and the times the statistics are worked out
 * from. PrefetchManager saves it with Gson: the JSON fields go through their string mirrors, and
 * the waiting callback is not saved.
 */
public class PrefetchModel {

    public String fullUrl;
    public String schemaUrl;
    public String biz;
    public String bundleName;
    public String component;
    public String accountId;
    public String requestType;

    public PrefetchStatus prefetchStatus;
    public PrefetchCacheMode cacheMode;
    /** In milliseconds. */
    public long cacheTime;

    public transient JSONObject requestJson;
    public String requestJsonStr;
    public Map requestMap;
    public Map filterMap;
    public String responseHandlerName;
    public transient JSONObject responseHandlerParams;
    public String responseHandlerParamsStr;
    public transient JSONObject result;
    public String resultStr;

    public String condition;
    public String provide;
    public List<String> consumeList;

    /** The page's callback waiting for the request that is out. */
    public transient PrefetchCallback callback;

    public boolean isMatch;
    public boolean hasFirstRequest;
    public boolean statisticsValid;
    public boolean statisticsReady;
    public int availability;

    public long prefetchTime;
    public long cacheStartTime;
    public long requestStartTime;
    public long requestEndTime;
    public long receiveTime;

    /** Registration time; the cache time runs from here until a result comes. */
    public void setPrefetchTimeStamp() {
        prefetchTime = System.currentTimeMillis();
        cacheStartTime = prefetchTime;
    }

    public void setRequestStartTime() {
        requestStartTime = System.currentTimeMillis();
    }

    public void setRequestEndTime() {
        requestEndTime = System.currentTimeMillis();
    }

    /** When the page asked. */
    public void setReceiveTime() {
        receiveTime = System.currentTimeMillis();
    }

    public boolean isDataNoExpired() {
        return System.currentTimeMillis() - cacheStartTime <= cacheTime;
    }

    /** True when every name it consumes is provided by a model that has its result. */
    public boolean isNoPreDependent() {
        if (consumeList == null || consumeList.isEmpty()) {
            return true;
        }
        List<PrefetchModel> providers = PrefetchModelStore.getInstance().getModelsByProvide(consumeList);
        for (String name : consumeList) {
            boolean ready = false;
            for (PrefetchModel provider : providers) {
                if (name.equals(provider.provide) && provider.result != null) {
                    ready = true;
                    break;
                }
            }
            if (!ready) {
                return false;
            }
        }
        return true;
    }

    public Object getResult() {
        return result;
    }

    /**
     * The answer came: it is kept (and saved) from now for cacheTime, and a page already waiting
     * gets it.
     */
    public void successCallback(JSONObject response) {
        result = response;
        cacheStartTime = System.currentTimeMillis();
        if (prefetchStatus == PrefetchStatus.ING) {
            prefetchStatus = PrefetchStatus.SUCCESS;
        }
        Logger.log("Model Success:" + fullUrl);
        PrefetchManager.getInstance().saveModel(this);
        PrefetchCallback waiting = callback;
        callback = null;
        if (waiting != null) {
            waiting.onSuccess(response);
        }
    }

    /** The request failed: a page already waiting gets the error. */
    public void failCallback(Error error) {
        if (prefetchStatus == PrefetchStatus.ING) {
            prefetchStatus = PrefetchStatus.FAIL;
        }
        Logger.log("Model Fail:" + fullUrl + " - " + error.message);
        PrefetchCallback waiting = callback;
        callback = null;
        if (waiting != null) {
            waiting.onError(error.code, error.message);
        }
    }

    /** The request time the page was spared: all of it when the result was in when it asked. */
    public long getReduceTime() {
        if (requestStartTime <= 0 || receiveTime <= 0) {
            return 0;
        }
        long end = requestEndTime > 0 ? Math.min(requestEndTime, receiveTime) : receiveTime;
        return Math.max(0, end - requestStartTime);
    }

    /** How long before the page asked the prefetch was registered. */
    public long getAheadTime() {
        return receiveTime > 0 && prefetchTime > 0 ? Math.max(0, receiveTime - prefetchTime) : 0;
    }

    /** How long the result lay ready before the page asked. */
    public long getRestTime() {
        return receiveTime > 0 && requestEndTime > 0 ? Math.max(0, receiveTime - requestEndTime) : 0;
    }

    /** How long the page waited for the result after it asked. */
    public long getAwaitTime() {
        return receiveTime > 0 && requestEndTime > 0 ? Math.max(0, requestEndTime - receiveTime) : 0;
    }
}
