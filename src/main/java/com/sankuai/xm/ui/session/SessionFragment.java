package com.sankuai.xm.ui.session;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.ui.activity.BaseFragment;

import java.util.List;

/**
 * The chat screen's session fragment (the one at R.id.list): the send panel's plugins and the
 * message rows hand it the messages to send (or send again), and it sends them in the open chat
 * through the IM SDK.
 */
public class SessionFragment extends BaseFragment {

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
