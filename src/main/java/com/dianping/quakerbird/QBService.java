/*
 * Keeps a process-wide registry of TaskHost objects and the flag that gates log forwarding. init
 * writes appId, debug and unionId onto the shared QBConfig and sets the flag. While the flag is
 * set, writeLog forwards each call to every registered host whose id list contains the logan
 * value. stop clears the flag, destroys each host that is a TaskController, and empties the
 * registry.
 */
package com.dianping.quakerbird;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.quakerbird.controller.task.TaskController;
import com.dianping.quakerbird.controller.task.TaskHost;
import com.meituan.android.paladin.b;

import dianping.com.nvlinker.stub.IQuakerbird;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class QBService implements IQuakerbird {
    static {
        b.a("308c6615cbe8a33a016e5e251d7120b8");
    }

    /**
     * instance() uses double-checked locking, which relies on this field being volatile so that
     * other threads see a fully constructed object.
     */
    private static volatile QBService sInstance;
    public WeakReference<TaskController> currentHost;
    private Map<String, TaskHost> hosts = new ConcurrentHashMap<>();
    private AtomicInteger mHostId = new AtomicInteger();
    private static volatile boolean initialed = false;

    public static QBService instance() {
        if (sInstance == null) {
            synchronized (QBService.class) {
                if (sInstance == null) {
                    sInstance = new QBService();
                }
            }
        }
        return sInstance;
    }

    public static void init(Context context, int appId, boolean debug) {
        init(context, appId, debug, null);
    }

    /**
     * If context is null and no config is cached yet, getInstance returns an uncached object.
     * These settings are then not visible to later getInstance calls.
     */
    public static void init(Context context, int appId, boolean debug, String unionId) {
        QBConfig config = QBConfig.getInstance(context);
        config.appId = appId;
        config.debug = debug;
        config.unionId = unionId;
        initialed = true;
    }

    public static void stop() {
        initialed = false;
        if (sInstance != null) {
            // Hosts that are not TaskController instances are only removed by the clear below;
            // they are not destroyed.
            for (TaskHost host : sInstance.allHosts()) {
                if (host instanceof TaskController) {
                    ((TaskController) host).destroy(false);
                }
            }
            sInstance.hosts.clear();
            sInstance.currentHost = null;
        }
    }

    public void addHost(TaskHost host) {
        // Hosts are named host0, host1 and so on from an atomic counter, so concurrent adds get
        // distinct keys. Any name the host already had is overwritten.
        host.setName(String.valueOf("host" + mHostId.getAndIncrement()));
        hosts.put(host.getName(), host);
    }

    public void removeHost(TaskHost host) {
        // Removal is keyed by the host's current name. If the name is not registered, nothing
        // changes.
        hosts.remove(host.getName());
    }

    /**
     * A null or empty name returns null without a lookup.
     */
    public TaskHost getHost(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return hosts.get(name);
    }

    /**
     * Returns the live values view of the concurrent map, not a snapshot. Iterating over it while
     * hosts are added or removed does not throw.
     */
    public Collection<TaskHost> allHosts() {
        return hosts.values();
    }

    private static QBService obtain() {
        return instance();
    }

    public static boolean isInit() {
        return initialed;
    }

    @Override
    public void writeLog(String taskName, boolean success, long lastTime, String filePath, long startPos, long endPos, int logan, String[] tags) {
        if (!initialed) {
            return;
        }
        for (TaskHost host : hosts.values()) {
            if (isValidLogType(host.getIds(), logan)) {
                host.logToLogan(taskName, success, lastTime, filePath, startPos, endPos, logan, tags);
            }
        }
    }

    /**
     * Linear scan for an exact match, so an empty ids array never matches.
     */
    private boolean isValidLogType(int[] ids, int logan) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == logan) {
                return true;
            }
        }
        return false;
    }
}
