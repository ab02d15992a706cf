package com.meituan.android.mrn.utils.event;

/** An event of an EventEmitter: its group, and how it reaches a listener L with its object O. */
public interface IEvent<L, O> {
    String getEventGroup();

    void handleEvent(String eventGroup, L listener, O eventObject);
}
