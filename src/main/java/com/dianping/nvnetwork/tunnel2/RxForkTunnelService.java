/*
 * Sends each request through one of two tunnel services, picked on every call by the global NIO
 * flag. Each tunnel is built lazily on first use and has prepareConnections called before every
 * exec. Status reporting follows the same flag but never creates a tunnel.
 */
package com.dianping.nvnetwork.tunnel2;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.tunnel.RxAndroidTunnelService;
import com.meituan.android.paladin.b;

import rx.Observable;

public class RxForkTunnelService implements RxHttpService {

    /**
     * Volatile so that double-checked creation publishes a fully built service to other threads.
     */
    private volatile RxAndroidTunnelService tunnel;
    private volatile RxAndroidNIOTunnelService nioTunnel;
    private Context context;

    static {
        b.a("ce226e9f0485d2f7d82d0c3a06cd62f1");
    }

    public RxForkTunnelService(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response> exec(Request request) {
        // The flag is read on every call, so flipping it later can leave both tunnels alive.
        if(NVGlobalConfig.instance().isUseNioTunnel()){
            nioTunnel().prepareConnections();
            return nioTunnel().exec(request);
        }else{
            tunnel().prepareConnections();
            return tunnel().exec(request);
        }
    }

    private RxAndroidTunnelService tunnel() {
        // Creates on first use; exec calls this only when the flag selects this tunnel.
        if(tunnel == null) {
            // Both getters lock on the class object, so all instances share one lock.
            synchronized(RxForkTunnelService.class) {
                if (tunnel == null)
                    tunnel = new RxAndroidTunnelService(context);
            }
        }
        return tunnel;
    }

    private RxAndroidNIOTunnelService nioTunnel(){
        if(nioTunnel == null) {
            synchronized(RxForkTunnelService.class) {
                if (nioTunnel == null)
                    nioTunnel = new RxAndroidNIOTunnelService(context);
            }
        }
        return nioTunnel;
    }

    public int tunnelStatus(){
        if(NVGlobalConfig.instance().isUseNioTunnel()){
            if(nioTunnel != null)
                return nioTunnel.tunnelStatus();
        }else{
            if(tunnel != null)
                return tunnel.tunnelStatus();
        }
        // Returned when the tunnel the flag selects has not been built yet, even if the other one
        // exists.
        return -10000;
    }

}
