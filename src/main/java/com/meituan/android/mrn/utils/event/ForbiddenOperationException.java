package com.meituan.android.mrn.utils.event;

/** A listener asked to receive an event in a way the event does not allow. */
public class ForbiddenOperationException extends RuntimeException {
    public ForbiddenOperationException(String message) {
        super(message);
    }
}
