package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.MegrezInit;
import com.meituan.android.common.locate.megrez.library.gps.algo.GNSSModelApply;
import com.meituan.android.common.locate.megrez.library.request.RequestListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the Megrez library offers the location SDK: inertial update requests (run by its native
 * engine, so refused while the engine is not ready) and read-outs of its sensor models.
 */
public class SensorAPI {

    private static final SensorAPI INSTANCE = new SensorAPI();

    private final List<RequestListener> listeners = new CopyOnWriteArrayList<>();

    public static SensorAPI getInstance() {
        return INSTANCE;
    }

    /** Starts inertial updates for the listener; an IllegalStateException while the engine is not ready. */
    public void requestUpdate(RequestConfig config, RequestListener listener) {
        if (!MegrezInit.isReady() || listener == null) {
            throw new IllegalStateException("Megrez engine not ready");
        }
        listeners.add(listener);
        listener.onPdrStart();
    }

    /** Ends the listener's updates. */
    public void removeUpdate(RequestListener listener) {
        if (listener != null && listeners.remove(listener)) {
            listener.onPdrStop();
        }
    }

    /** Read-outs of the models' inner state. */
    public static class Debug {

        /** The GNSS model's latest output (time and value), or null before it gave one. */
        public static GNSSModelApply.GNSSModelValue getGNSSModelValue() {
            return GNSSModelApply.latest();
        }
    }
}
