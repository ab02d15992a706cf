/*
 * Tracks in-flight API requests, each mapped to the handler that will get its reply, so they can
 * be aborted one at a time or all together. Handlers call removeRequest once a reply arrives,
 * which aborts and drops that entry, and onDestroy aborts every remaining entry and then empties
 * the map.
 */
package com.dianping.mvp;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseModel implements IModel {
    /**
     * Holds at most one handler per request, because addRequest replaces an existing entry.
     */
    ConcurrentHashMap<MApiRequest, RequestHandler> requestMap = new ConcurrentHashMap<>();

    static {
        b.a("21df64d2a52f3549490566c60d74ae43");
    }

    public void removeRequest(MApiRequest request) {
        if (requestMap.containsKey(request)) {
            MerBaseApplication.instance().mapiService().abort(request, requestMap.remove(request), true);
        }
    }

    public void addRequest(MApiRequest request, RequestHandler requestHandler) {
        // Re-adding a request that is already tracked first aborts it with its old handler, so the
        // old handler does not stay registered.
        if (requestMap.containsKey(request)) {
            MerBaseApplication.instance().mapiService().abort(request, requestMap.get(request), true);
            requestMap.remove(request);
        }
        requestMap.put(request, requestHandler);
    }

    public ConcurrentHashMap<MApiRequest, RequestHandler> getMap() {
        return this.requestMap;
    }

    @Override
    public void onDestroy() {
        if (requestMap.size() > 0) {
            for (Map.Entry<MApiRequest, RequestHandler> requestRequestHandlerEntry : getMap().entrySet()) {
                MerBaseApplication.instance().mapiService().abort(requestRequestHandlerEntry.getKey(), requestRequestHandlerEntry.getValue(), true);
            }
        }
        requestMap.clear();
    }
}
