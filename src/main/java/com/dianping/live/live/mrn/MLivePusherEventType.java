package com.dianping.live.live.mrn;

/**
 * The events the live pusher component sends its page's JS, by the JS name each is heard under.
 */
public enum MLivePusherEventType {
    STATE_CHANGE("onStateChange"),
    NET_STATUS("onNetStatus"),
    BGM_START("onBGMStart"),
    BGM_PROGRESS("onBGMProgress"),
    BGM_COMPLETE("onBGMComplete"),
    SNAPSHOT("onSnapshot"),
    STATE_ERROR("onError");

    private final String jsEventName;

    MLivePusherEventType(String jsEventName) {
        this.jsEventName = jsEventName;
    }

    public String getJSEventName() {
        return jsEventName;
    }
}
