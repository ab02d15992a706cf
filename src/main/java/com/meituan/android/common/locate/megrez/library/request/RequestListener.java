package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/** Hears an inertial update request: its start, each result, an engine error and its end. */
public interface RequestListener {
    void onPdrStart();

    void onDataReceive(InertialLocation inertialLocation);

    void onInnerErrorHappend(int errorCode);

    void onPdrStop();
}
