/*
 * Wraps an interface implementation in a dynamic proxy whose calls do not throw to the caller.
 * Each call goes through ProxyHandler to dispatchInvocation, which asks the shared listeners first
 * and then the per-proxy listener. The first one that sets the deal flag supplies the result;
 * otherwise the call goes to defaultImpl if present, else to implement. Throwables are logged and
 * give null, and ProxyHandler turns null into the zero value of a primitive return type.
 */
package com.sankuai.xm.proxy;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.ValueHolder;
import com.sankuai.xm.log.XmLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class SafeInterfaceProxy {

    /**
     * Shared by every proxy this singleton makes; it is accessed under lock.
     */
    private List<InvocationListener> listeners = new ArrayList<>();
    private final Object lock = new Object();

    static {
        PaladinResources.record("1ddfe5e4678349fbdd798e0d0a3288c2");
    }

    /**
     * Double-checked lazy creation; the volatile field makes the second thread see a fully built
     * object.
     */
    public static SafeInterfaceProxy getInstance() {
        if (instance == null) {
            synchronized (SafeInterfaceProxy.class) {
                if (instance == null)
                    instance = new SafeInterfaceProxy();
            }
        }
        return instance;
    }

    private SafeInterfaceProxy() {

    }

    public <T> T newSafeInterface(Class interfaceClass, Object implement, Object defaultImpl, InvocationListener listener) {
        try {
            // At least one target is needed; with both null no proxy is made.
            if (implement == null && defaultImpl == null) {
                XmLogger.logError("SafeInterfaceProxy::newSafeInterface impl is null");
                return null;
            }
            // The proxy is defined in the interface's own loader, so the interface must be visible
            // to it.
            ClassLoader loader = interfaceClass.getClassLoader();
            InvocationHandler handler = new ProxyHandler(interfaceClass, implement, defaultImpl, listener);
            T impl = (T) Proxy.newProxyInstance(loader, new Class[]{interfaceClass}, handler);
            if (impl == null) {
                XmLogger.logError("SafeInterfaceProxy::newSafeInterface fail");
            }
            return impl;
        } catch (Throwable e) {
            XmLogger.logException(e, "SafeInterfaceProxy::newSafeInterface");
        }
        return null;
    }

    private Object dispatchInvocation(Class interfaceClass, Object implement, Object defaultImpl, InvocationListener listener, Method method, Object[] args) {
        try {
            // A fresh holder per call starts false. One holder serves all listeners, so whichever
            // sets it to true ends the chain, and its return value is used even if it is null.
            ValueHolder<Boolean> dealHolder = new ValueHolder<>(false);
            Object result = notifyListeners(dealHolder, interfaceClass, implement, defaultImpl, method, args);
            if (dealHolder.getValue()) {
                return result;
            }
            if (listener != null) {
                result = listener.invoke(dealHolder, interfaceClass, implement, defaultImpl, method, args);
                if (dealHolder.getValue()) {
                    return result;
                }
            }

            // When both are set, defaultImpl wins, so implement is reached only when defaultImpl
            // is null.
            if (defaultImpl != null) {
                result = method.invoke(defaultImpl, args);
                return result;
            }
            if (implement != null) {
                result = method.invoke(implement, args);
                return result;
            }
            XmLogger.logError("SafeInterfaceProxy::invokeDeal defaultImpl is null");
        } catch (Throwable e) {
            // Throwables from the per-proxy listener or the target, including the
            // InvocationTargetException that Method.invoke wraps around them, end up here and give
            // null.
            XmLogger.logException(e, "SafeInterfaceProxy::invokeDeal");
        }
        return null;
    }

    private static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        // Reference and void returns map to null. Each primitive gets its zero so the proxy's
        // unboxing does not fail, and the last line covers double.
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return 0d;
    }

    private Object notifyListeners(ValueHolder<Boolean> dealFlag, Class interfaceClass, Object implement, Object defaultImpl, Method method, Object[] params) {
        try {
            List<InvocationListener> list = new ArrayList<>();
            // The copy lets listeners run without holding the lock, and the loop does not see
            // changes made meanwhile.
            synchronized (lock) {
                list.addAll(listeners);
            }
            for (InvocationListener l : list) {
                if (l == null) continue;
                Object rst = l.invoke(dealFlag, interfaceClass, implement, defaultImpl, method, params);
                if (dealFlag.getValue()) {
                    return rst;
                }
            }
        } catch (Throwable e) {
            // A throwing listener ends the loop, so the rest are skipped and dispatch goes on with
            // the flag as it was left.
            XmLogger.logException(e, "SafeInterfaceProxy::notifyListener");
        }
        return null;
    }

    private class ProxyHandler implements InvocationHandler {
        private Class interfaceClass;
        private Object impl;
        private Object defaultImpl;
        private InvocationListener interceptor;

        private ProxyHandler(Class interfaceClass, Object impl, Object defaultImpl, InvocationListener interceptor) {
            this.interfaceClass = interfaceClass;
            this.impl = impl;
            this.interceptor = interceptor;
            this.defaultImpl = defaultImpl;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            Object result = dispatchInvocation(interfaceClass, impl, defaultImpl, interceptor, method, args);
            // Any null result, including a real null from the target, becomes the zero value, so
            // an int method returns 0.
            return result != null ? result : defaultValue(method);
        }
    }

    /**
     * Setting dealFlag to true takes over the call; if it stays false, the returned value is
     * ignored.
     */
    public interface InvocationListener {
        Object invoke(ValueHolder<Boolean> dealFlag, Class interfaceClass, Object impl, Object defaultImpl, Method method, Object[] args) throws Exception;
    }

    private static volatile SafeInterfaceProxy instance;

}
