package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.standin.merchantapi.MerchantApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
    private TunnelPeer tunnelPeer;

    @After
    public void tearDown() throws IOException {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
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
        SocketSecureManager.newInstance().removeSecureInfo2Local();
        // the app's tunnel is one for the run: let it see its connection close
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Response exec(Request request) throws Exception {
        return await(new NVDefaultNetworkService(RuntimeEnvironment.getApplication()).exec(request));
    }

    private static Response await(rx.Observable<Response> observable) throws Exception {
        Future<Response> f = observable.toBlocking().toFuture();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                return f.get(20, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // the tunnel's thread runs by the test clock
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            }
        }
        throw new AssertionError("no response");
    }

    @Test
    public void aBrokenTunnelFallsBackToHttp() throws Exception {
        server = new MerchantApiServer().start().useAsAppMockServer();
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
        assertTrue(accepted.get() >= 1);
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
        assertEquals("tunnel:" + url, new String(response.result(), StandardCharsets.UTF_8));
        assertEquals(1, response.source);
        assertTrue(tunnelPeer.secureRequests.get() >= 1);
    }

    @Test
    public void anExpiredKeyFailsTheRequestAndIsMadeAgain() throws Exception {
        peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        tunnelPeer = new TunnelPeer(peer);
        tunnelPeer.expireFirst = true;
        tunnelPeer.start();
        NVGlobal.debugTunnelAddress("127.0.0.1", peer.getLocalPort());

        Response response = await(new com.dianping.nvnetwork.tunnel.RxAndroidTunnelService(RuntimeEnvironment.getApplication())
                .exec(new Request.Builder().url("https://merchant-api.example/mapi/login.mp?user=demo&pass=demo123").get()));
        assertEquals(-140, response.statusCode());
        long end = System.currentTimeMillis() + 5000;
        while (tunnelPeer.keyRequests.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(2, tunnelPeer.keyRequests.get());
    }

    @Test
    public void theNioTunnelCarriesTheSameProtocol() throws Exception {
        peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        tunnelPeer = new TunnelPeer(peer);
        tunnelPeer.start();
        NVGlobal.debugTunnelAddress("127.0.0.1", peer.getLocalPort());

        String url = "https://merchant-api.example/mapi/order.mp?id=8";
        Response response = await(new com.dianping.nvnetwork.tunnel2.RxAndroidNIOTunnelService(RuntimeEnvironment.getApplication())
                .exec(new Request.Builder().url(url).get()));
        assertEquals(200, response.statusCode());
        assertEquals("tunnel:" + url, new String(response.result(), StandardCharsets.UTF_8));
        assertTrue(tunnelPeer.secureRequests.get() >= 1);
    }

    /**
     * The server side of the tunnel's protocol, written apart from the client's code: frames of
     * [0xff][version][device][flag][secure][length:4][plain:2][plain json][secure part], ECDH key
     * exchange (flags 90/91), encrypted requests (101) answered by encrypted responses (103).
     */
    static class TunnelPeer extends Thread {
        private final ServerSocket ss;
        final AtomicInteger secureRequests = new AtomicInteger();
        final AtomicInteger keyRequests = new AtomicInteger();
        /** Answers the first request with "key expired" instead of its response. */
        volatile boolean expireFirst;
        private byte[] key;
        private volatile Socket socket;

        TunnelPeer(ServerSocket ss) {
            this.ss = ss;
            setDaemon(true);
        }

        @Override
        public void run() {
            try (Socket s = ss.accept()) {
                socket = s;
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                while (true) {
                    int head = in.read();
                    if (head < 0) {
                        return;
                    }
                    if (head == 0) {
                        out.write(0);
                        continue;
                    }
                    in.readUnsignedByte();
                    in.readUnsignedByte();
                    int flag = in.readUnsignedByte();
                    boolean secure = in.readUnsignedByte() == 1;
                    int length = in.readInt();
                    byte[] plain = new byte[in.readUnsignedShort()];
                    in.readFully(plain);
                    byte[] rest = new byte[length - 2 - plain.length];
                    in.readFully(rest);
                    if (secure) {
                        rest = crypt(Cipher.DECRYPT_MODE, rest);
                    }
                    int jl = ((rest[0] & 0xff) << 8) | (rest[1] & 0xff);
                    JSONObject json = new JSONObject(new String(rest, 2, jl, StandardCharsets.UTF_8));
                    if (flag == 90) {
                        keyRequests.incrementAndGet();
                        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
                        gen.initialize(new ECGenParameterSpec("secp256r1"));
                        KeyPair pair = gen.generateKeyPair();
                        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
                        ka.init(pair.getPrivate());
                        ka.doPhase(KeyFactory.getInstance("EC").generatePublic(
                                new X509EncodedKeySpec(Base64.getDecoder().decode(json.getString("k")))), true);
                        key = MessageDigest.getInstance("SHA-256").digest(ka.generateSecret());
                        JSONObject answer = new JSONObject().put("b", "b1").put("t", "t1").put("e", 600)
                                .put("k", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
                        write(out, 91, false, part(answer.toString(), new byte[0]));
                    } else if (flag == 101 && secure && expireFirst && secureRequests.getAndIncrement() == 0) {
                        write(out, 69, "{\"i\":\"" + json.getString("i") + "\"}", part("{\"s\":94}", new byte[0]));
                    } else if (flag == 101 && secure) {
                        secureRequests.incrementAndGet();
                        JSONObject answer = new JSONObject().put("i", json.getString("i")).put("c", 200)
                                .put("h", new JSONObject());
                        byte[] body = ("tunnel:" + json.getString("u")).getBytes(StandardCharsets.UTF_8);
                        write(out, 103, true, crypt(Cipher.ENCRYPT_MODE, part(answer.toString(), body)));
                    }
                }
            } catch (Exception e) {
                // the test closed the peer
            }
        }

        void close() throws IOException {
            Socket s = socket;
            if (s != null) {
                s.close();
            }
        }

        private static byte[] part(String json, byte[] body) {
            byte[] j = json.getBytes(StandardCharsets.UTF_8);
            byte[] p = new byte[2 + j.length + body.length];
            p[0] = (byte) (j.length >>> 8);
            p[1] = (byte) j.length;
            System.arraycopy(j, 0, p, 2, j.length);
            System.arraycopy(body, 0, p, 2 + j.length, body.length);
            return p;
        }

        private byte[] crypt(int mode, byte[] data) throws Exception {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            if (mode == Cipher.DECRYPT_MODE) {
                c.init(mode, k, new GCMParameterSpec(128, data, 0, 12));
                return c.doFinal(data, 12, data.length - 12);
            }
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            c.init(mode, k, new GCMParameterSpec(128, iv));
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(iv);
            o.write(c.doFinal(data));
            return o.toByteArray();
        }

        private static void write(DataOutputStream out, int flag, boolean secure, byte[] rest) throws IOException {
            write(out, flag, secure ? "{\"b\":\"b1\",\"t\":\"t1\"}" : "{}", rest);
        }

        private static void write(DataOutputStream out, int flag, String plainJson, byte[] rest) throws IOException {
            boolean secure = plainJson.contains("\"b\"");
            byte[] plain = plainJson.getBytes(StandardCharsets.UTF_8);
            out.write(0xff);
            out.write(1);
            out.write(1);
            out.write(flag);
            out.write(secure ? 1 : 0);
            out.writeInt(2 + plain.length + rest.length);
            out.writeShort(plain.length);
            out.write(plain);
            out.write(rest);
            out.flush();
        }
    }
}
