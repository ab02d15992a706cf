/*
 * Declares the container lifecycle contract (will create, did appear, will disappear and will
 * release), each with its own payload type and matching event constant. Every constant reports the
 * MRNContainerListener group and dispatches by calling the corresponding listener method. Three of
 * the constants keep MRNEvent's asynchronous-only default. EVENT_WILL_CREATE also lets two debug
 * manager listener classes receive the event synchronously.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.debug.MRNDebugManager;
import com.meituan.android.mrn.event.MRNEvent;
import com.meituan.android.mrn.event.MRNEventObject;

import java.util.ArrayList;
import java.util.Collection;

public interface IMRNContainerListener {
    String EVENT_GROUP = "MRNContainerListener";

    void onContainerWillCreate(WillCreateEventObject eventObject);

    void onContainerDidAppear(DidAppearEventObject eventObject);

    void onContainerWillDisappear(WillDisappearEventObject eventObject);

    void onContainerWillRelease(WillReleaseEventObject eventObject);

    /**
     * Common base for container payloads; the empty subclasses give each callback a distinct
     * parameter type.
     */
    class EventObject extends MRNEventObject {}

    class WillCreateEventObject extends EventObject {}

    class DidAppearEventObject extends EventObject {}

    class WillDisappearEventObject extends EventObject {}

    class WillReleaseEventObject extends EventObject {}

    abstract class IMRNContainerListenerEvent<O> extends MRNEvent<IMRNContainerListener, O> {
        @Override
        public String getEventGroup() {
            return EVENT_GROUP;
        }
    }

    IMRNContainerListenerEvent<WillCreateEventObject> EVENT_WILL_CREATE = new IMRNContainerListenerEvent<WillCreateEventObject>() {
        // Lists the exact runtime classes admitted to synchronous delivery; subclasses of these
        // classes do not match, because the check compares getClass().
        private Collection<Class> mSyncWhiteList = new ArrayList<>();
        {
            mSyncWhiteList.add(MRNDebugManager.OpenDebugPanelListener.class);
            mSyncWhiteList.add(MRNDebugManager.GlobalSyncContainerListener.class);
        }
        @Override
        public void handleEvent(String eventGroup, IMRNContainerListener listener, WillCreateEventObject eventObject) {
            listener.onContainerWillCreate(eventObject);
        }

        @Override
        public boolean allowToReceiveSynchronously(String eventGroup, Object listener, Object eventObject) {
            // Example: an OpenDebugPanelListener instance yields true, while any other listener
            // yields false; allowToReceiveAsynchronously still returns true for both.
            return mSyncWhiteList.contains(listener.getClass());
        }
    };

    IMRNContainerListenerEvent<DidAppearEventObject> EVENT_DID_APPEAR = new IMRNContainerListenerEvent<DidAppearEventObject>() {
        @Override
        public void handleEvent(String eventGroup, IMRNContainerListener listener, DidAppearEventObject eventObject) {
            listener.onContainerDidAppear(eventObject);
        }
    };

    IMRNContainerListenerEvent<WillDisappearEventObject> EVENT_WILL_DISAPPEAR = new IMRNContainerListenerEvent<WillDisappearEventObject>() {
        @Override
        public void handleEvent(String eventGroup, IMRNContainerListener listener, WillDisappearEventObject eventObject) {
            listener.onContainerWillDisappear(eventObject);
        }
    };

    IMRNContainerListenerEvent<WillReleaseEventObject> EVENT_WILL_RELEASE = new IMRNContainerListenerEvent<WillReleaseEventObject>() {
        @Override
        public void handleEvent(String eventGroup, IMRNContainerListener listener, WillReleaseEventObject eventObject) {
            listener.onContainerWillRelease(eventObject);
        }
    };
}
