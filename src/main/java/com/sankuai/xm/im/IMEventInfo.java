package com.sankuai.xm.im;

/**
 * <p>
 * 表示历史消息中的事件类型
 */
public class IMEventInfo {
    /**
     * A plain text summary plus a type string, both starting as null.
     */
    public String text;       // 事件摘要
    public String type;       // 类型
}
