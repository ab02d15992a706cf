/*
 * Routes each HTTP request into a deferred Observable whose subscription logic performs failover
 * between the direct HTTP service and the tunnel service. A global config switch or a per-URL list
 * picks the newer failover behaviour over the older one, and either one receives the same request
 * and both services.
 */
package com.dianping.nvnetwork.failover;

import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.util.UtilTool;
import com.meituan.android.paladin.b;

import java.net.URL;
import java.util.List;

import rx.Observable;

public class RxFailoverHttpService implements RxHttpService {
    static {
        b.a("abb3d992686374afe80b8a7503111196");
    }

    private RxDefaultHttpService httpService;

    private RxHttpService tunnel;

    public RxFailoverHttpService(RxDefaultHttpService httpService, RxHttpService tunnelHttpService) {
        this.httpService = httpService;
        tunnel = tunnelHttpService;
    }

    private boolean isNewFailoverSpecialList(Request request) {
        try {
            URL url = new URL(request.url());
            String key = url.getHost() + url.getPath();
            List<String> specialList = NVGlobalConfig.instance().getNewFailoverList();
            if (specialList == null) {
                return false;
            }
            for (String tmpUrl : specialList) {
                if (UtilTool.isEqualWith(key, tmpUrl)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // an unparsable URL is treated as not listed
        }
        return false;
    }

    @Override
    public Observable<Response> exec(Request request) {
        // The special list is consulted only when the global switch is off, because of
        // short-circuit evaluation.
        if (NVGlobalConfig.instance().isUseNewFailover() || isNewFailoverSpecialList(request)) {
            return Observable.create(new OnSubscribeWithNewFailover(request, httpService, tunnel));
        }
        // Nothing is sent until a subscriber attaches.
        return Observable.create(new OnSubscribeWithFailover(request, httpService, tunnel));
    }
}
