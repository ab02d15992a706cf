package com.sankuai.xm.im.listener;

import com.sankuai.xm.im.message.bean.CustomMessage;
import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * What happens to a message after it is handed to the SDK: resent, its state or upload progress
 * changed, a custom message's state changed, a location picked for it.
 */
public interface MessageStateListener {
    void onMessageResend(IMMessage message);

    void onMessageStatusChanged(IMMessage message, int status);

    void onMessageProgress(IMMessage message, int progress);

    void onCustomMessageStatusChanged(CustomMessage message, int status);

    void onLocationSelected(CustomMessage message, double longitude, double latitude);
}
