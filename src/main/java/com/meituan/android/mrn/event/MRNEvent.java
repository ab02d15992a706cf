/*
 * Base for typed event descriptors that bind a listener type L to a payload type O. By default,
 * synchronous receipt is refused and asynchronous receipt is allowed.
 */
package com.meituan.android.mrn.event;

import com.meituan.android.mrn.utils.event.IEmitLimitConfig;
import com.meituan.android.mrn.utils.event.IEvent;

abstract public class MRNEvent<L, O> implements IEmitLimitConfig, IEvent<L, O> {
    @Override
    public boolean allowToReceiveSynchronously(String eventGroup, Object listener, Object eventObject) {
        // Subclasses override this to admit chosen listeners to synchronous delivery.
        return false;
    }

    @Override
    public boolean allowToReceiveAsynchronously(String eventGroup, Object listener, Object eventObject) {
        return true;
    }
}
