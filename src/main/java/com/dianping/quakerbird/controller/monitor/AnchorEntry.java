/*
 * Records wall-clock timestamps for named phases and turns each finished phase into a cost that
 * can be reported. Each name gets up to three anchors, stored under "<name>_prepare",
 * "<name>_start" and "<name>_end". end or endAndReport derives the cost from these anchors. If
 * setHook was called, end and endAndReport pass the result to the hook through a Handler;
 * endAndReport also sends it to CatMonitorService. Every anchor is kept in a thread-safe map, so
 * marks may come from different threads and can be exported as JSON.
 */
package com.dianping.quakerbird.controller.monitor;

import android.os.Handler;
import android.os.Message;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.monitor.AnchorHook;
import com.dianping.quakerbird.QBEnvironment;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AnchorEntry {

    public static final String ENTRY_POINT = "entry_point";
    public static final String CONTROLLER_CREATE = "controller_create";
    public static final String CONTROLLER_DESTROY = "controller_destroy";
    public static final String CONTROLLER_INVOKE_PREFIX = "controller_invoke";
    public static final String VC_COMPUTE = "vc_compute";
    public static final String VC_LAYOUT = "vc_layout";
    public static final String VC_LOAD = "vc_load";
    public static final String VC_PMODEL = "vc_pmodel";
    public static final String VC_LAYOUT_CHILD = "vc_layout_child";
    public static final String INIT_ALL = "init_all";
    public static final String INIT_INJECT = "init_inject";
    public static final String INIT_MAPPING = "init_mapping";
    public static final String INIT_MODULE_JS = "init_module_js";
    public static final String INIT_MATRIX_JS = "init_matrix_js";

    static {
        b.a("c61714845d82d2ef1ccf260ae5ba584d");
    }

    private AnchorHook hook;
    private SafeHandler safeHandler;

    /**
     * Marking the same name again overwrites the earlier time, so reuse a name only after its end
     * has been consumed.
     */
    private Map<String, Long> timeAnchors = new ConcurrentHashMap<>();
    /**
     * How many invoke arguments go into an anchor key: 0 leaves them out and -1 keeps them all.
     */
    public int numOfKeepingArguments = 2;

    public AnchorEntry() {
        markAnchor(ENTRY_POINT);
    }

    /**
     * this() marks a fresh entry_point, but putAll then overwrites it with the source's value, so
     * the copy keeps the source's entry_point and every other anchor it holds.
     */
    public AnchorEntry(AnchorEntry entry) {
        this();
        timeAnchors.putAll(entry.timeAnchors);
    }

    public void setHook(AnchorHook hook) {
        // The no-argument Handler binds to the calling thread's Looper, so call this on a looper
        // thread; hook callbacks are delivered on that thread.
        this.safeHandler = new SafeHandler(this);
        this.hook = hook;
    }

    private void markAnchor(String name) {
        timeAnchors.put(name, System.currentTimeMillis());
    }

    public void prepare(String name) {
        markAnchor(name + "_prepare");
    }

    public void start(String name) {
        markAnchor(name + "_start");
    }

    /**
     * Example: prepare at 100, start at 130 and end at 180 give prepare=30 and cost=80, so the
     * cost includes the wait. With no prepare anchor, cost=50 and prepare=0.
     */
    public void end(String name) {
        markAnchor(name + "_end");

        long s, e;
        s = 0;

        Long l = timeAnchors.get(name + "_prepare");
        Long start = timeAnchors.get(name + "_start");
        Long end = timeAnchors.get(name + "_end");

        if (l != null) {
            s = start - l;
            e = (int) (end - l);
        } else {
            e = (int) (end - start);
        }
        // Without a hook nothing is reported, but the anchors stay in the map.
        if (safeHandler != null) {
            AnchorBean bean = new AnchorBean();
            bean.name = name;
            bean.cost = (int) e;
            bean.prepare = s;
            safeHandler.obtainMessage(0, bean).sendToTarget();
        }
    }

    public void endAndReport(String name, String monitorName, int result) {
        markAnchor(name + "_end");

        long s, e;
        s = 0;
        Long l = timeAnchors.get(name + "_prepare");
        Long start = timeAnchors.get(name + "_start");
        Long end = timeAnchors.get(name + "_end");

        if (l != null) {
            s = start - l;
            e = (int) (end - l);
        } else {
            e = (int) (end - start);
        }
        if (safeHandler != null) {
            AnchorBean bean = new AnchorBean();
            bean.name = name;
            bean.cost = (int) e;
            bean.prepare = s;
            safeHandler.obtainMessage(0, bean).sendToTarget();
        }
        // Same timing as end; in addition, the cost and the caller's result are sent under
        // monitorName to the process-wide monitor.
        CatMonitorService.instance(QBEnvironment.globalContext).doMonitor(monitorName, (int) e, result);
    }

    /**
     * True once end or endAndReport has run for this name, even when no prepare or start anchor
     * exists.
     */
    public boolean hasEnd(String name) {
        Long v = timeAnchors.get(name + "_end");
        return v != null ? true : false;
    }

    /**
     * Shared by all entries, so an id stays unique across every host in the process.
     */
    private static AtomicInteger sUniqueId = new AtomicInteger();

    /**
     * each invoke has execute independently, with a unique ID
     */
    public String wrapUniqueId(String name) {
        return name + "@" + sUniqueId.incrementAndGet();
    }

    public String wrapInvokeMethodProcess(String methodName, Object... args) {
        //keep the first arguments as the anchor key, and pcId always be the first
        //, when length greater than ${numOfKeepingArguments},  show only the first
        //${numOfKeepingArguments} arguments.
        StringBuilder builder = new StringBuilder(CONTROLLER_INVOKE_PREFIX);
        builder.append(":").append(methodName);
        if (args != null && args.length > 0 && numOfKeepingArguments != 0) {
            builder.append(",args: ");
            int length = numOfKeepingArguments == -1 ? args.length : Math.min(args.length, numOfKeepingArguments);
            for (int i = 0; i < length; ++i) {
                builder.append(args[i]).append(",");
            }
        }
        builder.append("@").append(sUniqueId.incrementAndGet());
        return builder.toString();
    }

    private static class AnchorBean {
        String name;
        int cost;
        long prepare;
    }

    private static class SafeHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the entry alive; messages that arrive
         * after it is collected are dropped.
         */
        final WeakReference<AnchorEntry> ref;

        SafeHandler(AnchorEntry entry) {
            ref = new WeakReference<>(entry);
        }

        @Override
        public void handleMessage(Message msg) {
            AnchorEntry entry = ref.get();
            if (entry == null) {
                return;
            }
            if (entry.hook != null && msg.obj instanceof AnchorBean) {
                entry.hook.onAnchor(((AnchorBean) msg.obj).name, ((AnchorBean) msg.obj).cost,
                        ((AnchorBean) msg.obj).prepare);
            }
        }
    }

    /**
     * Snapshot of every anchor, keyed by its full anchor name, with epoch-millisecond values.
     */
    public JSONObject toJSONObject() {
        JSONBuilder builder = new JSONBuilder();
        for (String k : timeAnchors.keySet()) {
            builder.put(k, timeAnchors.get(k));
        }
        return builder.toJSONObject();
    }
}
