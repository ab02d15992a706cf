/*
 * Registers one bundle listener with the React Native container's event system. After a bundle is
 * fetched, the listener finds the activity that hosts the container and, if that activity
 * implements IBundleDidFetch, forwards the event to it. getListenerMap returns null, so only the
 * listener collection is supplied.
 */
package com.meituan.doraemon.api.mrn;

import android.app.Activity;

import com.meituan.android.mrn.event.IMRNListenerRegister;
import com.meituan.android.mrn.event.listeners.IMRNBundleListener;
import com.meituan.android.mrn.event.listeners.MRNBundleListener;
import com.meituan.android.mrn.utils.MRNSceneUtils;
import com.meituan.android.mrn.utils.event.IListener;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class MCMRNListenerRegister implements IMRNListenerRegister {

    static {
        b.a("98d58cb5f3ef59121cbf353e9dd69d4a");
    }

    @Override
    public Collection<IListener> getListeners() {
        // Creates a new listener on each call, inside a fixed-size list.
        return Arrays.asList(new IListener[]{new ContainerPluginMRNBundleListener()});
    }

    @Override
    public Map<String, Object> getListenerMap() {
        return null;
    }

    /**
     * Implemented by activities that want to be told when their bundle has been fetched.
     */
    public interface IBundleDidFetch {
        void onBundleDidFetch(IMRNBundleListener.DidFetchEventObject event);
    }

    private static class ContainerPluginMRNBundleListener extends MRNBundleListener {

        @Override
        public void onBundleDidFetch(IMRNBundleListener.DidFetchEventObject event) {
            // The base listener's handling runs before the event is forwarded.
            super.onBundleDidFetch(event);
            // Null events are skipped, and a null activity fails the instanceof test, so nothing
            // is forwarded in either case.
            if (event != null) {
                Activity activity = MRNSceneUtils.getActivity(event.getContainer());
                if (activity instanceof IBundleDidFetch) {
                    ((IBundleDidFetch) activity).onBundleDidFetch(event);
                }
            }
        }
    }
}
