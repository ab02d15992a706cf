/*
 * Keeps the chat's messages in memory, oldest first, and feeds them to the SessionView. start
 * loads up to PAGE kept messages, registers this object with IMClient and the ListenerRegistry and
 * marks the session open; release undoes those three and frees the voice player, and onDetach
 * calls it. Received messages and status changes are posted to the UI thread before the list
 * changes, and a sent message is added only when the core returns 0.
 */
package com.sankuai.xm.imui.session.presenter;

import android.text.TextUtils;

import com.sankuai.xm.base.voicemail.VoiceMailPlayerListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.im.message.voice.VoiceMessageManager;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.util.MessageUtils;
import com.sankuai.xm.imui.common.util.ImMessageUtils;
import com.sankuai.xm.imui.session.SessionContract;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.entity.SessionSnapshot;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session screen's presenter: the chat's messages as the list shows them, oldest first. At
 * its start it loads the kept ones and listens for the ones that come; what the screen sends is
 * added when the core takes it. While it runs the chat counts as open (its messages as read).
 */
public class MsgPresenter implements SessionContract.SessionPresenter, IMClient.ReceiveMessageListener,
        com.sankuai.xm.imui.session.listener.MessageActionListener {

    /**
     * The number of kept messages start asks IMUIClient for.
     */
    private static final int PAGE = 20;

    private final SessionContract.SessionView view;
    private final SessionId sessionId;
    private final List<MessageItem> messages = new ArrayList<>();
    private VoiceMessageManager voice;

    public MsgPresenter(SessionContract.SessionView view, SessionId sessionId) {
        this.view = view;
        this.sessionId = sessionId;
        // Registering with the view here lets the view hold this presenter before start is called.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Without a session id nothing is loaded or registered; sendMessage also returns early and
        // release skips the unregistering.
        if (sessionId == null) {
            return;
        }
        // Clearing first keeps a second start from listing the loaded messages twice.
        messages.clear();
        for (IMMessage message : IMUIClient.getInstance().loadMessages(sessionId, PAGE)) {
            messages.add(convertToEntity(message));
        }
        IMClient.getInstance().registerMessageListener(sessionId.getChannel(), this);
        com.sankuai.xm.imui.listener.ListenerRegistry.getInstance().addSessionListener(sessionId.getKey(), this);
        IMUIClient.getInstance().setSessionOpen(sessionId, true);
    }

    /**
     * Plays a voice message: its file kept here, or, when it is not here yet, the one the core
     * downloads first; the listener hears how it plays (an error when the download fails).
     */
    public void playVoice(final VoiceMessage message, final VoiceMailPlayerListener listener) {
        if (voice == null) {
            voice = new VoiceMessageManager();
        }
        String local = message.getLocalPath();
        // The local path is used only when it is set and its file exists; otherwise the core's
        // download path for the URL, whose file may not exist yet.
        final String path = !TextUtils.isEmpty(local) && new File(local).exists() ? local
                : IMClient.getInstance().getDownloadFile(2, message.getUrl()).getPath();
        if (new File(path).exists()) {
            voice.playVoiceMail(message.getMsgUuid(), path, listener);
            return;
        }
        // The listener is added before download starts, so the finish is not missed; it ignores
        // other URLs' finishes and removes itself on its own URL's first finish.
        IMClient.getInstance().addDownloadListener(new IMClient.DownloadListener() {
            @Override
            public void onProgress(String url, int percent) {
            }

            @Override
            public void onFinish(String url, String file, int result) {
                if (!TextUtils.equals(url, message.getUrl())) {
                    return;
                }
                IMClient.getInstance().removeDownloadListener(this);
                // Only a result of 14 plays the file; if release cleared the player meanwhile,
                // even 14 goes to onError like any other result.
                if (result == 14 && voice != null) {
                    voice.playVoiceMail(message.getMsgUuid(), path, listener);
                } else {
                    listener.onError(null, -1, result);
                }
            }
        });
        IMClient.getInstance().download(message, message.getUrl(), path, 1);
    }

    @Override
    public void release() {
        if (voice != null) {
            voice.release();
            // Clearing the field makes the next playVoice create a new player and keeps a pending
            // download from playing on the released one.
            voice = null;
        }
        if (sessionId != null) {
            IMClient.getInstance().unregisterMessageListener(sessionId.getChannel(), this);
            com.sankuai.xm.imui.listener.ListenerRegistry.getInstance().removeSessionListener(sessionId.getKey(), this);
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
        MessageUtils.inSession(message, sessionId);
        // Only a 0 result keeps the message in the list; on failure the view still gets the
        // converted item along with the error code.
        int res = IMUIClient.getInstance().sendMessage(message, false);
        MessageItem item = convertToEntity(message);
        if (res == 0) {
            messages.add(item);
        }
        view.onSendMsg(res, item);
    }

    @Override
    public void onReceived(final List<IMMessage> list, boolean isOnline) {
        // The incoming list is read later on the UI thread, where the message list and the view
        // are touched.
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<MessageItem> received = new ArrayList<>();
                for (IMMessage message : list) {
                    // The listener is registered for a whole channel, so messages of other chats
                    // on it are dropped by chat id and category.
                    if (message.getChatId() == sessionId.getChatId() && message.getCategory() == sessionId.getCategory()) {
                        received.add(convertToEntity(message));
                    }
                }
                // A batch with no message of this chat causes no view callback.
                if (!received.isEmpty()) {
                    messages.addAll(received);
                    view.onReceiveMsg(received);
                }
            }
        });
    }

    @Override
    public void scrollToBottom() {
        // An empty received list makes SessionFragment redraw and scroll to its last row without
        // adding anything.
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
        // Positions outside the list are ignored.
        if (position >= 0 && position < messages.size()) {
            view.onUpdateMsgStatus(messages.get(position), 0);
        }
    }

    @Override
    public boolean shouldHandleMessage(IMMessage msg) {
        // A presenter without a session handles no message.
        return sessionId != null && msg.getChatId() == sessionId.getChatId();
    }

    /** A sent message's state changed (sent, failed): its row shows it. */
    @Override
    public void onMessageStatusChanged(final IMMessage msg, final int errorCode) {
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageItem sent = null;
                for (MessageItem item : messages) {
                    // An exact uuid match ends the loop, and one found after an unnamed candidate
                    // replaces that candidate.
                    if (TextUtils.equals(item.getMessage().getMsgUuid(), msg.getMsgUuid())) {
                        sent = item;
                        break;
                    }
                    // the core's first word of a message this screen sent (the oldest not yet
                    // named) gives its uuid
                    if (sent == null && TextUtils.isEmpty(item.getMessage().getMsgUuid())
                            && item.getMessage().getFromUid() == msg.getFromUid()) {
                        sent = item;
                    }
                }
                if (sent != null) {
                    // The matched row takes the core's uuid, so its later status changes match it
                    // by uuid at once.
                    sent.getMessage().setMsgUuid(msg.getMsgUuid());
                    sent.getMessage().setMsgStatus(msg.getMsgStatus());
                    view.onUpdateMsgStatus(sent, errorCode);
                } else if (msg.getFromUid() == IMUIClient.getInstance().getCurrentUid()) {
                    // one the send panel's plugins sent to this chat: its row comes now
                    messages.add(convertToEntity(msg));
                    // The row is already in messages, so an empty list is passed just to redraw
                    // the view.
                    view.onReceiveMsg(Collections.<MessageItem>emptyList());
                }
            }
        });
    }

    @Override
    public void onMessageProgress(IMMessage msg, int progress) {
    }

    @Override
    public void onLocationSelected(com.sankuai.xm.im.message.bean.CustomMessage msg, double latitude, double longitude) {
    }

    @Override
    public void onMessageResend(IMMessage msg) {
    }
}
