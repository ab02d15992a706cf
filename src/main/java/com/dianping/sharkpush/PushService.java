package com.dianping.sharkpush;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered push commands and hands each pushed message to the commands of its name;
 * tracks the push connection's state for its listeners.
 */
public class PushService {

    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;

    private static final PushService INSTANCE = new PushService();

    private final CopyOnWriteArrayList<PushCommand> commands = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private volatile int status = STATUS_CLOSED;
    private volatile String dpid;

    public static PushService getInstance() {
        return INSTANCE;
    }

    /** Adds the command; false when the same command (name, id and callback) is there already. */
    public boolean register(PushCommand command) {
        return commands.addIfAbsent(command);
    }

    public void unregister(PushCommand command) {
        commands.remove(command);
    }

    /** The device id the connection registers with. */
    public void updateDpid(String dpid) {
        this.dpid = dpid;
    }

    public String dpid() {
        return dpid;
    }

    public boolean isReady() {
        return status == STATUS_CONNECTED;
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.addIfAbsent(listener);
    }

    void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            for (StatusListener l : statusListeners) {
                l.onStatusChanged(status);
            }
        }
    }

    int getStatus() {
        return status;
    }

    /** Hands a pushed message to every command registered under its name. */
    void dispatch(String command, byte[] data) {
        for (PushCommand c : matching(command)) {
            c.getCallback().onReceive(command, data);
        }
    }

    /** Tells the commands of the name that their push failed. */
    void dispatchError(String command, int errorCode, String errorMsg) {
        for (PushCommand c : matching(command)) {
            c.getCallback().onError(command, errorCode, errorMsg);
        }
    }

    private List<PushCommand> matching(String command) {
        List<PushCommand> list = new ArrayList<>();
        for (PushCommand c : commands) {
            if (c.getName().equals(command)) {
                list.add(c);
            }
        }
        return list;
    }
}
