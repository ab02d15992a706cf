/*
 * Two hooks, each given a metrics record: dispatch start and dispatch end.
 */
package com.meituan.metrics.interceptor;

import com.meituan.metrics.model.MetricsModel;

public interface Interceptor2 {

    void dispatchStart(MetricsModel model);

    void dispatchEnd(MetricsModel model);
}
