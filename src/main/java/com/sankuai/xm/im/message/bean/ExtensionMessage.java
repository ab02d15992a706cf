package com.sankuai.xm.im.message.bean;

/**
 * 带扩展字段 (JSON 文本) 的消息
 */
public interface ExtensionMessage {
    String getExtension();
}
