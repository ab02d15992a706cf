package com.meituan.android.mrn.utils.event;

/** A listener of one event group of an EventEmitter. */
public interface IListener {
    String getEventGroup();
}
