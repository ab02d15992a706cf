/*
 * Tracks requests in progress against their listeners so they can be aborted in the shared mapi
 * service. Each request spec maps to one listener; adding a spec again aborts the earlier call,
 * and onDestroy aborts all of them.
 */
package com.dianping.mvp;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.MApiRequestSpec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapiRequestManager {

    /**
     * A concurrent map lets callbacks remove entries while other threads add them. It is keyed by
     * the spec object itself.
     */
    ConcurrentHashMap<MApiRequestSpec, RequestListener2> requestMap = new ConcurrentHashMap<>();

    static {
        com.meituan.android.paladin.b.a("21df64d2a52f3549490566c60d74ae43");
    }

    public void removeRequest(MApiRequestSpec spec) {
        // Specs that are not tracked are ignored, so calling this twice for one request aborts it
        // only once.
        if (requestMap.containsKey(spec)) {
            MApiRequestSpec request = spec;
            RequestListener2 listener = requestMap.remove(spec);
            MerBaseApplication.instance().mapiService().abort(request, listener, true);
        }
    }

    public void addRequest(MApiRequestSpec spec, RequestListener2 listener) {
        // A spec that is already tracked is aborted with its old listener first, so the new
        // listener is the only one left for that spec.
        if (requestMap.containsKey(spec)) {
            MApiRequestSpec request = spec;
            RequestListener2 listene = requestMap.get(spec);
            MerBaseApplication.instance().mapiService().abort(request, listene, true);
            requestMap.remove(spec);
        }
        requestMap.put(spec, listener);
    }

    public ConcurrentHashMap<MApiRequestSpec, RequestListener2> getMap() {
        return requestMap;
    }

    public void onDestroy() {
        // Every tracked request is aborted before the map is cleared, so no callback stays
        // registered after destroy.
        if (requestMap.size() > 0) {
            for (Map.Entry<MApiRequestSpec, RequestListener2> entry : this.getMap().entrySet()) {
                MerBaseApplication.instance().mapiService().abort(entry.getKey(), entry.getValue(), true);
            }
        }
        requestMap.clear();
    }
}
