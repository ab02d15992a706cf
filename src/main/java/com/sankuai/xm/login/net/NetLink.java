/*
 * Base class for network links that holds the link id, the NIO selector and the callback that
 * subclasses report to. Its connect, send, close and I/O hooks do nothing here; subclasses such as
 * NetUdpLink override them with real channel work.
 */
package com.sankuai.xm.login.net;

import com.meituan.android.paladin.PaladinResources;

import java.nio.channels.Selector;

public class NetLink {
    protected int linkId = -1;
    protected Selector selector = null;
    protected LinkCallback callback = null;

    static {
        PaladinResources.register("69be39f55023272e784d30647f2a4a95");
    }

    public NetLink(int linkId, Selector selector, LinkCallback callback) {
        this.linkId = linkId;
        this.selector = selector;
        this.callback = callback;
    }

    /**
     * Passes the event pair straight to the callback; a null callback given to the constructor
     * makes this throw NullPointerException.
     */
    public void forwardEvent(int event, int subEvent) {
        callback.onLinkEvent(event, subEvent);
    }

    public void connect(String host, int port) {
    }
    public void send(String tag, byte[] packet, int offset, int length) {
    }
    public void close(boolean force, int subCode) {
    }

    public void onRead() {
    }
    public void onWrite() {
    }
    public void onConnected() {
    }

    /**
     * Groups a payload with its tag, timeout and type in one object.
     */
    protected class PendingPacket {
        String tag;
        byte[] payload;
        int timeout;
        int type;

        protected PendingPacket(String tag, byte[] payload, int timeout, int type) {
            this.tag = tag;
            this.payload = payload;
            this.timeout = timeout;
            this.type = type;
        }
    }
}
