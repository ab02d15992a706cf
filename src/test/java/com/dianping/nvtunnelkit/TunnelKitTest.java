/*
 * Runs the idle-shark NioTunnel, the TunnelService and a plain BaseTunnel against Peer, a tunnel
 * server that each test starts on a loopback port. Each NioTunnel gets a unique name and a Pool of
 * addresses to connect to. Its requests are awaited with a 20-second time-out. Peer counts
 * accepted connections, key exchanges, distribution frames and answered requests; the tests read
 * those counts to tell which connection or peer served a request. Every tunnel and peer made is
 * listed, so tearDown can close them all.
 */
package com.dianping.nvtunnelkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.SharkTestPeer;
import com.dianping.nvnetwork.util.EventBus2;
import com.dianping.nvtunnelkit.secure.SecureRequestInfo;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.tntunnel.AddressPool;
import com.dianping.nvtunnelkit.tntunnel.BaseTunnel;
import com.dianping.nvtunnelkit.tntunnel.TnConnection;
import com.meituan.android.aurora.AppStart;

import dianping.com.idleshark.net.event.AddressChangedEvent;
import dianping.com.idleshark.net.model.NetRequest;
import dianping.com.idleshark.net.model.NetResponse;
import dianping.com.idleshark.net.tunnel.NioTunnel;
import dianping.com.idleshark.net.tunnel.NioTunnelBuilder;
import dianping.com.idleshark.net.tunnel.TunnelService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tunnel kit against a loopback peer: connect, key exchange, a secure request and its answer,
 * a connection the peer drops (the request fails with -152 and the next one goes over a new
 * connection), and an address race.
 */
@RunWith(RobolectricTestRunner.class)
public class TunnelKitTest {

    /**
     * Static, so tunnel names stay unique across all tests run in one process.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();
    private final List<NioTunnel> tunnels = new ArrayList<>();
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the app's start sends its own requests; they must not reach the test's peers
        AppStart.settle();
    }

    @After
    public void tearDown() throws IOException {
        for (NioTunnel t : tunnels) {
            t.closeTunnel();
        }
        for (Peer p : peers) {
            p.close();
        }
        // These two reset process-wide state, so a later test starts with the service off and no
        // debug tunnel address.
        TunnelService.setEnabled(false);
        NVGlobal.debugTunnelAddress(null, 0);
    }

    @Test
    public void aSecureRequestGoesOverTheTunnelAndItsAnswerComesBack() throws Exception {
        Peer peer = peer();
        NioTunnel tunnel = tunnel(new Pool(peer.address()), false);
        tunnel.startTunnel();

        NetResponse response = send(tunnel, "https://m.api.example/shop?id=1");

        assertEquals(200, response.statusCode());
        assertEquals("tunnel:GET https://m.api.example/shop?id=1", new String(response.result(), StandardCharsets.UTF_8));
        assertEquals("127.0.0.1", response.traceId);
        assertEquals(1, peer.keyRequests.get());
        // each connection announces itself (a slow machine may give the tunnel a second one)
        assertTrue(peer.distributionRequests.get() >= 1);
    }

    @Test
    public void aDroppedConnectionFailsItsRequestAndTheTunnelReconnects() throws Exception {
        Peer peer = peer();
        NioTunnel tunnel = tunnel(new Pool(peer.address()), false);
        tunnel.startTunnel();
        assertEquals(200, send(tunnel, "https://m.api.example/a").statusCode());

        // The peer closes the socket on the next secure request instead of answering it.
        peer.dropNextRequest = true;
        assertEquals(-152, send(tunnel, "https://m.api.example/b").statusCode());

        assertEquals(200, send(tunnel, "https://m.api.example/c").statusCode());
        // Two accepted sockets: a and b shared the first, which the peer dropped, and c needed a
        // new one.
        assertEquals(2, peer.accepted.get());
    }

    @Test
    public void theRaceOrdersTheAddressesByTheirConnections() throws Exception {
        Peer peer = peer();
        // Binding a free port and closing it at once leaves an address where nothing listens any
        // more.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        SocketAddress dead = new InetSocketAddress(InetAddress.getLoopbackAddress(), gone.getLocalPort());
        gone.close();
        Pool pool = new Pool(dead, peer.address());
        NioTunnel tunnel = tunnel(pool, true);
        tunnel.startTunnel();

        // A copy goes to notifyAddresses; the loop below watches the pool's own list, which is
        // listed dead address first.
        tunnel.notifyAddresses(new ArrayList<>(pool.getAddresses()));
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds until the peer's address leads the pool; the asserts then
        // need the order peer, dead, and a request that still works.
        while (!pool.getAddresses().get(0).equals(peer.address()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertEquals(peer.address(), pool.getAddresses().get(0));
        assertEquals(dead, pool.getAddresses().get(1));
        assertEquals(200, send(tunnel, "https://m.api.example/raced").statusCode());
    }

    @Test
    public void theTunnelServiceMovesToNewAddressesWhenTheyChange() throws Exception {
        Peer first = peer();
        NVGlobal.debugTunnelAddress("127.0.0.1", first.port());
        TunnelService service = TunnelService.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(200, serviceSend(service, "https://m.api.example/first").statusCode());
        assertEquals(1, first.requests.get());

        Peer second = peer();
        second.key = first.key;
        NVGlobal.debugTunnelAddress("127.0.0.1", second.port());
        // The event is posted after the debug address moves; the loop waits up to 20 seconds for
        // the second peer to accept, then pauses 200 ms before sending.
        EventBus2.getInstance().post(new AddressChangedEvent());
        long end = System.currentTimeMillis() + 20000;
        while (second.accepted.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);

        assertEquals(200, serviceSend(service, "https://m.api.example/second").statusCode());
        // Each peer served exactly one request, so the second request did not go to the first
        // peer.
        assertEquals(1, first.requests.get());
        assertEquals(1, second.requests.get());
    }

    @Test
    public void aTunnelOpensWhenTheNetworkComesBackAndClosesWhenItGoes() {
        // a tunnel that keeps the kit's own network listener (the idle-shark one swaps in its own)
        BaseTunnel<TnConnection> plain = new BaseTunnel<TnConnection>(RuntimeEnvironment.getApplication(),
                new NioTunnelBuilder().setTunnelName("tunnelkit-test-" + NAMES.incrementAndGet()), new Pool()) {
            @Override
            protected TnConnection createConnection(SocketAddress address, SocketSecureManager secureManager) {
                // No connection is ever made and the Pool is empty, so the test sees only the open
                // and closed state.
                return null;
            }

            @Override
            public void post(Runnable runnable) {
                // Running posted work inline finishes the listener's work before onStateChanged
                // returns, so isClosed can be asserted at once; postDelayed drops its runnable.
                runnable.run();
            }

            @Override
            public void postDelayed(Runnable runnable, long delayMillis) {
            }
        };
        plain.getNetworkListener().onStateChanged(true);
        assertFalse(plain.isClosed());
        plain.getNetworkListener().onStateChanged(false);
        assertTrue(plain.isClosed());
    }

    private static NetResponse serviceSend(TunnelService service, String url) {
        // Blocks with a 20-second Rx time-out, so a missing answer fails the test with a
        // TimeoutException instead of hanging.
        return service.exec(new NetRequest(url, "GET", null)).timeout(20, TimeUnit.SECONDS).toBlocking().first();
    }

    private Peer peer() throws IOException {
        Peer p = new Peer();
        p.start();
        peers.add(p);
        return p;
    }

    /** The idle-shark tunnel, built as its service builds it (with time-outs that a busy machine meets). */
    private NioTunnel tunnel(Pool pool, boolean race) {
        // Ten-second connect and request time-outs and one retry; only the race test turns racing
        // on.
        NioTunnel t = new NioTunnelBuilder()
                .setSecureConfig(new SecureRequestInfo())
                .setTunnelName("tunnelkit-test-" + NAMES.incrementAndGet())
                .setConnectTimeout(10000)
                .setRequestTimeout(10000)
                .setRetryCount(1)
                .setRaceEnabled(race)
                .build(RuntimeEnvironment.getApplication(), pool);
        // Listed so tearDown closes it even when an assert fails.
        tunnels.add(t);
        return t;
    }

    private static NetResponse send(NioTunnel tunnel, String url) {
        NetResponse response = tunnel.exec(new NetRequest(url, "GET", null)).timeout(20, TimeUnit.SECONDS).toBlocking().first();
        // Every NioTunnel response here must carry connectionType 1.
        assertEquals(1, response.connectionType);
        return response;
    }

    static class Pool implements AddressPool {
        /**
         * CopyOnWriteArrayList lets the tunnel change the list from its own threads while the test
         * reads it; getAddresses hands out this live list, so the race's reordering is seen.
         */
        private final List<SocketAddress> addresses = new CopyOnWriteArrayList<>();

        Pool(SocketAddress... list) {
            for (SocketAddress a : list) {
                addresses.add(a);
            }
        }

        @Override
        public List<SocketAddress> getAddresses() {
            return addresses;
        }

        @Override
        public void addAddress(SocketAddress address) {
            addresses.add(address);
        }

        @Override
        public void clear() {
            addresses.clear();
        }
    }

    /**
     * The tunnel server's side on loopback: key exchange, distribution request (80), requests (101)
     * answered by encrypted responses (103) carrying "METHOD URL".
     */
    static class Peer extends SharkTestPeer {
        private final ServerSocket server;
        private final List<Socket> sockets = new CopyOnWriteArrayList<>();
        /**
         * Incremented per accepted socket before it is served, so it counts connections, not
         * requests.
         */
        final AtomicInteger accepted = new AtomicInteger();
        final AtomicInteger keyRequests = new AtomicInteger();
        final AtomicInteger distributionRequests = new AtomicInteger();
        final AtomicInteger requests = new AtomicInteger();
        /**
         * Volatile: set on the test thread, read on a serving thread; answer clears it, so each
         * setting drops one request.
         */
        volatile boolean dropNextRequest;

        Peer() throws IOException {
            super("kb", "kt");
            // Port 0 takes a free loopback port; bound in the constructor, so port() and address()
            // work before the peer starts.
            server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        }

        int port() {
            return server.getLocalPort();
        }

        SocketAddress address() {
            return new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort());
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Each socket is served on its own daemon thread so the loop can accept the
                    // next; close() makes accept throw, which ends the loop.
                    final Socket s = server.accept();
                    accepted.incrementAndGet();
                    sockets.add(s);
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            serve(s);
                        }
                    };
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // closed by the test
            }
        }

        void close() throws IOException {
            server.close();
            for (Socket s : sockets) {
                s.close();
            }
        }

        private void serve(Socket s) {
            try {
                serveFrames(s);
            } catch (Exception e) {
                // the connection is gone
            }
        }

        @Override
        protected boolean answer(Socket s, DataOutputStream out, Frame f) throws Exception {
            // Pings return true with no reply, as do frames with other flags or a 101 not marked
            // secure.
            if (f.ping) {
                return true;
            }
            if (f.flag == 80) {
                distributionRequests.incrementAndGet();
            } else if (f.flag == 90) {
                keyRequests.incrementAndGet();
                answerKey(out, f.json);
            } else if (f.flag == 101 && f.secure) {
                if (dropNextRequest) {
                    dropNextRequest = false;
                    // The dropped request is not counted in requests; false comes back only here,
                    // after the socket is closed.
                    s.close();
                    return false;
                }
                requests.incrementAndGet();
                JSONObject answer = new JSONObject().put("i", f.json.getString("i")).put("c", 200)
                        .put("h", new JSONObject());
                byte[] body = ("tunnel:" + f.json.getString("m") + " " + f.json.getString("u")).getBytes(StandardCharsets.UTF_8);
                writeSecure(out, 103, answer, body);
            }
            return true;
        }
    }
}
