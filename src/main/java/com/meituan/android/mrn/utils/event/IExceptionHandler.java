package com.meituan.android.mrn.utils.event;

/** Takes a failure of an emit; true when it was handled. */
public interface IExceptionHandler {
    boolean handleException(Throwable exception, String eventGroup, IEvent event, Object listener, Object eventObject);
}
