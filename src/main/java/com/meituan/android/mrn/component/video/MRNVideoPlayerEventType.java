package com.meituan.android.mrn.component.video;

/**
 * The video view's events and the names JS hears them by (MRNVideoPlayerEvent); an event of no
 * type is sent as an error.
 */
public enum MRNVideoPlayerEventType {
    STATE_ERROR("onError");

    private final String mJSEventName;

    MRNVideoPlayerEventType(String jsEventName) {
        mJSEventName = jsEventName;
    }

    public String getJSEventName() {
        return mJSEventName;
    }
}
