package com.sankuai.xm.ui.session;

import android.widget.ListAdapter;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.registry.ChatListListenerRegistry;
import com.sankuai.xm.ui.service.IUnreadListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.MessageUtils;
import com.sankuai.xm.ui.util.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's session fragment (the one at R.id.list; the first commit's ChatFragment is
 * one): the send panel's plugins and the message rows hand it the messages to send (or send
 * again), and it sends them in the open chat as the screen's rows, through its service; the
 * picture pager pages through the pictures of the messages it shows.
 */
public abstract class SessionFragment extends BaseFragment {

    /** The chat's message list (the screen's fragment sets it up). */
    public PullToRefreshListView mListChat;

    private final IUnreadListener unreadListener = new IUnreadListener() {
        @Override
        public List<IMMessage> getMsgLists() {
            return getMessages();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ChatListListenerRegistry.getInstance().setUnreadListener(unreadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ChatListListenerRegistry.getInstance().getUnreadListener(null) == unreadListener) {
            ChatListListenerRegistry.getInstance().setUnreadListener(null);
        }
    }

    /** The messages the list shows, in its order, as the SDK's messages. */
    public List<IMMessage> getMessages() {
        List<IMMessage> messages = new ArrayList<>();
        ListAdapter adapter = mListChat == null ? null : mListChat.getRefreshableView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof UIMessage) {
                messages.add(MessageUtils.toIMMessage((UIMessage) item));
            } else if (item instanceof IMMessage) {
                messages.add((IMMessage) item);
            }
        }
        return messages;
    }

    /** Adds text at the end of what the send panel's input holds (an @ of a group member). */
    public abstract void sendPanelAppendText(String text);

    /** Sends a row in the open chat; 0 when the service took it, else its error. */
    public abstract int sendMessage(UIMessage uiMessage);

    /**
     * Sends a message in the open chat. resend: the message failed before and goes again as it
     * is (its uuid names it to the service). Returns 0 when the service took it, else its error
     * (-1: a kind the chat's rows do not send).
     */
    public int sendMessage(IMMessage message, boolean resend) {
        if (message == null) {
            return -1;
        }
        if (resend) {
            return MessageTransferManager.getInstance().resendMessage(message.getMsgUuid());
        }
        UIMessage row = MessageUtils.toUIMessage(message);
        return row == null ? -1 : sendMessage(row);
    }

    /** Sends the messages one by one, in their order. */
    public void sendMessages(List<? extends IMMessage> messages) {
        for (IMMessage message : messages) {
            sendMessage(message, false);
        }
    }
}
