package com.sankuai.xm.ui.session;

import android.widget.ListAdapter;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.registry.ChatListListenerRegistry;
import com.sankuai.xm.ui.sendpanel.SendPanel;
import com.sankuai.xm.ui.service.IUnreadListener;
import com.sankuai.xm.ui.util.MessageUtils;
import com.sankuai.xm.ui.util.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's session fragment (the one at R.id.list): the send panel's plugins and the
 * message rows hand it the messages to send (or send again), and it sends them in the open chat
 * through the IM SDK.
 */
public class SessionFragment extends BaseFragment implements IUnreadListener {

    /** The chat's message list (the screen's fragment sets it up). */
    public PullToRefreshListView mListChat;

    @Override
    public void onResume() {
        super.onResume();
        ChatListListenerRegistry.getInstance().setUnreadListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ChatListListenerRegistry.getInstance().getUnreadListener(null) == this) {
            ChatListListenerRegistry.getInstance().setUnreadListener(null);
        }
    }

    /** The messages the list shows, in its order, as the SDK's messages. */
    @Override
    public List<IMMessage> getMsgLists() {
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
    public void sendPanelAppendText(String text) {
        SendPanel panel = getActivity() == null ? null : (SendPanel) getActivity().findViewById(R.id.send_panel);
        if (panel != null) {
            panel.appendText(text);
        }
    }

    /**
     * Sends a message in the open chat. resend: the message failed before and goes again as it
     * is (its uuid names it to the SDK). Returns 0 when the SDK took it, else its error (-1: no
     * chat open, or the SDK is not set up).
     */
    public int sendMessage(IMMessage message, boolean resend) {
        SessionId sessionId = SessionManager.getInstance().getSessionId();
        if (message == null || sessionId == null) {
            return -1;
        }
        if (!resend) {
            message.setChatId(sessionId.getChatId());
            message.setPeerAppId(sessionId.getPeerAppId());
            message.setCategory(sessionId.getCategory());
            message.setChannel(sessionId.getChannel());
            message.setSts(System.currentTimeMillis());
        }
        return IMUIClient.getInstance().sendMessage(message, resend);
    }

    /** Sends the messages one by one, in their order. */
    public void sendMessages(List<? extends IMMessage> messages) {
        for (IMMessage message : messages) {
            sendMessage(message, false);
        }
    }
}
