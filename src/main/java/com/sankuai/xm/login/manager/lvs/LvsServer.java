package com.sankuai.xm.login.manager.lvs;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One access-point address of the IM server as the LVS query or the fallback list gives it: a host
 * name and/or its IP, a port, and whether it came from the fallback list. Two servers with the same
 * host, ip and port are equal (the speed test keeps one record per address).
 */
public class LvsServer {
    private String host;
    private String ip;
    private short port;
    private boolean fallback;

    public static LvsServer create() {
        return new LvsServer();
    }

    public static LvsServer create(String host, String ip, short port, boolean fallback) {
        LvsServer server = new LvsServer();
        server.host = host;
        server.ip = ip;
        server.port = port;
        server.fallback = fallback;
        return server;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public short getPort() {
        return port;
    }

    public boolean isFallback() {
        return fallback;
    }

    /** True when the stored record names this address (same host, ip and port). */
    public boolean matches(JSONObject item) {
        return item != null
                && TextUtils.equals(emptyToNull(item.optString("host", null)), emptyToNull(host))
                && TextUtils.equals(emptyToNull(item.optString("ip", null)), emptyToNull(ip))
                && item.optInt("port", -1) == port;
    }

    public void writeTo(JSONObject item) throws JSONException {
        item.put("host", host == null ? "" : host);
        item.put("ip", ip == null ? "" : ip);
        item.put("port", port);
        item.put("fallback", fallback);
    }

    public void readFrom(JSONObject item) {
        host = emptyToNull(item.optString("host", null));
        ip = emptyToNull(item.optString("ip", null));
        port = (short) item.optInt("port");
        fallback = item.optBoolean("fallback");
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LvsServer)) {
            return false;
        }
        LvsServer other = (LvsServer) o;
        return port == other.port && TextUtils.equals(host, other.host) && TextUtils.equals(ip, other.ip);
    }

    @Override
    public int hashCode() {
        int h = host == null ? 0 : host.hashCode();
        h = 31 * h + (ip == null ? 0 : ip.hashCode());
        return 31 * h + port;
    }

    @Override
    public String toString() {
        return "LvsServer{host=" + host + ", ip=" + ip + ", port=" + port + ", fallback=" + fallback + "}";
    }
}
