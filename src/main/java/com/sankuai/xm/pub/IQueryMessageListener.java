package com.sankuai.xm.pub;

import java.util.ArrayList;

/**
 * Receives the messages found by a message query, one PubMessage per entry.
 */
public interface IQueryMessageListener {
    /**
     * 查询消息回调
     * @param messageList 消息列表
     */
    void onQueryMessage(ArrayList<PubMessage> messageList);
}
