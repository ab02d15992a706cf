/*
 * Fans dispatchStart and dispatchEnd out to each Interceptor2 in its list, in list order. Because
 * the chain is itself an Interceptor2, it can be used wherever a single interceptor is expected.
 */
package com.meituan.metrics;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.interceptor.Interceptor2;
import com.meituan.metrics.model.MetricsModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterceptorChain implements Interceptor2 {

    /**
     * With CopyOnWriteArrayList, each loop walks a snapshot taken when it began, so other threads
     * can change the list during dispatch without a ConcurrentModificationException.
     */
    private final List<Interceptor2> interceptors = new CopyOnWriteArrayList<>();

    static {
        PaladinResources.register("e27b6a2b54ad7e443a1d8bbd662cdcda");
    }

    @Override
    public void dispatchStart(MetricsModel model) {
        // A null model ends the call before any interceptor sees it; null entries in the list are
        // skipped.
        if (interceptors == null || model == null) {
            return;
        }
        for (Interceptor2 interceptor : interceptors) {
            if (interceptor == null) continue;
            interceptor.dispatchStart(model);
        }
    }

    @Override
    public void dispatchEnd(MetricsModel model) {
        if (interceptors == null || model == null) {
            return;
        }
        for (Interceptor2 interceptor : interceptors) {
            if (interceptor == null) continue;
            interceptor.dispatchEnd(model);
        }
    }
}
