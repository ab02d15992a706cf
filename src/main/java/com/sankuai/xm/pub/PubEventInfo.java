package com.sankuai.xm.pub;

/**
 * <p>
 * 表示历史消息中的事件类型
 */
public class PubEventInfo {
    /**
     * A plain text summary plus a type string, both starting as null.
     */
    public String text;       // 事件摘要
    public String type;       // 类型
}
