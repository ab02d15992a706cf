/*
 * Adds focus-change reporting to EditText views met during a view-tree visit. When the field has
 * no focus listener, the EditTextFocusTracker singleton is set directly. Otherwise the existing
 * listener is replaced by a dynamic proxy whose FocusInvocationHandler reports onFocusChange to
 * that tracker and then forwards to the original. The proxy implements TrackableView, so later
 * visits skip a listener that is already such a proxy.
 */
package com.meituan.android.hplus.overwatch.track.view.editor;

import android.view.View;
import android.widget.EditText;

import com.meituan.android.hplus.overwatch.track.view.EditTextFocusTracker;
import com.meituan.android.hplus.overwatch.track.view.TrackableView;
import com.meituan.android.hplus.overwatch.track.view.ViewVisitCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FocusChangeEditor implements ViewVisitCallback {
    static {
        com.meituan.android.paladin.b.a("4bb6501b9d3afdc6069e123b4954acbc");
    }

    @Override
    public void visit(View view) {
        if (view instanceof EditText) {
            attachFocusListener((EditText) view);
        }
    }

    private static void attachFocusListener(EditText editText) {
        try {
            if (editText.getOnFocusChangeListener() == null) {
                editText.setOnFocusChangeListener(EditTextFocusTracker.getInstance());
            } else {
                View.OnFocusChangeListener l = editText.getOnFocusChangeListener();
                // Wrap the existing listener in a proxy that also reports focus changes
                if (!(l instanceof TrackableView)) {
                    FocusInvocationHandler focusInvocationHandler = new FocusInvocationHandler(l);
                    // Interfaces are gathered from the whole superclass chain because
                    // getInterfaces lists only those declared directly. The contains check keeps
                    // each interface once, since Proxy.newProxyInstance rejects repeats.
                    // TrackableView cannot already be present because of the instanceof check
                    // above.
                    List<Class> interfaceList = new LinkedList<>();
                    Class clazz = l.getClass();
                    while (clazz != null) {
                        for (Class c : Arrays.asList(clazz.getInterfaces())) {
                            if (!interfaceList.contains(c)) {
                                interfaceList.add(c);
                            }
                        }
                        clazz = clazz.getSuperclass();
                    }
                    interfaceList.add(TrackableView.class);
                    // The proxy class is defined in this class's loader, so every collected
                    // interface must be visible from that loader.
                    Object proxyObj = Proxy.newProxyInstance(FocusChangeEditor.class.getClassLoader(),
                            interfaceList.toArray(new Class[interfaceList.size()]),
                            focusInvocationHandler);
                    editText.setOnFocusChangeListener((View.OnFocusChangeListener) proxyObj);
                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Forwards each call to the wrapped listener and returns its result, answering equals,
     * hashCode and toString from the target. Only onFocusChange with exactly an EditText and a
     * Boolean is reported first. For example, a field gaining focus reaches the tracker as (field,
     * true) before the original listener sees it.
     */
    private static class FocusInvocationHandler implements InvocationHandler {
        private Object target;

        FocusInvocationHandler(Object object) {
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
            } else if (proxy instanceof View.OnFocusChangeListener
                    && args != null
                    && args.length == 2
                    && args[0] instanceof EditText
                    && args[1] instanceof Boolean
                    && "onFocusChange".equals(method.getName())) {
                EditTextFocusTracker.getInstance()
                        .onFocusChange((EditText) args[0], (Boolean) args[1]);
            }
            return method.invoke(target, args);
        }
    }
}
