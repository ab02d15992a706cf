/*
 * Makes one emit reach the event's own group and then narrower groups built from the React
 * context, container or bundle that an MRNEventObject carries. The build methods give the group
 * strings that listeners must be added under to hear just one scope. Registered listeners are
 * loaded lazily inside emit, and only after ServiceLoader is initialized.
 */
package com.meituan.android.mrn.event;

import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.utils.event.EventEmitter;
import com.meituan.android.mrn.utils.event.IEvent;
import com.meituan.android.mrn.utils.event.IListener;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;
import java.util.Map;

/**
 * MRN's event bus (bundle and container events). An event reaches the listeners of its group, and
 * also those added under that group limited to the event's React context, container or bundle
 * (buildEventGroupLimitedTo...). The listeners businesses register through ServiceLoader
 * (IMRNListenerRegister) are added on the first emit once the loader is up.
 */
public class MRNEventEmitter extends EventEmitter {

    /**
     * Registered listeners are added to this shared object, so its flag makes them load once for
     * it.
     */
    public static final MRNEventEmitter INSTANCE = new MRNEventEmitter();

    private volatile boolean registeredListenersLoaded;

    public static String buildEventGroupLimitedToReactContext(ReactContext reactContext, String eventGroup) {
        // Keys by object identity: group "load" with a context whose identity hash is 1234 gives
        // "load@reactContext:1234".
        return eventGroup + "@reactContext:" + System.identityHashCode(reactContext);
    }

    public static String buildEventGroupLimitedToContainer(IMRNScene container, String eventGroup) {
        return eventGroup + "@container:" + System.identityHashCode(container);
    }

    public static String buildEventGroupLimitedToBundle(String bundleName, String eventGroup) {
        // For example, bundle "home" and group "load" give "load@bundle:home".
        return eventGroup + "@bundle:" + bundleName;
    }

    @Override
    public <L, O> void emit(IEvent<L, O> event, O eventObject) {
        if (event == null) {
            return;
        }
        loadRegisteredListeners();
        // Listeners of the plain group hear the event first, then the context, container and
        // bundle groups in that order; each is skipped when its field is null.
        super.emit(event, eventObject);
        if (eventObject instanceof MRNEventObject) {
            MRNEventObject object = (MRNEventObject) eventObject;
            String group = event.getEventGroup();
            if (object.getReactContext() != null) {
                emitWithSpecifiedEventGroup(buildEventGroupLimitedToReactContext(object.getReactContext(), group), event, eventObject);
            }
            if (object.getContainer() != null) {
                emitWithSpecifiedEventGroup(buildEventGroupLimitedToContainer(object.getContainer(), group), event, eventObject);
            }
            if (object.getBundleName() != null) {
                emitWithSpecifiedEventGroup(buildEventGroupLimitedToBundle(object.getBundleName(), group), event, eventObject);
            }
        }
    }

    private void loadRegisteredListeners() {
        // An uninitialized loader returns without setting the flag, so a later emit tries again.
        if (registeredListenersLoaded || !ServiceLoader.isInitialized()) {
            return;
        }
        synchronized (this) {
            if (registeredListenersLoaded) {
                return;
            }
            // Set before loading, under the lock, so no second thread adds the same listeners; a
            // failure while loading is not retried.
            registeredListenersLoaded = true;
            List<IMRNListenerRegister> registers = ServiceLoader.loadServices(IMRNListenerRegister.class, null);
            for (IMRNListenerRegister register : registers) {
                if (register.getListeners() != null) {
                    for (IListener listener : register.getListeners()) {
                        addListener(listener);
                    }
                }
                if (register.getListenerMap() != null) {
                    for (Map.Entry<String, Object> entry : register.getListenerMap().entrySet()) {
                        // The map key is the group that its value is added under.
                        addListener(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }
}
