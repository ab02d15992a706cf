package com.sankuai.xm.ui.config.action;

import android.app.Activity;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;

/**
 * What an item of a message's long-press menu does with the message.
 */
public interface ChatMsgMenuAction {

    void onClick(Activity activity, ChatMsgMenuType type, String msgUuid, IMMessage message);
}
