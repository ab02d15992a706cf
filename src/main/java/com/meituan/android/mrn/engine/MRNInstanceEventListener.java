package com.meituan.android.mrn.engine;

/**
 * Hears how an instance's start ends: its JS context is ready, or it failed.
 */
public interface MRNInstanceEventListener {

    void onSuccess(MRNInstance instance);

    void onError(MRNInstance instance, MRNException exception);
}
