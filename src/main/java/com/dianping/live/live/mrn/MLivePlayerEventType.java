package com.dianping.live.live.mrn;

/**
 * The events the live player component sends its page's JS, by the JS name each is heard under.
 */
public enum MLivePlayerEventType {
    STATE_CHANGE("onStateChange"),
    NET_STATUS("onNetStatus"),
    FULLSCREEN_CHANGE("onFullScreenChange"),
    STATE_ERROR("onError");

    private final String jsEventName;

    MLivePlayerEventType(String jsEventName) {
        this.jsEventName = jsEventName;
    }

    public String getJSEventName() {
        return jsEventName;
    }
}
