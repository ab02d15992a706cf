/*
 * Callbacks for a chat list screen: deletion results, per-chat info lookups, the whole changed
 * chat list, and three connection-state notifications.
 */
package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;

public interface IChatListFragmentListener {
    void onDeleteChatRes(int result, UIChatlistInfo info);

    void onQueryUIInfoRes(long chatId, UIInfo uiInfo);

    void onDisconnected();

    void onConnected();

    void onConnecting();

    void onChatListChange(ArrayList<UIChatlistInfo> chatInfoList);
}
