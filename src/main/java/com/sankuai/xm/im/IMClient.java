package com.sankuai.xm.im;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.pub.PubMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM core as the app sees it: the module configuration, the chats of the signed-in account
 * with their unread counts, and the listeners told when a chat of their channel changes.
 */
public class IMClient {

    public abstract static class ResultCallback<T> {
        public abstract void onResult(T result);
    }

    public interface SessionChangeListener {
        void onSessionChanged(List<Session> sessions);

        void onSessionDeleted(List<Session> sessions);
    }

    private static final IMClient INSTANCE = new IMClient();

    private final Map<SessionId, Session> sessions = new LinkedHashMap<>();
    private final Map<Short, List<SessionChangeListener>> sessionListeners = new LinkedHashMap<>();
    private long uid;

    public static IMClient getInstance() {
        return INSTANCE;
    }

    public void setModuleConfig(Map<ModuleConfig.Module, ModuleConfig.ModuleSettings> settings) {
        ModuleConfig.setModules(settings);
    }

    public void registerSessionChangeListener(short channel, SessionChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (sessionListeners) {
            List<SessionChangeListener> list = sessionListeners.get(channel);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                sessionListeners.put(channel, list);
            }
            list.add(listener);
        }
    }

    /**
     * The unread messages of every chat on the channel, or of all chats for channel -1.
     */
    public void getUnreadCount(short channel, ResultCallback<Integer> callback) {
        int count = 0;
        synchronized (sessions) {
            for (Session session : sessions.values()) {
                if (channel == -1 || session.getSessionId().getChannel() == channel) {
                    count += session.getUnreadCount();
                }
            }
        }
        callback.onResult(count);
    }

    /**
     * A new account signs in: the chats of the one before are not its own.
     */
    public void setUid(long uid) {
        if (this.uid != uid) {
            synchronized (sessions) {
                sessions.clear();
            }
            this.uid = uid;
        }
    }

    /**
     * Public-account messages that came in on the channel: each counts as unread in its chat
     * unless this account sent it.
     */
    public void onReceivePubMessages(short channel, List<PubMessage> messages) {
        if (messages == null || !ModuleConfig.isEnabled(ModuleConfig.Module.PUB_CHAT)) {
            return;
        }
        Map<SessionId, Session> changed = new LinkedHashMap<>();
        synchronized (sessions) {
            for (PubMessage message : messages) {
                SessionId id = new SessionId(message.pubUid, channel);
                Session session = sessions.get(id);
                if (session == null) {
                    session = new Session(id);
                    sessions.put(id, session);
                }
                if (message.sender != uid) {
                    session.setUnreadCount(session.getUnreadCount() + 1);
                }
                session.setStamp(Math.max(session.getStamp(), message.stamp));
                changed.put(id, session);
            }
        }
        if (changed.isEmpty()) {
            return;
        }
        List<SessionChangeListener> listeners;
        synchronized (sessionListeners) {
            listeners = sessionListeners.get(channel);
        }
        if (listeners != null) {
            for (SessionChangeListener listener : listeners) {
                listener.onSessionChanged(new ArrayList<>(changed.values()));
            }
        }
    }
}
