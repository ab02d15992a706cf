package com.sankuai.xm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.xm.chatkit.provider.MessageProvider;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.session.SessionParam;

/**
 * The chat kit's chats: opens one in the chat screen, and gives the message rows the provider a
 * chat kind registered for a message type (none is registered: the rows use their own).
 */
public class ChatListManager {

    private static final ChatListManager INSTANCE = new ChatListManager();

    public static ChatListManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the chat in the chat screen under the param's title; extras (may be null) go to the
     * screen as they are.
     */
    public void openChat(Context context, SessionId sessionId, SessionParam param, Bundle extras) {
        SessionManager.getInstance().setSession(sessionId, param);
        Intent intent = new Intent(context, ChatActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (param != null) {
            intent.putExtra(ChatActivity.CHAT_TITLE, param.getTitle());
        }
        context.startActivity(intent);
    }

    /** The provider a chat kind registered for a message type; null: the row's own. */
    /** The chats of the signed-in user (those the chat service holds), to callback. */
    public void queryChatList(com.sankuai.xm.im.IMCallback<java.util.List<com.sankuai.xm.ui.entity.UIChatlistInfo>> callback) {
        callback.onResult(com.sankuai.xm.ui.service.MessageTransferManager.getInstance().getChatListInfos());
    }

    public MessageProvider getMessageProvider(short sessionType, int msgType) {
        return null;
    }

    public MessageProvider getMsgProvider(short sessionType, int msgType) {
        return getMessageProvider(sessionType, msgType);
    }

    public MessageProvider getProvider(short sessionType, int msgType) {
        return getMessageProvider(sessionType, msgType);
    }
}
