package com.sankuai.xm.im;

/***
 * 表示历史消息中的多链接类型
 */

public class IMMultiLinkInfo {
    /**
     * num is a short count of sub-messages. content carries the message text.
     */
    public short  num;      //子消息个数
    public String content; //消息内容
}
