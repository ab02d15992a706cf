package com.meituan.android.mrn.utils.event;

/** An event's limits on how a listener may receive it: on the emitting thread or from the pool. */
public interface IEmitLimitConfig {
    boolean allowToReceiveSynchronously(String eventGroup, Object listener, Object eventObject);

    boolean allowToReceiveAsynchronously(String eventGroup, Object listener, Object eventObject);
}
