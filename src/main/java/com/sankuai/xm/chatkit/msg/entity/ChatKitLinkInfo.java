/*
 * Plain data holder for a link card message, with title, link, image and content strings.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitLinkInfo {
    /**
     * 标题
     */
    public String title;
    /**
     * 链接
     */
    public String link;
    /**
     *  图片
     */
    public String image;
    /**
     * 内容
     */
    public String content;
}
