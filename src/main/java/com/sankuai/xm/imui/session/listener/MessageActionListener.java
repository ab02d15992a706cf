/*
 * Callbacks for message events: status changes with an error code, progress, location picks, and
 * resends. shouldHandleMessage lets the implementer choose which message updates it handles.
 */
package com.sankuai.xm.imui.session.listener;

import com.sankuai.xm.im.message.bean.CustomMessage;
import com.sankuai.xm.im.message.bean.IMMessage;

public interface MessageActionListener {

    /**
     * 控制是否要处理当前消息更新
     *
     * @param msg
     * @return handle    true:处理此消息  false:不处理此消息
     */
    boolean shouldHandleMessage(IMMessage msg);

    void onMessageStatusChanged(IMMessage msg, int errorCode);

    void onMessageProgress(IMMessage msg, int progress);

    void onLocationSelected(CustomMessage msg, double latitude, double longitude);

    void onMessageResend(IMMessage msg);
}
