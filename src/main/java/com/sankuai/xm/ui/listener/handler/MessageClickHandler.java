package com.sankuai.xm.ui.listener.handler;

import android.content.Context;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * What a chat channel does when a message row is tapped; true: it took the tap, and the row's own
 * action does not run.
 */
public interface MessageClickHandler {

    boolean onClick(Context context, IMMessage message);
}
