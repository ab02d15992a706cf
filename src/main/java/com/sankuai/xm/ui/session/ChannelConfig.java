package com.sankuai.xm.ui.session;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.ui.config.action.ChatMsgMenuAction;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;
import com.sankuai.xm.ui.service.MessageTransferManager;

/**
 * What a channel's chats offer on a long press of a message: a text can be copied, and any
 * message deleted from this device's history (through the chat screen's service).
 */
public class ChannelConfig {

    private static final ChannelConfig INSTANCE = new ChannelConfig();

    private static final MenuItem COPY = new MenuItem("复制", new ChatMsgMenuAction() {
        @Override
        public void onClick(Activity activity, ChatMsgMenuType type, String msgUuid, IMMessage message) {
            if (message instanceof TextMessage) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextMessage) message).getText()));
            }
        }
    });

    private static final MenuItem DELETE = new MenuItem("删除", new ChatMsgMenuAction() {
        @Override
        public void onClick(Activity activity, ChatMsgMenuType type, String msgUuid, IMMessage message) {
            // the rows' chat is the chat screen's (ChatActivity), whose service keeps it
            MessageTransferManager.getInstance().deleteMessage(msgUuid);
        }
    });

    public static ChannelConfig getInstance() {
        return INSTANCE;
    }

    /** Whether the channel draws avatars round; no channel asks for it. */
    public boolean isRoundPortrait(short channel) {
        return false;
    }

    public boolean isLongClickEnabled(int msgType, short channel) {
        return true;
    }

    /** A text's menu: copy and delete; any other kind's: delete. */
    public ChatMsgMenuType[] getMenuTypes(int msgType, short channel) {
        return msgType == 1 ? new ChatMsgMenuType[]{ChatMsgMenuType.COPY, ChatMsgMenuType.DELETE}
                : new ChatMsgMenuType[]{ChatMsgMenuType.DELETE};
    }

    public MenuItem getMenuItem(ChatMsgMenuType type, short channel) {
        return type == ChatMsgMenuType.COPY ? COPY : DELETE;
    }

    /** A long-press menu's item: its title and what it does. */
    public static class MenuItem {
        private final String title;
        private final ChatMsgMenuAction action;

        MenuItem(String title, ChatMsgMenuAction action) {
            this.title = title;
            this.action = action;
        }

        public String getTitle() {
            return title;
        }

        public ChatMsgMenuAction getAction() {
            return action;
        }
    }
}
