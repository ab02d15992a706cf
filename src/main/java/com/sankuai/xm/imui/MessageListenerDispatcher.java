/*
 * Forwards message-state callbacks from the IM layer to the UI listeners registered for the
 * message's session. Each forwarded callback finds the session key of the message, fetches that
 * session's listener list from the shared ListenerRegistry singleton, and calls the same method on
 * every listener in list order. Custom-message status changes are accepted but not forwarded.
 */
package com.sankuai.xm.imui;

import com.sankuai.xm.im.listener.MessageStateListener;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.CustomMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.listener.ListenerRegistry;
import com.sankuai.xm.imui.session.listener.MessageActionListener;

import java.util.List;

public class MessageListenerDispatcher implements MessageStateListener {

    static {
        com.meituan.android.paladin.b.a("870afe87abc4426d8fbbb905a61e1d28");
    }

    @Override
    public void onMessageResend(IMMessage message) {
        // The registry is queried on every event, so a listener added or removed takes effect from
        // the next callback.
        List<MessageActionListener> listeners = getListeners(message);
        for (MessageActionListener messageActionListener : listeners) {
            messageActionListener.onMessageResend(message);
        }
    }

    @Override
    public void onMessageStatusChanged(IMMessage message, int status) {
        List<MessageActionListener> listeners = getListeners(message);
        for (MessageActionListener messageActionListener : listeners) {
            messageActionListener.onMessageStatusChanged(message, status);
        }
    }
    @Override
    public void onMessageProgress(IMMessage message, int progress) {
        List<MessageActionListener> listeners = getListeners(message);
        for (MessageActionListener messageActionListener : listeners) {
            messageActionListener.onMessageProgress(message, progress);
        }
    }
    @Override
    public void onCustomMessageStatusChanged(CustomMessage message, int status) {
    }
    @Override
    public void onLocationSelected(CustomMessage customMessage, double longitude, double latitude) {
        // CustomMessage is passed where an IMMessage is expected, so location picks are routed by
        // the same session key as ordinary messages.
        List<MessageActionListener> listeners = getListeners(customMessage);
        for (MessageActionListener messageActionListener : listeners) {
            messageActionListener.onLocationSelected(customMessage, longitude, latitude);
        }
    }

    /**
     * SessionId.obtain derives the session from the message itself, so callers never pass a
     * session explicitly.
     */
    private List<MessageActionListener> getListeners(IMMessage message) {
        String sessionKey = SessionId.obtain(message).getKey();
        return ListenerRegistry.getInstance().getSessionListeners(sessionKey);
    }
}
