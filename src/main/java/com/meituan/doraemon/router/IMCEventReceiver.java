package com.meituan.doraemon.router;

/**
 * Callback that gets an event's action and its JSON parameter string.
 */
public interface IMCEventReceiver {
    void onReceive(String action, String eventParams);
}
