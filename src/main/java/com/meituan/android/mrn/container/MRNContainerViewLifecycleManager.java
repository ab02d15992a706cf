/*
 * Keeps the older container lifecycle listener API working by forwarding each registration to the
 * shared event emitter. Each add or remove wraps the caller's listener in a ListenerWrapper, which
 * extends the newer container listener and relays its events to the old callbacks. Registrations
 * can be global, limited to one React context, or limited to one container; the scoped forms build
 * an event group named "MRNContainerListener" for that context or container. A listener is removed
 * by passing the same listener and the same scope that were used when adding it.
 */
package com.meituan.android.mrn.container;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.event.MRNEventEmitter;
import com.meituan.android.mrn.event.listeners.IMRNContainerListener;
import com.meituan.android.mrn.event.listeners.MRNContainerListener;
import com.meituan.android.paladin.b;

/**
 * Deprecated.
 * <p>
 * 保持老接口的兼容性
 * 实现由新接口支持
 */
@Deprecated
public class MRNContainerViewLifecycleManager {

    static {
        b.a("008e2eca77bd639d8ca2a3696b17a9b9");
    }

    /**
     * The single instance; the private constructor below stops callers from creating others.
     */
    public static final MRNContainerViewLifecycleManager INSTANCE = new MRNContainerViewLifecycleManager();

    private MRNContainerViewLifecycleManager() {
    }

    /**
     * Deprecated.
     * <p>
     * 添加全局Listener
     */
    @Deprecated
    public synchronized void addContainerLifecycleListener(MRNContainerViewLifecycleListener listener) {
        // A null listener is ignored, so nothing is wrapped or registered for it.
        if (listener == null) {
            return;
        }

        // No event group is passed here, so this wrapper is not limited to a context or a
        // container.
        MRNEventEmitter.INSTANCE.addListener(new ListenerWrapper(listener));
    }

    /**
     * Deprecated.
     * <p>
     * 添加ReactContext级别Listener
     */
    @Deprecated
    public synchronized void addContainerLifecycleListener(ReactApplicationContext reactContext,
                                                           MRNContainerViewLifecycleListener listener) {
        if (listener == null) {
            return;
        }

        // The group ties the wrapper to this React context, and removal must build the same group
        // from the same context to reach it.
        MRNEventEmitter.INSTANCE.addListener(
                MRNEventEmitter.buildEventGroupLimitedToReactContext(reactContext, "MRNContainerListener"),
                new ListenerWrapper(listener));
    }

    /**
     * Deprecated.
     * <p>
     * 添加容器级别Listener
     */
    @Deprecated
    public synchronized void addContainerLifecycleListener(IMRNScene container,
                                                           MRNContainerViewLifecycleListener listener) {
        if (listener == null) {
            return;
        }

        MRNEventEmitter.INSTANCE.addListener(
                MRNEventEmitter.buildEventGroupLimitedToContainer(container, "MRNContainerListener"),
                new ListenerWrapper(listener));
    }

    /**
     * Deprecated.
     * <p>
     * 移除全局Listener
     */
    @Deprecated
    public synchronized void removeContainerLifecycleListener(MRNContainerViewLifecycleListener listener) {
        if (listener == null) {
            return;
        }

        // A new wrapper is built here rather than reusing the registered one. It matches the
        // registered wrapper through ListenerWrapper's equals and hashCode, which compare the
        // wrapped listener.
        MRNEventEmitter.INSTANCE.removeListener(new ListenerWrapper(listener));
    }

    /**
     * Deprecated.
     * <p>
     * 移除ReactContext级别Listener
     */
    @Deprecated
    public synchronized void removeContainerLifecycleListener(ReactApplicationContext reactContext,
                                                              MRNContainerViewLifecycleListener listener) {
        if (listener == null) {
            return;
        }

        MRNEventEmitter.INSTANCE
                .removeListener(MRNEventEmitter.buildEventGroupLimitedToReactContext(reactContext, "MRNContainerListener"),
                        new ListenerWrapper(listener));
    }

    /**
     * Deprecated.
     * <p>
     * 移除容器级别Listener
     */
    @Deprecated
    public synchronized void removeContainerLifecycleListener(IMRNScene container,
                                                              MRNContainerViewLifecycleListener listener) {
        if (listener == null) {
            return;
        }

        // The group name must stay the same as in the container-level add, or this removal targets
        // a different group.
        MRNEventEmitter.INSTANCE
                .removeListener(MRNEventEmitter.buildEventGroupLimitedToContainer(container, "MRNContainerListener"),
                        new ListenerWrapper(listener));
    }

    public void clearAll() {
    }

    /**
     * Adapts an old-style listener to the new container listener; wrappers of the
     * same listener are equal so that removal finds the registered instance.
     */
    private class ListenerWrapper extends MRNContainerListener {

        /**
         * The old-style listener that receives every relayed event; only the constructor sets it.
         */
        private MRNContainerViewLifecycleListener mListener;

        ListenerWrapper(MRNContainerViewLifecycleListener listener) {
            mListener = listener;
        }

        /**
         * The old DidCreate callback is driven by the new WillCreate event. Disappear and release
         * below are likewise mapped from Will events, while appear is mapped from DidAppear.
         */
        @Override
        public void onContainerWillCreate(IMRNContainerListener.WillCreateEventObject eventObject) {
            if (mListener != null) {
                mListener.onContainerViewDidCreate(eventObject.getContainer());
            }
        }

        @Override
        public void onContainerDidAppear(IMRNContainerListener.DidAppearEventObject eventObject) {
            if (mListener != null) {
                mListener.onContainerViewDidAppear(eventObject.getContainer());
            }

        }

        @Override
        public void onContainerWillDisappear(IMRNContainerListener.WillDisappearEventObject eventObject) {
            if (mListener != null) {
                mListener.onContainerViewDidDisappear(eventObject.getContainer());
            }
        }

        @Override
        public void onContainerWillRelease(IMRNContainerListener.WillReleaseEventObject eventObject) {
            if (mListener != null) {
                mListener.onContainerViewDidRelease(eventObject.getContainer());
            }
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof ListenerWrapper) {
                ListenerWrapper wrapper = (ListenerWrapper) obj;
                // Two wrappers are equal when they wrap equal listeners. For example, the wrapper
                // built by an add and the one built by a later remove of the same listener L
                // compare equal even though they are different objects.
                return (mListener == null && wrapper.mListener == null)
                        || (mListener.equals(wrapper.mListener));
            }

            return false;
        }

        @Override
        public int hashCode() {
            // The hash follows the wrapped listener so that equal wrappers hash alike, as
            // hash-based collections require; a wrapper with no listener falls back to the
            // superclass hash.
            return mListener != null ? mListener.hashCode() : super.hashCode();
        }
    }

}
