/*
 * Runs one background thread that owns a single NIO Selector and drives non-blocking socket
 * connects and reads for BaseTunnelConnection objects. A caller first gets a channel from
 * connect(), which opens the selector and starts the thread on first use. It then queues interest
 * bits through registerKeyToSelector(). Pending registrations sit in a concurrent map keyed by
 * channel, and the thread drains that map before each select. A shared atomic counter coordinates
 * wakeups, so each blocking select is interrupted by at most one selector.wakeup() call.
 */
package com.dianping.nvnetwork.tunnel2;

import com.dianping.nvnetwork.util.Log;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NIOSelectorHelper {

    /**
     * Created lazily by checkAndInitSelector and then read by the selector thread without locking.
     */
    private Selector selector = null;
    /**
     * 0 means idle and -1 means the thread is in, or about to enter, a blocking select. A positive
     * value means wakeup requests arrived while the thread was not blocked, so the next cycle uses
     * selectNow instead.
     */
    protected AtomicInteger wakeupCounter = new AtomicInteger(0);
    /**
     * Registrations not yet applied to the selector, with at most one entry per channel.
     */
    private final Map<SocketChannel, RegisterKey> registerKeys = new ConcurrentHashMap<>();
    public static volatile NIOSelectorHelper selectorHelper = null;

    static {
        b.a("212d142d988523dc03df8a7e37d69602");
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static NIOSelectorHelper selectorHelper() {
        if (selectorHelper == null) {
            synchronized (NIOSelectorHelper.class) {
                if (selectorHelper == null) {
                    selectorHelper = new NIOSelectorHelper();
                }
            }
        }
        return selectorHelper;
    }

    private NIOSelectorHelper() {

    }

    private synchronized boolean isSelectorInited() {
        return selector != null && selector.isOpen();
    }


    /**
     * Expects connect() to have run first, because wakeup() uses the selector. The actual
     * register() call happens on the selector thread, since register can block while a select is
     * in progress on the same selector.
     */
    public void registerKeyToSelector(SocketChannel sc, int interestSet, Object attachment) throws IOException {
        RegisterKey key = registerKeys.get(sc);
        if (key == null) {
            key = new RegisterKey(sc, interestSet, attachment);
            registerKeys.put(sc, key);
        } else {
            // A pending entry is merged by ORing its bits and keeping its first attachment, e.g.
            // OP_CONNECT (8) plus OP_READ (1) gives 9. A new object replaces the old one so the
            // thread's conditional remove can detect the change.
            registerKeys.put(sc, new RegisterKey(sc, key.interestSet | interestSet, key.attachment));
        }
        wakeup();
    }

    // The selector thread sets the counter to -1 before a blocking select, so only the first caller wakes it.
    private void wakeup() {
        // Only the caller that moves the counter from -1 to 0 wakes the selector; later callers
        // see 1, 2 and so on.
        if (wakeupCounter.addAndGet(1) == 0) {
            selector.wakeup();
        }
    }

    private void close() {
        try {
            if (selector != null) {
                selector.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Value holder for one queued registration; entries are replaced, not mutated.
     */
    private class RegisterKey {
        SocketChannel channel;
        int interestSet;
        Object attachment;

        RegisterKey(SocketChannel channel, int interestSet, Object attachment) {
            this.channel = channel;
            this.interestSet = interestSet;
            this.attachment = attachment;
        }
    }

    /**
     * Re-checks under the class lock so only one selector and one thread are ever started for this
     * instance.
     */
    private synchronized void checkAndInitSelector() {
        if (isSelectorInited()) {
            return;
        }
        synchronized (NIOSelectorHelper.class) {
            try {
                if (isSelectorInited()) {
                    return;
                }
                selector = Selector.open();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                if (!registerKeys.isEmpty()) {
                                    for (Map.Entry<SocketChannel, RegisterKey> e : registerKeys.entrySet()) {
                                        try {
                                            // Registering an already registered channel replaces
                                            // its interest set and attachment. A failure closes
                                            // the attached connection.
                                            e.getKey().register(selector, e.getValue().interestSet, e.getValue().attachment);
                                        } catch (Exception ex) {
                                            if (e.getValue().attachment instanceof BaseTunnelConnection) {
                                                ((BaseTunnelConnection) e.getValue().attachment).closeConnection();
                                            }
                                        }
                                        ((ConcurrentHashMap<SocketChannel, RegisterKey>) registerKeys).remove(e.getKey(), e.getValue());
                                    }
                                }
                                int N;
                                // A non-zero counter means wakeups arrived since the last reset,
                                // so the thread polls without blocking rather than risk missing
                                // them.
                                if (!wakeupCounter.compareAndSet(0, -1)) {
                                    N = selector.selectNow();
                                } else {
                                    // At -1, the first wakeup() raises the counter to 0 and is the
                                    // only caller that calls selector.wakeup().
                                    // The 5000 ms timeout bounds the wait if no wakeup arrives.
                                    N = selector.select(5000L);
                                }
                                // Resetting here makes later wakeup() calls count toward the next
                                // cycle.
                                wakeupCounter.set(0);
                                Set<SelectionKey> keys = null;
                                if (N > 0) {
                                    keys = selector.selectedKeys();
                                }
                                if (keys == null) {
                                    continue;
                                }
                                Iterator<SelectionKey> iterator = keys.iterator();
                                while (iterator.hasNext()) {
                                    SelectionKey key = iterator.next();
                                    Object client = key.attachment();
                                    if (null == client || !(client instanceof BaseTunnelConnection)) {
                                        //ignore
                                    } else {
                                        BaseTunnelConnection baseClient = (BaseTunnelConnection) client;
                                        // Any event other than a valid connectable key is
                                        // dispatched only if the key is valid and readable.
                                        if (!key.isValid() || !key.isConnectable()) {
                                            if (key.isValid() && key.isReadable()) {
                                                baseClient.processReadEvent();
                                            }
                                        } else {
                                            try {
                                                SocketChannel channel = (SocketChannel) key.channel();
                                                // connectSuccess is reported once finishConnect
                                                // returns; any exception goes to connectFailed
                                                // instead.
                                                if (channel.isConnectionPending()) {
                                                    channel.finishConnect();
                                                    baseClient.connectSuccess();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                baseClient.connectFailed(e);
                                            }
                                        }
                                    }
                                    // Removing the key from the selected set lets it be reported
                                    // again only when it becomes ready anew.
                                    iterator.remove();
                                    try {
                                        // Clears the interest bits that just fired, e.g. interest
                                        // 9 with ready 8 leaves 1. Each event therefore fires once
                                        // and must be re-armed through registerKeyToSelector.
                                        key.interestOps(key.interestOps() & (~key.readyOps()));
                                    } catch (CancelledKeyException e) {
                                        Log.e("NIOSelectorHelper", "", e);
                                        key.cancel();
                                    }
                                }
                            } catch (Exception e) {
                                // Errors in one cycle are printed and the loop continues, so the
                                // thread keeps running.
                                e.printStackTrace();
                            }
                        }
                    }
                }, "nio_selector_thread").start();
            } catch (Exception e) {
                // If opening the selector or starting the thread fails, the selector is closed and
                // nulled, so the next connect() tries again.
                e.printStackTrace();
                close();
                selector = null;
            }
        }
    }

    /**
     * Throws IOException if the selector cannot be started.
     */
    public SocketChannel connect(BaseTunnelConnection client) throws IOException {
        checkAndInitSelector();
        if (!isSelectorInited()) {
            throw new IOException("selector init failed.");
        }
        SocketChannel socketChannel = SocketChannel.open();
        // In non-blocking mode connect() returns at once; the caller registers OP_CONNECT once it
        // holds the channel, and the selector thread completes the connect on it.
        try {
            socketChannel.configureBlocking(false);
            socketChannel.connect(client.getAddress());
        } catch (IOException | RuntimeException e) {
            // The channel is closed before rethrowing, so a failed connect attempt holds no open
            // socket.
            socketChannel.close();
            throw e;
        }
        return socketChannel;
    }
}
