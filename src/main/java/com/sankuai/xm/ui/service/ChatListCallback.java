package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.VCardInfo;

import java.util.List;

/**
 * A screen that lists chats: the chats changed or were deleted, a chat's card came.
 */
public interface ChatListCallback {
    void onChatListChange(List<UIChatlistInfo> infoList);

    void onChatListDelete(List<UIChatlistInfo> infoList);

    void onQueryUIInfoRes(long reqId, VCardInfo vCardInfo);
}
