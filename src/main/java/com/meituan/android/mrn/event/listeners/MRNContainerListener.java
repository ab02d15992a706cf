/*
 * Adapter that gives all four container lifecycle callbacks empty bodies, so a subclass overrides
 * only the ones it needs. getEventGroup is final and returns the interface's group, so subclasses
 * cannot change the group they report.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.MRNListener;

public abstract class MRNContainerListener extends MRNListener implements IMRNContainerListener {

    @Override
    public void onContainerWillCreate(WillCreateEventObject eventObject) {}

    @Override
    public void onContainerDidAppear(DidAppearEventObject eventObject) {}

    @Override
    public void onContainerWillDisappear(WillDisappearEventObject eventObject) {}

    @Override
    public void onContainerWillRelease(WillReleaseEventObject eventObject) {}

    @Override
    public final String getEventGroup() {
        return EVENT_GROUP;
    }
}
