package com.meituan.android.mrn.utils.event;

import java.util.Collection;

/** A listener's choice of events to receive on the emitting thread (null: all). */
public interface ISyncReceiveConfig {
    Collection<IEvent> getSyncEvents();
}
