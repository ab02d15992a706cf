/*
 * Process-wide lookup of hosts by their string id, kept in a static ConcurrentHashMap so any
 * thread can register, find and drop hosts.
 */
package com.dianping.picassocontroller.vc;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PicassoHostRegistry {
    static {
        com.meituan.android.paladin.b.a("f687353dc3a992c0c3a193298caff665");
    }

    private static Map<String, PicassoHost> hosts = new ConcurrentHashMap<>();

    public static void register(PicassoHost host, String hostId) {
        hosts.put(hostId, host);
    }

    /**
     * Removes by the host's current getHostId, so that id must equal the one passed to register.
     */
    public static void unregister(PicassoHost host) {
        hosts.remove(host.getHostId());
    }

    public static PicassoHost getHost(String id) {
        // Guards the map, which rejects a null key, and turns an empty id into a null result.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        return hosts.get(id);
    }

    public static Collection<PicassoHost> getAllHosts() {
        return hosts.values();
    }

    public static Set<String> hostIds = new HashSet<>();

    public static WeakReference<PicassoVCHost> currentHost;

}
