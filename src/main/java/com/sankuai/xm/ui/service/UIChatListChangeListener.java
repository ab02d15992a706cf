/*
 * Callback that receives the chat entries when the chat list changes.
 */
package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIChatlistInfo;

import java.util.ArrayList;

public interface UIChatListChangeListener {

    void onChatListChange(ArrayList<UIChatlistInfo> chatListInfos);
}
