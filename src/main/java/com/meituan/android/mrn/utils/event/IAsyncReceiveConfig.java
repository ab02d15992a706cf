package com.meituan.android.mrn.utils.event;

import java.util.Collection;

/** A listener's choice of events to receive from the emitter's pool (null: all). */
public interface IAsyncReceiveConfig {
    Collection<IEvent> getAsyncEvents();
}
