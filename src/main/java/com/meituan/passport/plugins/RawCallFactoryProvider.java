/*
 * Supplies the RawCall.Factory for network calls. By default it adds no interceptors and gives a
 * retry count of 1, and subclasses can override both.
 */
package com.meituan.passport.plugins;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.Collections;
import java.util.List;

public abstract class RawCallFactoryProvider {

    public List<Interceptor> getInterceptors() {
        return Collections.emptyList();
    }

    public abstract RawCall.Factory createRawCallFactory();

    public int getRetryCount() {
        return 1;
    }
}
