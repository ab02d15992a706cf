/*
 * Tracks send attempts for one outgoing message: chat category, message type, retry count and last
 * send time. msgUuid starts as null.
 */
package com.sankuai.xm.pub.data;

public class PubSendInfo {
    public int chatCategory;        // chat 分类id
    public int retries;             // 重试次数
    public int msgtype;             // 消息类型
    public long lastTs;             // 最近一次发送时间
    public String msgUuid;          // 消息uuid

    public PubSendInfo(){
        chatCategory = 0;
        retries = 0;
        msgtype = 0;
        lastTs = 0;
        msgUuid = null;
    }
}
