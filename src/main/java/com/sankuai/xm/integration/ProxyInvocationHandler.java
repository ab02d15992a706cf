/*
 * A dynamic-proxy handler that forwards each call to an injected target and lets callers check
 * whether a target is set. With no target, the call is only logged and returns null.
 */
package com.sankuai.xm.integration;

import com.sankuai.xm.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * App可以向IM中注入自己的实现，使用动态代理可以感知是否有设置实现
 *
 */
public class ProxyInvocationHandler<T> implements InvocationHandler {
    protected T proxyTarget;

    static {
        com.meituan.android.paladin.b.a("a135f9d9d263f4dd3654976fa8c1a357");
    }

    public ProxyInvocationHandler() {
    }

    public void setProxyTarget(T target) {
        proxyTarget = target;
    }

    public boolean isProxyAvailable() {
        return (proxyTarget != null);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (!isProxyAvailable()) {
            Logger.warn(getLogTag(), "%s::%s proxy is not available.", getLogTag(), method.getName());
            // Returning null from a proxied method with a primitive return type makes the proxy
            // throw a NullPointerException instead.
            return null;
        }
        // Exceptions thrown by the target are unwrapped, so the caller gets the original exception.
        try {
            return method.invoke(proxyTarget, args);
        } catch (InvocationTargetException e) {
            // The exception thrown by the target is rethrown as it is, so callers never see the
            // reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * Uses the runtime class, so a subclass logs under its own simple name.
     */
    protected final String getLogTag() {
        return getClass().getSimpleName();
    }
}
