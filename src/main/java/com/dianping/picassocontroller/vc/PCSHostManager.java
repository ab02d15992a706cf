/*
 * Process-wide static registry of hosts held in a ConcurrentHashMap keyed by host id, alongside a
 * set of used host ids and a weak reference to the current host wrapper. Hosts are added under a
 * caller-supplied uuid but removed under getHostId(), so a removal finds the entry only when the
 * two strings match.
 */
package com.dianping.picassocontroller.vc;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PCSHostManager {

    static {
        b.a("f687353dc3a992c0c3a193298caff665");
    }

    /**
     * 全局缓存Host, key: hostId; value: PCSHost;
     */
    private static Map<String, PCSHost> hosts = new ConcurrentHashMap<>();

    /**
     * 缓存使用过的hostId.
     */
    public static Set<String> cachedHostIds = new HashSet<>();

    /**
     * 当前Host.
     */
    public static WeakReference<PCSHostWrapper> currentHost;

    public static void addHost(PCSHost pcsHost, String uuid) {
        // Adding under an existing uuid replaces the earlier host, and a null key or value makes
        // ConcurrentHashMap throw NullPointerException.
        hosts.put(uuid, pcsHost);
    }

    public static void removeHost(PCSHost pcsHost) {
        hosts.remove(pcsHost.getHostId());
    }

    public static PCSHost getHost(String hostId) {
        // A null or empty id returns null before the lookup, because ConcurrentHashMap rejects
        // null keys.
        if (TextUtils.isEmpty(hostId)){
            return null;
        }
        return hosts.get(hostId);
    }

    /**
     * 获取所有Host.
     */
    public static Collection<PCSHost> allHosts() {
        // Returns the map's live values view, so it reflects later adds and removes.
        return hosts.values();
    }

}
