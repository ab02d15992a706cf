package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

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
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;




import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Requests of the NV network service go over the Shark tunnel first (the debug tunnel address
 * points it at a loopback peer) and over HTTP when the tunnel breaks.
 */
@RunWith(RobolectricTestRunner.class)
public class TunnelFailoverTest {

    private MerchantApiServer server;
    private ServerSocket peer;
    /**
     * Set only by the tests that use the full protocol peer; the fallback test uses a bare accept
     * loop.
     */
    private TunnelPeer tunnelPeer;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @After
    public void tearDown() throws IOException {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        // Clears the debug address so later tests do not dial this test's closed peer.
        NVGlobal.debugTunnelAddress(null, 0);
        if (server != null) {
            server.stop();
        }
        if (peer != null) {
            peer.close();
        }
        if (tunnelPeer != null) {
            tunnelPeer.close();
        }
        // the app's tunnel is one for the run: let it see its connection close
        try {
            // Gives the shared tunnel 200 ms to notice its connection closing before the key is
            // removed.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // after the wait: a key answer the connection read before its close is dropped too
        SocketSecureManager.newInstance().removeSecureInfo2Local();
    }

    /**
     * A fresh service per call, with its answer awaited on the test clock.
     */
    private Response exec(Request request) throws Exception {
        return await(new NVDefaultNetworkService(RuntimeEnvironment.getApplication()).exec(request));
    }

    private static Response await(rx.Observable<Response> observable) throws Exception {
        return NetworkMockTest.await(observable.toBlocking().toFuture());
    }

    @Test
    public void aBrokenTunnelFallsBackToHttp() throws Exception {
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Port 0 picks a free port, with a backlog of 5 and loopback only.
        peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final AtomicInteger accepted = new AtomicInteger();
        final ServerSocket ss = peer;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket s = ss.accept();
                        accepted.incrementAndGet();
                        // Closing each socket right after accepting it breaks every tunnel
                        // connection, which forces the HTTP fallback.
                        s.close();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }.start();
        NVGlobal.debugTunnelAddress("127.0.0.1", peer.getLocalPort());

        Response response = exec(new Request.Builder()
                .url("https://merchant-api.example/mapi/login.mp?user=demo&pass=demo123").get());
        assertEquals(200, response.statusCode());
        // The tunnel was attempted at least once, possibly more if it reconnects.
        assertTrue(accepted.get() >= 1);
        // The request then went over HTTP exactly once.
        assertEquals(1, server.hits("/mapi/login.mp"));
    }

    @Test
    public void anHttpsRequestGoesOverTheTunnelOnceTheKeyIsMade() throws Exception {
        peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        tunnelPeer = new TunnelPeer(peer);
        tunnelPeer.start();
        NVGlobal.debugTunnelAddress("127.0.0.1", peer.getLocalPort());

        String url = "https://merchant-api.example/mapi/shop.mp?id=7";
        Response response = exec(new Request.Builder().url(url).get());
        assertEquals(200, response.statusCode());
        // The peer's body is "tunnel:" plus the request URL, so this proves the tunnel carried the
        // answer.
        assertEquals("tunnel:" + url, new String(response.result(), StandardCharsets.UTF_8));
        // This tunnel-carried answer has source 1.
        assertEquals(1, response.source);
        assertTrue(tunnelPeer.secureRequests.get() >= 1);
    }

    @Test
    public void anExpiredKeyFailsTheRequestAndIsMadeAgain() throws Exception {
        peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        tunnelPeer = new TunnelPeer(peer);
        // The first encrypted request is answered with "key expired" instead of a response.
        tunnelPeer.expireFirst = true;
        tunnelPeer.start();
        NVGlobal.debugTunnelAddress("127.0.0.1", peer.getLocalPort());

        // Uses the tunnel service directly, with no HTTP fallback, so the expiry error reaches the
        // test as a status.
        Response response = await(new com.dianping.nvnetwork.tunnel.RxAndroidTunnelService(RuntimeEnvironment.getApplication())
                .exec(new Request.Builder().url("https://merchant-api.example/mapi/login.mp?user=demo&pass=demo123").get()));
        // The expired-key answer surfaces as status -140.
        assertEquals(-140, response.statusCode());
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s of real time for the client to redo the key exchange.
        while (tunnelPeer.keyRequests.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Exactly two key exchanges: the first one and the remake after expiry.
        assertEquals(2, tunnelPeer.keyRequests.get());
    }

    @Test
    public void theNioTunnelCarriesTheSameProtocol() throws Exception {
        peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        tunnelPeer = new TunnelPeer(peer);
        tunnelPeer.start();
        NVGlobal.debugTunnelAddress("127.0.0.1", peer.getLocalPort());

        String url = "https://merchant-api.example/mapi/order.mp?id=8";
        // Same peer and frame format, but through the NIO tunnel service.
        Response response = await(new com.dianping.nvnetwork.tunnel2.RxAndroidNIOTunnelService(RuntimeEnvironment.getApplication())
                .exec(new Request.Builder().url(url).get()));
        assertEquals(200, response.statusCode());
        assertEquals("tunnel:" + url, new String(response.result(), StandardCharsets.UTF_8));
        assertTrue(tunnelPeer.secureRequests.get() >= 1);
    }

    /** The tunnel's server side: encrypted requests (101) answered by encrypted responses (103). */
    static class TunnelPeer extends SharkTestPeer {
        private final ServerSocket ss;
        /**
         * Counts encrypted requests; in the expiry case the counter also marks that the first
         * request has been spent.
         */
        final AtomicInteger secureRequests = new AtomicInteger();
        final AtomicInteger keyRequests = new AtomicInteger();
        /** Answers the first request with "key expired" instead of its response. */
        volatile boolean expireFirst;
        private volatile Socket socket;

        TunnelPeer(ServerSocket ss) {
            // Passes "b1" and "t1" as the keys that go into this peer's frames.
            super("b1", "t1");
            this.ss = ss;
        }

        @Override
        public void run() {
            // Serves only the first connection it accepts, and closes it when the frames stop.
            try (Socket s = ss.accept()) {
                // Kept so that close can end the connection from the test thread.
                socket = s;
                serveFrames(s);
            } catch (Exception e) {
                // the test closed the peer
            }
        }

        @Override
        protected boolean answer(Socket s, DataOutputStream out, Frame f) throws Exception {
            // A heartbeat is echoed with a single zero byte.
            if (f.ping) {
                out.write(0);
            } else if (f.flag == 90) {
                keyRequests.incrementAndGet();
                // Flag 90 is a key request; the answer (91) carries this peer's public key and
                // keeps the shared AES key.
                answerKey(out, f.json);
            } else if (f.flag == 101 && f.secure && expireFirst && secureRequests.getAndIncrement() == 0) {
                // getAndIncrement in the condition above makes only the first request take this
                // branch. Its answer uses flag 69 and status 94 in a plain part, with no "b" in
                // the plain JSON, so the frame is sent unencrypted.
                write(out, 69, "{\"i\":\"" + f.json.getString("i") + "\"}", part("{\"s\":94}", new byte[0]));
            } else if (f.flag == 101 && f.secure) {
                secureRequests.incrementAndGet();
                // Echoes the request id "i", so the client can match the response, along with code
                // 200 and empty headers.
                JSONObject answer = new JSONObject().put("i", f.json.getString("i")).put("c", 200)
                        .put("h", new JSONObject());
                writeSecure(out, 103, answer, ("tunnel:" + f.json.getString("u")).getBytes(StandardCharsets.UTF_8));
            }
            // Never stops on its own; reading ends when the client or the test closes the socket.
            return true;
        }

        void close() throws IOException {
            // A local copy of the volatile field; it stays null when no client has connected yet.
            Socket s = socket;
            if (s != null) {
                s.close();
            }
        }
    }
}
