package com.sankuai.xm.ui.listener.processor;

import android.app.Activity;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * What a tap on a message of one type does (a calendar's or a custom message's row).
 */
public interface MessageClickProcessor {

    void onClick(Activity activity, IMMessage message);
}
