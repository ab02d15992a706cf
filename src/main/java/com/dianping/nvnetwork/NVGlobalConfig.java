package com.dianping.nvnetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * The NV network's switches that remote configuration may change: failover, tunnel kinds, body
 * compression, https upgrade, timeouts and the SharkPush tunnel. The defaults are those of a
 * network with no tunnel.
 */
public class NVGlobalConfig {

    /** Hears the SharkPush tunnel being switched on or off. */
    public interface TunnelSwitchChangeListener {
        void tunnelSwitchChange(boolean isClose);
    }

    private static final NVGlobalConfig INSTANCE = new NVGlobalConfig();

    private volatile boolean useNewFailover;
    private volatile List<String> newFailoverList = new ArrayList<>();
    private volatile boolean useNioTunnel;
    private volatile boolean closeSharkPushTunnel;
    private volatile boolean closeSharkPushTunnelInBackground = true;
    private volatile boolean degradeSharkpush;
    private volatile boolean pfsOpen;
    private volatile boolean signB2key;
    private volatile boolean zip;
    private volatile boolean useReceiptFailover;
    private volatile int maxBodyLength = 512 * 1024;
    private volatile int rttSPThreshold = 3000;
    private volatile int cipTimeout = 15000;
    private volatile List<String> httpsHosts = new ArrayList<>();
    private volatile TunnelSwitchChangeListener sharkPushTunnelSwitchChangeListener;

    public static NVGlobalConfig instance() {
        return INSTANCE;
    }

    public boolean isUseNewFailover() {
        return useNewFailover;
    }

    public void setUseNewFailover(boolean use) {
        useNewFailover = use;
    }

    /** The host+path entries that always take the new failover. */
    public List<String> getNewFailoverList() {
        return newFailoverList;
    }

    public void setNewFailoverList(List<String> list) {
        newFailoverList = list == null ? new ArrayList<String>() : list;
    }

    public boolean isUseNioTunnel() {
        return useNioTunnel;
    }

    public boolean isCloseSharkPushTunnel() {
        return closeSharkPushTunnel;
    }

    public void setCloseSharkPushTunnel(boolean close) {
        closeSharkPushTunnel = close;
        TunnelSwitchChangeListener l = sharkPushTunnelSwitchChangeListener;
        if (l != null) {
            l.tunnelSwitchChange(close);
        }
    }

    public boolean isCloseSharkPushTunnelInBackground() {
        return closeSharkPushTunnelInBackground;
    }

    public boolean isDegradeSharkpush() {
        return degradeSharkpush;
    }

    public boolean isPFSOpen() {
        return pfsOpen;
    }

    /** Whether the tunnel's session key must come with the server's signature. */
    public boolean isSignB2key() {
        return signB2key;
    }

    public boolean getZip() {
        return zip;
    }

    public boolean getUseReceiptFailover() {
        return useReceiptFailover;
    }

    public int getMaxbodylength() {
        return maxBodyLength;
    }

    public int getRttSPThreshold() {
        return rttSPThreshold;
    }

    /** How long the tunnel is given before the failover sends the request over HTTP too. */
    public int getCipTimeout() {
        return cipTimeout;
    }

    /** Hosts whose http:// urls are sent as https://. */
    public void setHttpsHosts(List<String> hosts) {
        httpsHosts = hosts == null ? new ArrayList<String>() : hosts;
    }

    /** The url, upgraded to https when its host is one of the https hosts. */
    public String getHttpsUrl(String url) {
        if (url == null || !url.startsWith("http://")) {
            return url;
        }
        String rest = url.substring("http://".length());
        int slash = rest.indexOf('/');
        int query = rest.indexOf('?');
        if (query >= 0 && (slash < 0 || query < slash)) {
            slash = query;
        }
        String host = slash < 0 ? rest : rest.substring(0, slash);
        return httpsHosts.contains(host) ? "https://" + rest : url;
    }

    public void setSharkPushTunnelSwitchChangeListener(TunnelSwitchChangeListener listener) {
        sharkPushTunnelSwitchChangeListener = listener;
    }
}
