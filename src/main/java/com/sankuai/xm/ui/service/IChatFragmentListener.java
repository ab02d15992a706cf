/*
 * Callbacks that a chat screen implements. They deliver user info, title changes, the buddy list,
 * and sent, received and queried messages. They also carry status updates for messages, upload and
 * download progress, and deletion results. getMsgLists is the only method that returns data: the
 * screen's current message list.
 */
package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;

/**
 * im sdk规定、聊天页面都可以收到的回调接口
 */
public interface IChatFragmentListener {

    void onQueryUInfoRes(long uid, UIInfo uInfo);

    void onNotifyPubMenuChanges(boolean hasPubMenu);

    void onChatTitleChange(CharSequence title);

    void onGetBuddyList(ArrayList<UIInfo> chatName);

    void onRecvMessageUIRes(ArrayList<UIMessage> list);

    void onSendMessageUIRes(UIMessage list);

    void onUploadProgress(String uuid, int percent);

    void onDownloadProgress(String uri, int percent);

    void onDeleteMessageRes(int result, String msgId);

    void onQueryMessageUIRes(int result, ArrayList<UIMessage> msgUIList);

    void onSendMessageUIStatusRes(String uuid, int status, int ext);

    void onRecvMessageStatusUIRes(String uuid, int status, int ext);

    void onDownloadFinish(int result, String resId, String path);

    ArrayList<UIMessage> getMsgLists();
}
