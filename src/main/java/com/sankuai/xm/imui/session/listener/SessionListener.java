package com.sankuai.xm.imui.session.listener;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

/**
 * Load callbacks: success delivers the message list, and failure delivers an error code and
 * description.
 */
public interface SessionListener {

    /**
     * 消息加载成功回调
     *
     * @param messages 消息列表
     */
    void onMessagesLoaded(List<IMMessage> messages);

    /**
     * 失败回调
     *
     * @param code      错误码
     * @param errorDesc 错误信息
     */
    void onFailed(int code, String errorDesc);
}
