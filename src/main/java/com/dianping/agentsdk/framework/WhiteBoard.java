package com.dianping.agentsdk.framework;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The data the agents of one page share: each key holds the last value put under it, and an
 * observer of a key gets that value and every later one. A message sent under a key goes to the
 * handlers registered for it, which answer it.
 */
public class WhiteBoard implements KeyValueStore {

    /** Answers the messages sent under the key it is registered for. */
    public interface MessageHandler {
        Object handleMessage(Object msg);
    }

    private final HashMap<String, BehaviorSubject<Object>> subjects = new HashMap<String, BehaviorSubject<Object>>();
    private final HashMap<String, ArrayList<MessageHandler>> handlers = new HashMap<String, ArrayList<MessageHandler>>();
    private final HashMap<String, MessageHandler> handlerIds = new HashMap<String, MessageHandler>();
    private int lastHandlerId;

    private synchronized BehaviorSubject<Object> subject(String key) {
        BehaviorSubject<Object> subject = subjects.get(key);
        if (subject == null) {
            subject = BehaviorSubject.create();
            subjects.put(key, subject);
        }
        return subject;
    }

    @Override
    public void put(String key, Object value) {
        subject(key).onNext(value);
    }

    /** The last value put under the key; null when none was. */
    public Object getData(String key) {
        BehaviorSubject<Object> subject;
        synchronized (this) {
            subject = subjects.get(key);
        }
        return subject == null ? null : subject.getValue();
    }

    public Observable<Object> getObservable(String key) {
        return subject(key).asObservable();
    }

    /** Registers the handler for the key; the id it returns removes it again. */
    public synchronized String registerMessageHandler(String key, MessageHandler handler) {
        ArrayList<MessageHandler> list = handlers.get(key);
        if (list == null) {
            list = new ArrayList<MessageHandler>();
            handlers.put(key, list);
        }
        list.add(handler);
        String id = key + ":" + (++lastHandlerId);
        handlerIds.put(id, handler);
        return id;
    }

    /** Removes the handler that registration gave this id; an unknown id removes nothing. */
    public synchronized void removeMessageHandler(String id) {
        MessageHandler handler = handlerIds.remove(id);
        if (handler != null) {
            ArrayList<MessageHandler> list = handlers.get(id.substring(0, id.lastIndexOf(':')));
            if (list != null) {
                list.remove(handler);
            }
        }
    }

    /**
     * Sends the message to the handlers of the key, in the order they registered; their answers.
     */
    public ArrayList<Object> queryMessage(String key, Object msg) {
        ArrayList<MessageHandler> list;
        synchronized (this) {
            list = handlers.get(key) == null ? new ArrayList<MessageHandler>() : new ArrayList<MessageHandler>(handlers.get(key));
        }
        ArrayList<Object> answers = new ArrayList<Object>();
        for (MessageHandler handler : list) {
            answers.add(handler.handleMessage(msg));
        }
        return answers;
    }

    /**
     * Ends every observation; the page calls this when it is destroyed.
     */
    public void clear() {
        HashMap<String, BehaviorSubject<Object>> old;
        synchronized (this) {
            old = new HashMap<String, BehaviorSubject<Object>>(subjects);
            subjects.clear();
            handlers.clear();
            handlerIds.clear();
        }
        for (BehaviorSubject<Object> subject : old.values()) {
            subject.onCompleted();
        }
    }
}
