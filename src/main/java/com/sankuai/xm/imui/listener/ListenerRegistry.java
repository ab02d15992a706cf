/*
 * Process-wide registry of UI listeners keyed by session id or upload uuid: per session, a list of
 * message-action listeners, one session-list listener and one session callback, plus upload
 * listeners and vCard callbacks. Every public method is synchronized on the instance. Session
 * listener lists and entry listeners are returned as copies, so callers can iterate while
 * registrations change. The upload listener and vCard maps are returned live.
 */
package com.sankuai.xm.imui.listener;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.vcard.VCardCallback;
import com.sankuai.xm.imui.session.listener.MessageActionListener;
import com.sankuai.xm.imui.session.listener.SessionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {

    /**
     * The per-session lists are plain ArrayLists, so they are only touched inside synchronized
     * methods.
     */
    private ConcurrentHashMap<String, List<MessageActionListener>> sessionListeners;
    private ConcurrentHashMap<String, SessionListListener> entryListeners;
    private ConcurrentHashMap<String, UploadListener> uploadListeners;

    private ConcurrentHashMap<String, SessionListener> callbackListeners;

    private ConcurrentHashMap<String, VCardCallback> vcards;

    private static volatile ListenerRegistry instance;

    static {
        com.meituan.android.paladin.b.a("2fe0e2f738e5a32ae4f1df4ac93104ae");
    }

    private ListenerRegistry() {
        sessionListeners = new ConcurrentHashMap<>();
        entryListeners = new ConcurrentHashMap<>();
        uploadListeners = new ConcurrentHashMap<>();
        callbackListeners = new ConcurrentHashMap<>();
        vcards = new ConcurrentHashMap<>();
    }

    public static ListenerRegistry getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built instance.
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    public synchronized void addSessionListener(String sid, MessageActionListener msgEntryListener) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        List<MessageActionListener> listeners = sessionListeners.get(sid);
        if (listeners == null) {
            listeners = new ArrayList<>();
            sessionListeners.put(sid, listeners);
        }
        // Adding the same listener twice stores it twice, and each removal drops only one copy.
        listeners.add(msgEntryListener);
    }

    public synchronized void removeSessionListener(String sid, MessageActionListener msgEntryListener) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (msgEntryListener == null) {
            // A null listener drops every listener of the session at once.
            sessionListeners.remove(sid);
        } else {
            List<MessageActionListener> listeners = sessionListeners.get(sid);
            if (listeners != null) {
                listeners.remove(msgEntryListener);
                // Emptied lists are removed, so the map holds only sessions that still have
                // listeners.
                if (listeners.size() == 0) {
                    sessionListeners.remove(sid);
                }
            }
        }
    }

    public synchronized List<MessageActionListener> getSessionListeners(String sid) {
        // Returns a new list, empty for an unknown sid, so callers can iterate it outside the
        // lock.
        List<MessageActionListener> listeners = new ArrayList<>();
        List<MessageActionListener> contrastListeners = sessionListeners.get(sid);
        if (!CollectionUtils2.isEmpty(contrastListeners)) {
            listeners.addAll(contrastListeners);
        }
        return listeners;
    }

    public synchronized void putEntryListener(String sid, SessionListListener listener) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        // One entry listener per sid; a later put replaces the earlier one, and a null listener
        // makes ConcurrentHashMap throw.
        entryListeners.put(sid, listener);
    }

    public synchronized void removeEntryListener(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        entryListeners.remove(sid);
    }

    public synchronized Map<String, SessionListListener> getEntryListeners() {
        // A snapshot copy, so later puts and removals do not affect the returned map.
        HashMap<String, SessionListListener> listeners = new HashMap<>();
        listeners.putAll(entryListeners);
        return listeners;
    }

    public synchronized void putCallbackListener(String sid, SessionListener listener) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        callbackListeners.put(sid, listener);
    }

    public synchronized SessionListener removeCallbackListener(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return null;
        }

        return callbackListeners.remove(sid);
    }

    public synchronized SessionListener getCallbackListener(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return null;
        } else if (callbackListeners.containsKey(sid)) {
            return callbackListeners.get(sid);
        }
        return null;
    }

    public synchronized void putUploadListener(String uuid, UploadListener listener) {
        // Unlike the session methods, there is no empty-key check here, and a null uuid or
        // listener makes ConcurrentHashMap throw.
        uploadListeners.put(uuid, listener);
    }

    public synchronized UploadListener removeUploadListener(String uuid) {
        return uploadListeners.remove(uuid);
    }

    public synchronized ConcurrentHashMap<String, UploadListener> getUploadListeners() {
        // Returns the live map, so changes made through it bypass this object's lock;
        // ConcurrentHashMap still keeps single operations consistent.
        return uploadListeners;
    }

    public synchronized ConcurrentHashMap<String, VCardCallback> getVcards() {
        // vCard callbacks are only reachable through this live map, so callers put and remove
        // entries on it directly.
        return vcards;
    }
}
