/*
 * Holds ModuleDelegate listeners through weak references and tells each one still alive about a
 * login state change. Binding adds to a list created on first use. Notifying walks that list,
 * calls onStateChanged on each delegate still reachable and drops entries whose delegate has been
 * collected.
 */
package com.meituan.passport.module;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.Paladin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ListenerRegistry implements PassportModule {
    private List<WeakReference<ModuleDelegate>> listeners;

    static {
        Paladin.record("167d32610cc1cdccfd942632309aab97");
    }

    private ListenerRegistry() {
    }

    public static ListenerRegistry create() {
        return new ListenerRegistry();
    }

    public void notifyListeners(boolean login) {
        if (listeners != null) {
            for (Iterator<WeakReference<ModuleDelegate>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                ModuleDelegate delegate = iterator.next().get();
                if (delegate != null) {
                    delegate.onStateChanged(login);
                } else {
                    // Removing through the iterator is what allows pruning during the loop. A
                    // delegate bound twice is notified twice, and a null delegate is dropped here
                    // on the first notify.
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void bindModule(ModuleDelegate delegate) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(new WeakReference<>(delegate));
    }
}
