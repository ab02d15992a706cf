/*
 * Caller threads only append to mMsgs under its own lock and wake the selector. The loop pieces
 * are public: getMsgs hands over queued requests in one locked batch, and select waits, handles
 * ready keys and fires due timers. mLinks, mTimers and each link's send queue are used without any
 * lock, so they belong to the network thread alone. The selector and the thread are created
 * together on the first post and cleared together by releaseDirect, both under this object's lock.
 */
package com.sankuai.xm.net;

import com.sankuai.xm.protobase.ProtoLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The links of the long connection, on one selector thread (NetThread). Callers queue requests
 * (create, connect, send, close, timers) from any thread; the thread runs them through the
 * *Direct methods and reports to each link's handler: onConnected, onData, onDisconnected when
 * the peer closes or an I/O error ends the link (not after close), and onTimer(linkid, timerid).
 */
public class NetMgr
{
    /**
     * The longest select wait in ms when no link is in high-priority mode; a timer due sooner
     * shortens it.
     */
    private static final int SELECT_TIMEOUT = 1000;
    /**
     * The wait cap while mHPCount is above zero.
     */
    private static final int SELECT_TIMEOUT_HP = 100;
    /**
     * One shared read buffer: each read copies exactly the bytes received into a fresh buffer, and
     * a single read takes at most 64 KB.
     */
    private static final int READ_BUFFER_SIZE = 64 * 1024;

    private static NetMgr sInstance = null;

    /**
     * The first id is 1 because incrementAndGet runs before use. Ids come from here so that create
     * can return one before the network thread has built the link.
     */
    private final AtomicInteger mNextLinkId = new AtomicInteger(0);
    /**
     * The only structure shared with caller threads; every access holds its own monitor.
     */
    private final List<NetMsg> mMsgs = new LinkedList<>();
    private final Map<Integer, Link> mLinks = new HashMap<>();
    private final List<NetTimer> mTimers = new ArrayList<>();
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE);
    /**
     * The number of outstanding enterHPMode calls; exitHPMode never lets it drop below zero.
     */
    private final AtomicInteger mHPCount = new AtomicInteger(0);
    /**
     * Set and cleared under this object's lock; wakeup and select copy it into a local before use.
     */
    private Selector mSelector = null;
    private NetThread mThread = null;

    private static class Link
    {
        int id;
        boolean tcp;
        INetLinkHandler handler;
        SelectableChannel channel;
        SelectionKey key;
        /**
         * Outgoing buffers in send order; only the head can be partly written.
         */
        final LinkedList<ByteBuffer> pending = new LinkedList<>();
    }

    public static synchronized NetMgr getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new NetMgr();
        }
        return sInstance;
    }

    // ---- called from any thread ----

    public int create(boolean tcp, INetLinkHandler handler)
    {
        // The id is taken before the message is queued, so the caller can post connect or send for
        // it at once. Those messages queue behind this create and therefore find the link.
        NetMsg msg = new NetMsg(NetMsg.TYPE_CREATE, mNextLinkId.incrementAndGet());
        msg.istcp = tcp;
        msg.handler = handler;
        post(msg);
        return msg.linkid;
    }

    public void connect(int linkid, String ip, int port)
    {
        NetMsg msg = new NetMsg(NetMsg.TYPE_CONNECT, linkid);
        msg.ip = ip;
        msg.port = port;
        post(msg);
    }

    /** The bytes are copied, so the caller may reuse buf at once. */
    public void send(int linkid, byte[] buf, int offset, int len)
    {
        NetMsg msg = new NetMsg(NetMsg.TYPE_SEND, linkid);
        msg.buf = new byte[len];
        System.arraycopy(buf, offset, msg.buf, 0, len);
        msg.offset = 0;
        msg.len = len;
        post(msg);
    }

    public void close(int linkid)
    {
        post(new NetMsg(NetMsg.TYPE_CLOSE, linkid));
    }

    public void addTimer(int linkid, int id, int interval)
    {
        NetMsg msg = new NetMsg(NetMsg.TYPE_ADD_TIMER, linkid);
        msg.id = id;
        msg.interval = interval;
        post(msg);
    }

    public void removeTimer(int linkid, int id)
    {
        NetMsg msg = new NetMsg(NetMsg.TYPE_DEL_TIMER, linkid);
        msg.id = id;
        post(msg);
    }

    /** Removes every timer of the link. */
    public void removeTimer(int linkid)
    {
        removeTimer(linkid, -1);
    }

    /** Stops the network thread after closing every link; a later create starts a new one. */
    public void release()
    {
        post(new NetMsg(NetMsg.TYPE_RELEASE, 0));
    }

    /** While some link wants high priority, the thread wakes at least every 100 ms. */
    public void enterHPMode()
    {
        // The wakeup cuts short a select that already started with the 1000 ms cap, so the next
        // pass uses 100 ms.
        mHPCount.incrementAndGet();
        wakeup();
    }

    public void exitHPMode()
    {
        // A CAS loop, so racing exits never go below zero. With count 1 and two exits, one sets 0,
        // and the other reads 0 and returns.
        int count;
        do
        {
            count = mHPCount.get();
            if (count <= 0)
            {
                return;
            }
        }
        while (!mHPCount.compareAndSet(count, count - 1));
    }

    private void post(NetMsg msg)
    {
        // Queued before the thread check, so a message posted while the thread is being started is
        // still picked up by getMsgs.
        synchronized (mMsgs)
        {
            mMsgs.add(msg);
        }
        synchronized (this)
        {
            // Opens the selector and starts the thread lazily on the first post, and again after
            // releaseDirect has cleared both.
            if (mThread == null)
            {
                try
                {
                    mSelector = Selector.open();
                }
                catch (IOException e)
                {
                    ProtoLog.error("NetMgr.post, selector open failed: " + e);
                    return;
                }
                mThread = new NetThread(this);
                mThread.startThread();
            }
        }
        // Interrupts a blocked select so the new message is handled now rather than after the
        // timeout.
        wakeup();
    }

    private void wakeup()
    {
        Selector selector = mSelector;
        if (selector != null)
        {
            selector.wakeup();
        }
    }

    // ---- called on the network thread ----

    public void getMsgs(List<NetMsg> out)
    {
        // Drains everything in one locked step, so the messages are run without holding the lock.
        synchronized (mMsgs)
        {
            out.addAll(mMsgs);
            mMsgs.clear();
        }
    }

    public void select()
    {
        Selector selector = mSelector;
        if (selector == null)
        {
            return;
        }
        // The wait is the cap shortened to the earliest timer deadline, at least 1 ms. With cap
        // 1000 and a 300 ms timer last fired 250 ms ago: min(1000, max(1, 50)) = 50. An overdue
        // timer yields 1, since select(0) would block indefinitely.
        long timeout = mHPCount.get() > 0 ? SELECT_TIMEOUT_HP : SELECT_TIMEOUT;
        long now = System.currentTimeMillis();
        for (NetTimer timer : mTimers)
        {
            timeout = Math.min(timeout, Math.max(1, timer.last + timer.interval - now));
        }
        try
        {
            selector.select(timeout);
        }
        catch (IOException e)
        {
            ProtoLog.error("NetMgr.select, " + e);
        }
        // Each key leaves the selected set as it is handled; otherwise the next select would
        // report it again.
        Iterator<SelectionKey> it = selector.selectedKeys().iterator();
        while (it.hasNext())
        {
            SelectionKey key = it.next();
            it.remove();
            Link link = (Link) key.attachment();
            // A key cancelled earlier in this pass, for example by a handler closing its link, is
            // invalid and skipped.
            if (link == null || !key.isValid())
            {
                continue;
            }
            try
            {
                if (key.isConnectable())
                {
                    // false means the connect is still pending and the key keeps OP_CONNECT. Once
                    // it is true, updateInterest switches to read, plus write if sends queued up
                    // while connecting.
                    if (((SocketChannel) link.channel).finishConnect())
                    {
                        updateInterest(link);
                        link.handler.onConnected();
                    }
                    // Reading and writing wait for a later pass once the connect completes.
                    continue;
                }
                if (key.isReadable())
                {
                    read(link);
                }
                // Checked again because read may have dropped the link.
                if (key.isValid() && key.isWritable())
                {
                    flush(link);
                }
            }
            catch (IOException e)
            {
                ProtoLog.error("NetMgr.select, link " + link.id + " failed: " + e);
                // Any I/O error on a key ends that link and reports onDisconnected; the other keys
                // are still handled.
                drop(link);
            }
        }
        // Timers are checked after I/O on every pass, whether select returned for a key, a wakeup
        // or the timeout.
        fireTimers();
    }

    private void read(Link link) throws IOException
    {
        // A TCP link loops until the channel has nothing more (n == 0). A datagram link handles
        // one datagram per readiness.
        while (true)
        {
            mReadBuffer.clear();
            int n = ((ByteChannel) link.channel).read(mReadBuffer);
            // A negative count is end of stream: the peer closed.
            if (n < 0)
            {
                drop(link);
                return;
            }
            if (n == 0)
            {
                return;
            }
            mReadBuffer.flip();
            // Copies exactly n bytes, so the handler keeps its own buffer while mReadBuffer is
            // reused.
            ByteBuffer data = ByteBuffer.allocate(n);
            data.put(mReadBuffer);
            data.flip();
            link.handler.onData(data);
            // Also stops if the handler closed this link inside onData.
            if (!link.tcp || !mLinks.containsKey(link.id))
            {
                return;
            }
        }
    }

    private void flush(Link link) throws IOException
    {
        while (!link.pending.isEmpty())
        {
            ByteBuffer buf = link.pending.getFirst();
            ((ByteChannel) link.channel).write(buf);
            // A partial write means the socket buffer is full; the rest waits for OP_WRITE.
            if (buf.hasRemaining())
            {
                break;
            }
            link.pending.removeFirst();
        }
        // Drops OP_WRITE once the queue is empty, so select does not keep waking on an
        // always-writable socket.
        updateInterest(link);
    }

    private void updateInterest(Link link)
    {
        if (link.key != null && link.key.isValid())
        {
            link.key.interestOps(SelectionKey.OP_READ | (link.pending.isEmpty() ? 0 : SelectionKey.OP_WRITE));
        }
    }

    private void fireTimers()
    {
        long now = System.currentTimeMillis();
        // Iterates a copy because a handler may add or remove timers; contains skips any removed
        // during this pass.
        for (NetTimer timer : new ArrayList<>(mTimers))
        {
            if (!mTimers.contains(timer) || now - timer.last < timer.interval)
            {
                continue;
            }
            // last becomes now rather than last + interval, so a late timer fires once instead of
            // in a catch-up burst.
            timer.last = now;
            Link link = mLinks.get(timer.linkid);
            // A timer whose link is unknown is skipped but stays in the list.
            if (link != null)
            {
                link.handler.onTimer(timer.linkid, timer.id);
            }
        }
    }

    /** The link ends on its own (peer closed or I/O error): closed, then its handler told. */
    private void drop(Link link)
    {
        // Closing first means the link is out of mLinks and its timers are gone before the handler
        // runs.
        closeDirect(link.id);
        link.handler.onDisconnected();
    }

    public void createDirect(int linkid, boolean istcp, INetLinkHandler handler)
    {
        Link link = new Link();
        link.id = linkid;
        link.tcp = istcp;
        link.handler = handler;
        // The link has no channel yet; sendDirect ignores it until connectDirect opens one.
        mLinks.put(linkid, link);
    }

    public void connectDirect(int linkid, String ip, int port)
    {
        Link link = mLinks.get(linkid);
        if (link == null)
        {
            return;
        }
        try
        {
            InetSocketAddress address = new InetSocketAddress(ip, port);
            if (link.tcp)
            {
                SocketChannel channel = SocketChannel.open();
                channel.configureBlocking(false);
                link.channel = channel;
                boolean connected = channel.connect(address);
                // OP_CONNECT while the non-blocking connect is pending; select finishes it with
                // finishConnect.
                link.key = channel.register(mSelector, connected ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT, link);
                if (connected)
                {
                    link.handler.onConnected();
                }
            }
            else
            {
                // A UDP connect only fixes the peer address, so the link is reported connected at
                // once.
                DatagramChannel channel = DatagramChannel.open();
                channel.configureBlocking(false);
                channel.connect(address);
                link.channel = channel;
                link.key = channel.register(mSelector, SelectionKey.OP_READ, link);
                link.handler.onConnected();
            }
        }
        catch (Exception e)
        {
            ProtoLog.error("NetMgr.connectDirect, " + ip + ":" + port + " failed: " + e);
            // Any failure, including an unresolved address, closes the link and reports
            // onDisconnected.
            drop(link);
        }
    }

    public void sendDirect(int linkid, byte[] buf, int offset, int len)
    {
        Link link = mLinks.get(linkid);
        if (link == null || link.channel == null)
        {
            return;
        }
        link.pending.add(ByteBuffer.wrap(buf, offset, len));
        // Writes at once unless the connect is still pending. Bytes queued then go out after
        // finishConnect, when updateInterest adds OP_WRITE.
        if (link.key != null && link.key.isValid() && (link.key.interestOps() & SelectionKey.OP_CONNECT) == 0)
        {
            try
            {
                flush(link);
            }
            catch (IOException e)
            {
                ProtoLog.error("NetMgr.sendDirect, link " + linkid + " failed: " + e);
                drop(link);
            }
        }
    }

    public void closeDirect(int linkid)
    {
        // Timers are removed even for an unknown id; otherwise a second close does nothing.
        Link link = mLinks.remove(linkid);
        removeTimerDirect(linkid, -1);
        if (link == null)
        {
            return;
        }
        if (link.key != null)
        {
            // Cancelling the key keeps a later select from reporting this link.
            link.key.cancel();
        }
        if (link.channel != null)
        {
            try
            {
                link.channel.close();
            }
            catch (IOException e)
            {
                ProtoLog.error("NetMgr.closeDirect, " + e);
            }
        }
        link.pending.clear();
    }

    public void addTimerDirect(int linkid, int id, int interval)
    {
        // Re-adding an existing id replaces that timer and restarts its interval from now.
        removeTimerDirect(linkid, id);
        NetTimer timer = new NetTimer();
        timer.linkid = linkid;
        timer.id = id;
        timer.interval = interval;
        // The first firing comes one interval after adding, not immediately.
        timer.last = System.currentTimeMillis();
        mTimers.add(timer);
    }

    /** An id below zero removes every timer of the link. */
    public void removeTimerDirect(int linkid, int id)
    {
        Iterator<NetTimer> it = mTimers.iterator();
        while (it.hasNext())
        {
            NetTimer timer = it.next();
            if (timer.linkid == linkid && (id < 0 || timer.id == id))
            {
                it.remove();
            }
        }
    }

    public void releaseDirect()
    {
        // Copies the keys because closeDirect removes entries from mLinks during the loop.
        for (Integer linkid : new ArrayList<>(mLinks.keySet()))
        {
            closeDirect(linkid);
        }
        mTimers.clear();
        // Clears mThread and mSelector under the lock that post uses, so the next post opens a new
        // selector and starts a new thread.
        synchronized (this)
        {
            try
            {
                if (mSelector != null)
                {
                    mSelector.close();
                }
            }
            catch (IOException e)
            {
                ProtoLog.error("NetMgr.releaseDirect, " + e);
            }
            mSelector = null;
            mThread = null;
        }
    }
}
