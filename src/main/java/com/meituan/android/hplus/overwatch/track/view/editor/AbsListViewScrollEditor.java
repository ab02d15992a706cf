/*
 * Hooks scroll-state reporting into AbsListView instances found during a view-tree visit. visit
 * keeps only AbsListView, then attachScrollListener reads the list's private scroll-listener
 * field, substitutes an empty listener when none is set, and installs a dynamic proxy in its
 * place. The proxy's ScrollInvocationHandler forwards every call to the original listener, first
 * passing onScrollStateChanged calls to the ListViewScrollTracker singleton. The proxy also
 * implements TrackableView, which is how a later visit recognises a listener that is already
 * wrapped and leaves it alone.
 */
package com.meituan.android.hplus.overwatch.track.view.editor;

import android.view.View;
import android.widget.AbsListView;

import com.meituan.android.hplus.overwatch.track.view.ListViewScrollTracker;
import com.meituan.android.hplus.overwatch.track.view.TrackableView;
import com.meituan.android.hplus.overwatch.track.view.ViewVisitCallback;
import com.meituan.android.hplus.overwatch.track.util.ReflectUtil2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AbsListViewScrollEditor implements ViewVisitCallback {
    static {
        com.meituan.android.paladin.b.a("3d23c28bee142e4bba84ea8da1203f1a");
    }

    @Override
    public void visit(View view) {
        if (view instanceof AbsListView) {
            attachScrollListener((AbsListView) view);
        }
    }

    /**
     * An exception from the reflective read or write, or from proxy creation, is caught, and the
     * view keeps the listener it already had.
     */
    private static void attachScrollListener(AbsListView view) {
        try {
            Object scrollListener = ReflectUtil2.getFieldValue("mOnScrollListener", view);
            // When no listener is set, an empty one is created so the proxy still has a target to
            // forward to, which lets state changes be tracked on lists that never set a listener.
            if (scrollListener == null) {
                scrollListener = new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                    }
                };
            }
            // Wrap the current listener in a proxy that also reports scroll state changes
            if (!(scrollListener instanceof TrackableView)) {
                ScrollInvocationHandler scrollInvocationHandler =
                        new ScrollInvocationHandler(scrollListener);
                // Class.getInterfaces returns only interfaces declared directly on a class, so the
                // loop walks up the superclass chain to gather them all. The set drops duplicates,
                // which Proxy.newProxyInstance would reject. For example, an anonymous
                // OnScrollListener contributes OnScrollListener from its own class, and Object
                // adds none.
                Set<Class> interfaceSet = new HashSet<>();
                Class clazz = scrollListener.getClass();
                while (clazz != null) {
                    interfaceSet.addAll(Arrays.asList(clazz.getInterfaces()));
                    clazz = clazz.getSuperclass();
                }
                interfaceSet.add(TrackableView.class);
                // The proxy is written straight into AbsListView's private field instead of
                // through setOnScrollListener. The cast holds because the field's type,
                // OnScrollListener, is among the collected interfaces.
                AbsListView.OnScrollListener recordScrollListener =
                        (AbsListView.OnScrollListener) Proxy.newProxyInstance(view.getContext().getClassLoader(),
                                interfaceSet.toArray(new Class[interfaceSet.size()]),
                                scrollInvocationHandler);
                ReflectUtil2.setFieldValue(AbsListView.class, "mOnScrollListener", view, recordScrollListener);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Forwards each proxied call to the wrapped listener and returns its result. equals, hashCode
     * and toString answer for the target, so the proxy compares and prints as the original. A call
     * reaches the tracker only when it is onScrollStateChanged with exactly two arguments, an
     * AbsListView and an Integer. For example, onScrollStateChanged(list, 1) is reported and then
     * forwarded, while onScroll carries four arguments and is only forwarded.
     */
    private static class ScrollInvocationHandler implements InvocationHandler {
        private Object target;

        ScrollInvocationHandler(Object object) {
            target = object;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("equals".equals(method.getName())) {
                return target.equals(args[0]);
            } else if ("hashCode".equals(method.getName())) {
                return target.hashCode();
            } else if ("toString".equals(method.getName())) {
                return target.toString();
            } else if (proxy instanceof AbsListView.OnScrollListener
                    && args != null
                    && args.length > 0
                    && args[0] instanceof AbsListView
                    && "onScrollStateChanged".equals(method.getName())
                    && args.length == 2
                    && args[1] instanceof Integer) {
                ListViewScrollTracker.getInstance()
                        .onScrollStateChanged((AbsListView) args[0], (Integer) args[1]);
            }
            return method.invoke(target, args);
        }
    }
}
