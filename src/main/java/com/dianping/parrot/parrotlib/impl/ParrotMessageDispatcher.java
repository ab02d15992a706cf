/*
 * Fans incoming message events out to every registered ReceiveCallBack through one process-wide
 * instance. SharkPushManager calls dispatchReceive for chat bodies, dispatchRefresh for ack bodies
 * and dispatchRead for raw push or report bodies. The copy-on-write list lets listeners be added
 * or removed from any thread, even during a dispatch. Each loop walks a snapshot, so a listener
 * added mid-dispatch first sees the next event.
 */
package com.dianping.parrot.parrotlib.impl;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.meituan.android.paladin.PaladinResources;

import java.util.concurrent.CopyOnWriteArrayList;

public class ParrotMessageDispatcher {
    static {
        PaladinResources.register("");
    }

    private static final String logTag = ParrotMessageDispatcher.class.getSimpleName();
    private CopyOnWriteArrayList<ReceiveCallBack> listeners = new CopyOnWriteArrayList<>();

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialisation makes that creation happen once.
         */
        public static ParrotMessageDispatcher INSTANCE = new ParrotMessageDispatcher();
    }

    public static ParrotMessageDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addListener(ReceiveCallBack callBack) {
        // Callbacks equal to one already in the list are skipped, so registering the same object
        // twice still delivers each event once.
        if (!listeners.contains(callBack)) {
            listeners.add(callBack);
        }
    }

    public void removeListener(ReceiveCallBack callBack) {
        if (listeners.contains(callBack)) {
            listeners.remove(callBack);
        }
    }

    public void dispatchReceive(ImMessageData imMessageData) {
        if (listeners.size() == 0) {
            return;
        }
        // Listeners run in registration order on the caller's thread; an exception thrown by one
        // ends the loop and reaches the caller, so later listeners miss that event.
        for (ReceiveCallBack callBack : listeners) {
            callBack.onReceive(imMessageData);
        }
    }

    public void dispatchRefresh(ImMessageData imMessageData) {
        if (listeners.size() == 0) {
            return;
        }
        for (ReceiveCallBack callBack : listeners) {
            callBack.onRefresh(imMessageData);
        }
    }

    public void dispatchRead(String data) {
        if (listeners.size() == 0) {
            return;
        }
        for (ReceiveCallBack back : listeners) {
            back.onRead(data);
        }
    }
}
