package com.sankuai.xm.im.message.handler.callback;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * Hears a message's handling step change state (the compression: 12 started, 10 done, 11 failed).
 */
public interface StateCallback {
    void onStateChanged(IMMessage message, int state);
}
