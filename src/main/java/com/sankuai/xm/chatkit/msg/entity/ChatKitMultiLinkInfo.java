/*
 * Plain data holder for a message that bundles several items, with their count and content.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitMultiLinkInfo {
    /**
     * 消息个数
     */
    public short num;
    /**
     * 消息内容
     */
    public String content;
}
