package com.dianping.nvnetwork.fork;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.failover.RxFailoverHttpService;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.tunnel2.RxForkTunnelService;

import rx.Observable;

/**
 * Chooses how a request is sent: over HTTP (forced tunnel 3, or always when there is no tunnel),
 * or through the failover, which tries the tunnel first and falls back to HTTP.
 * The tunnel is the Shark tunnel (RxForkTunnelService); where it cannot connect, the failover
 * sends the request over HTTP.
 */
public class RxForkHttpService implements RxHttpService {

    public static final int TUNNEL_DEFAULT = 0;
    public static final int TUNNEL_CIP = 2;
    public static final int TUNNEL_HTTP = 3;

    private static volatile RxForkHttpService instance;

    private final RxDefaultHttpService httpService = new RxDefaultHttpService();
    private final RxHttpService tunnelService;
    private final RxFailoverHttpService failoverService;

    RxForkHttpService(RxHttpService tunnelService) {
        this.tunnelService = tunnelService;
        this.failoverService = new RxFailoverHttpService(httpService, tunnelService);
    }

    public static RxForkHttpService instance(Context context) {
        if (instance == null) {
            synchronized (RxForkHttpService.class) {
                if (instance == null) {
                    instance = new RxForkHttpService(new RxForkTunnelService(context));
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<Response> exec(Request request) {
        return exec(request, NVGlobal.forceTunnel());
    }

    /** Sends the request the given way: TUNNEL_HTTP for HTTP only, otherwise by failover. */
    public Observable<Response> exec(Request request, int tunnel) {
        if (tunnel == TUNNEL_HTTP || tunnelService == null) {
            return httpService.exec(request);
        }
        return failoverService.exec(request);
    }
}
