/*
 * Callback that receives the result list of an asynchronous chat list query.
 */
package com.sankuai.xm.pub;

import java.util.ArrayList;

public interface IQueryChatListListener {
    /**
     * 查询会话列表回调
     * @param pubChatList 会话列表
     */
    void onQueryChatList(ArrayList<PubChatList> pubChatList);
}
