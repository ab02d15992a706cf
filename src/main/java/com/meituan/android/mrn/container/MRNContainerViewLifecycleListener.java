/*
 * Declares the callbacks an older-style listener receives as a scene container is created, shown,
 * hidden and released.
 */
package com.meituan.android.mrn.container;

@Deprecated
public interface MRNContainerViewLifecycleListener {
    void onContainerViewDidCreate(IMRNScene container);

    void onContainerViewDidAppear(IMRNScene container);

    void onContainerViewDidDisappear(IMRNScene container);

    void onContainerViewDidRelease(IMRNScene container);
}
