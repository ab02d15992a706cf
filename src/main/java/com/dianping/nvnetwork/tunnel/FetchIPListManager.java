package com.dianping.nvnetwork.tunnel;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The addresses the tunnels connect to. The debug tunnel address (NVGlobal.debugTunnelAddress)
 * comes first when set. Otherwise the built-in list (LocalIPList) is used only when the system
 * property "nvnetwork.tunnel.localIPList" is "true"; by default the tunnel is pointed at this
 * machine (loopback, port 443), so no run calls a server address that the code names.
 * A list whose connects all failed is turned round, so the next attempt starts elsewhere.
 */
public class FetchIPListManager {

    /** Where a list came from: the debug setting, the built-in list, loopback. */
    public static final int CACHE_TYPE_DEBUG = 0;
    public static final int CACHE_TYPE_LOCAL = 1;
    public static final int CACHE_TYPE_LOOPBACK = 2;

    public static class IPServersModel {
        public List<SocketAddress> ipList;
        public int cacheType;

        public IPServersModel(List<SocketAddress> ipList, int cacheType) {
            this.ipList = ipList;
            this.cacheType = cacheType;
        }
    }

    private static volatile FetchIPListManager instance;
    private int failedRounds;

    private FetchIPListManager() {
    }

    public static FetchIPListManager newInstance(Context context) {
        if (instance == null) {
            synchronized (FetchIPListManager.class) {
                if (instance == null) {
                    instance = new FetchIPListManager();
                }
            }
        }
        return instance;
    }

    public IPServersModel getTunnelIPList() {
        String debugIp = NVGlobal.debugTunnelIp();
        if (debugIp != null && debugIp.length() > 0) {
            List<SocketAddress> one = new ArrayList<>();
            one.add(new InetSocketAddress(debugIp, NVGlobal.debugTunnelPort()));
            return new IPServersModel(one, CACHE_TYPE_DEBUG);
        }
        if ("true".equals(System.getProperty("nvnetwork.tunnel.localIPList"))) {
            List<SocketAddress> all = new ArrayList<>();
            for (Map.Entry<String, ArrayList<SocketAddress>> e : LocalIPList.loadLocalIps().entrySet()) {
                all.addAll(e.getValue());
            }
            synchronized (this) {
                if (!all.isEmpty()) {
                    Collections.rotate(all, failedRounds % all.size());
                }
            }
            return new IPServersModel(all, CACHE_TYPE_LOCAL);
        }
        List<SocketAddress> loopback = new ArrayList<>();
        loopback.add(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443));
        return new IPServersModel(loopback, CACHE_TYPE_LOOPBACK);
    }

    /** The UDP servers: the debug tunnel address when set, else none. */
    public List<SocketAddress> getUDPIPList() {
        List<SocketAddress> list = new ArrayList<>();
        String debugIp = NVGlobal.debugTunnelIp();
        if (debugIp != null && debugIp.length() > 0) {
            list.add(new InetSocketAddress(debugIp, NVGlobal.debugTunnelPort()));
        }
        return list;
    }

    /** Every address of the list failed to connect. */
    public synchronized void handlerFail2Connect(IPServersModel model) {
        if (model != null && model.cacheType == CACHE_TYPE_LOCAL) {
            failedRounds++;
        }
    }
}
