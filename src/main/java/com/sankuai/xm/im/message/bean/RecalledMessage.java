/*
 * Message with no fields of its own, typed -100 by its constructor.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 已撤回的消息 (类型 -100)
 */
public class RecalledMessage extends IMMessage {

    public RecalledMessage() {
        setMsgType(-100);
    }
}
