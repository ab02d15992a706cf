package com.sankuai.xm.imui.session.presenter;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.util.ImMessageUtils;
import com.sankuai.xm.imui.session.SessionContract;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.entity.SessionSnapshot;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session screen's presenter: the chat's messages as the list shows them, oldest first. At
 * its start it loads the kept ones and listens for the ones that come; what the screen sends is
 * added when the core takes it. While it runs the chat counts as open (its messages as read).
 */
public class MsgPresenter implements SessionContract.SessionPresenter, IMClient.ReceiveMessageListener {

    private static final int PAGE = 20;

    private final SessionContract.SessionView view;
    private final SessionId sessionId;
    private final List<MessageItem> messages = new ArrayList<>();

    public MsgPresenter(SessionContract.SessionView view, SessionId sessionId) {
        this.view = view;
        this.sessionId = sessionId;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        if (sessionId == null) {
            return;
        }
        messages.clear();
        for (IMMessage message : IMUIClient.getInstance().loadMessages(sessionId, PAGE)) {
            messages.add(convertToEntity(message));
        }
        IMClient.getInstance().registerMessageListener(sessionId.getChannel(), this);
        IMUIClient.getInstance().setSessionOpen(sessionId, true);
    }

    @Override
    public void release() {
        if (sessionId != null) {
            IMClient.getInstance().unregisterMessageListener(sessionId.getChannel(), this);
            IMUIClient.getInstance().setSessionOpen(sessionId, false);
        }
    }

    @Override
    public void onDetach() {
        release();
    }

    /** Sends a message of this chat; the screen hears the result (0, or the core's error). */
    public void sendMessage(IMMessage message) {
        if (sessionId == null) {
            return;
        }
        message.setChatId(sessionId.getChatId());
        message.setPeerAppId(sessionId.getPeerAppId());
        message.setCategory(sessionId.getCategory());
        message.setSts(System.currentTimeMillis());
        int res = IMUIClient.getInstance().sendMessage(message, false);
        MessageItem item = convertToEntity(message);
        if (res == 0) {
            messages.add(item);
        }
        view.onSendMsg(res, item);
    }

    @Override
    public void onReceived(final List<IMMessage> list, boolean isOnline) {
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<MessageItem> received = new ArrayList<>();
                for (IMMessage message : list) {
                    if (message.getChatId() == sessionId.getChatId() && message.getCategory() == sessionId.getCategory()) {
                        received.add(convertToEntity(message));
                    }
                }
                if (!received.isEmpty()) {
                    messages.addAll(received);
                    view.onReceiveMsg(received);
                }
            }
        });
    }

    @Override
    public void scrollToBottom() {
        view.onReceiveMsg(Collections.<MessageItem>emptyList());
    }

    @Override
    public SessionContract.SessionView getView() {
        return view;
    }

    @Override
    public List<MessageItem> getMessages() {
        return messages;
    }

    @Override
    public MessageItem convertToEntity(IMMessage message) {
        return ImMessageUtils.toChatMessage(message);
    }

    @Override
    public void updateMsgView(int position, SessionSnapshot param, int fromTo) {
        if (position >= 0 && position < messages.size()) {
            view.onUpdateMsgStatus(messages.get(position), 0);
        }
    }
}
