package com.dianping.nvtunnelkit;

import static org.junit.Assert.assertEquals;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.util.EventBus2;
import com.dianping.nvtunnelkit.secure.SecureRequestInfo;
import com.dianping.nvtunnelkit.tntunnel.AddressPool;

import dianping.com.idleshark.net.event.AddressChangedEvent;
import dianping.com.idleshark.net.model.NetRequest;
import dianping.com.idleshark.net.model.NetResponse;
import dianping.com.idleshark.net.tunnel.NioTunnel;
import dianping.com.idleshark.net.tunnel.NioTunnelBuilder;
import dianping.com.idleshark.net.tunnel.TunnelService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The tunnel kit against a loopback peer: connect, key exchange, a secure request and its answer,
 * a connection the peer drops (the request fails with -152 and the next one goes over a new
 * connection), and an address race.
 */
@RunWith(RobolectricTestRunner.class)
public class TunnelKitTest {

    private static final AtomicInteger NAMES = new AtomicInteger();
    private final List<NioTunnel> tunnels = new ArrayList<>();
    private final List<Peer> peers = new ArrayList<>();

    @After
    public void tearDown() throws IOException {
        for (NioTunnel t : tunnels) {
            t.closeTunnel();
        }
        for (Peer p : peers) {
            p.close();
        }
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
        assertEquals(1, peer.distributionRequests.get());
    }

    @Test
    public void aDroppedConnectionFailsItsRequestAndTheTunnelReconnects() throws Exception {
        Peer peer = peer();
        NioTunnel tunnel = tunnel(new Pool(peer.address()), false);
        tunnel.startTunnel();
        assertEquals(200, send(tunnel, "https://m.api.example/a").statusCode());

        peer.dropNextRequest = true;
        assertEquals(-152, send(tunnel, "https://m.api.example/b").statusCode());

        assertEquals(200, send(tunnel, "https://m.api.example/c").statusCode());
        assertEquals(2, peer.accepted.get());
    }

    @Test
    public void theRaceOrdersTheAddressesByTheirConnections() throws Exception {
        Peer peer = peer();
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        SocketAddress dead = new InetSocketAddress(InetAddress.getLoopbackAddress(), gone.getLocalPort());
        gone.close();
        Pool pool = new Pool(dead, peer.address());
        NioTunnel tunnel = tunnel(pool, true);
        tunnel.startTunnel();

        tunnel.notifyAddresses(new ArrayList<>(pool.getAddresses()));
        long end = System.currentTimeMillis() + 5000;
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
        EventBus2.getInstance().post(new AddressChangedEvent());
        long end = System.currentTimeMillis() + 5000;
        while (second.accepted.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);

        assertEquals(200, serviceSend(service, "https://m.api.example/second").statusCode());
        assertEquals(1, first.requests.get());
        assertEquals(1, second.requests.get());
    }

    private static NetResponse serviceSend(TunnelService service, String url) {
        return service.exec(new NetRequest(url, "GET", null)).timeout(10, TimeUnit.SECONDS).toBlocking().first();
    }

    private Peer peer() throws IOException {
        Peer p = new Peer();
        p.start();
        peers.add(p);
        return p;
    }

    /** The idle-shark tunnel, built as its service builds it. */
    private NioTunnel tunnel(Pool pool, boolean race) {
        NioTunnel t = new NioTunnelBuilder()
                .setSecureConfig(new SecureRequestInfo())
                .setTunnelName("tunnelkit-test-" + NAMES.incrementAndGet())
                .setConnectTimeout(3000)
                .setRequestTimeout(5000)
                .setRetryCount(1)
                .setRaceEnabled(race)
                .build(RuntimeEnvironment.getApplication(), pool);
        tunnels.add(t);
        return t;
    }

    private static NetResponse send(NioTunnel tunnel, String url) {
        NetResponse response = tunnel.exec(new NetRequest(url, "GET", null)).timeout(10, TimeUnit.SECONDS).toBlocking().first();
        assertEquals(1, response.connectionType);
        return response;
    }

    static class Pool implements AddressPool {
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
     * The tunnel server's side on loopback: [0xff][version][device][flag][secure][length:4]
     * [plain:2][plain json][secure part]; ECDH key exchange (90 -> 91), distribution request (80),
     * requests (101) answered by encrypted responses (103) carrying "METHOD URL".
     */
    static class Peer extends Thread {
        private final ServerSocket server;
        private final List<Socket> sockets = new CopyOnWriteArrayList<>();
        final AtomicInteger accepted = new AtomicInteger();
        final AtomicInteger keyRequests = new AtomicInteger();
        final AtomicInteger distributionRequests = new AtomicInteger();
        final AtomicInteger requests = new AtomicInteger();
        volatile boolean dropNextRequest;
        volatile byte[] key;

        Peer() throws IOException {
            server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            setDaemon(true);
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
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                while (true) {
                    int head = in.read();
                    if (head < 0) {
                        return;
                    }
                    if (head == 0) {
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
                    if (flag == 80) {
                        distributionRequests.incrementAndGet();
                    } else if (flag == 90) {
                        keyRequests.incrementAndGet();
                        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
                        gen.initialize(new ECGenParameterSpec("secp256r1"));
                        KeyPair pair = gen.generateKeyPair();
                        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
                        ka.init(pair.getPrivate());
                        ka.doPhase(KeyFactory.getInstance("EC").generatePublic(
                                new X509EncodedKeySpec(Base64.getDecoder().decode(json.getString("k")))), true);
                        key = MessageDigest.getInstance("SHA-256").digest(ka.generateSecret());
                        JSONObject answer = new JSONObject().put("b", "kb").put("t", "kt").put("e", 600)
                                .put("k", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
                        write(out, 91, "{}", part(answer.toString(), new byte[0]));
                    } else if (flag == 101 && secure) {
                        if (dropNextRequest) {
                            dropNextRequest = false;
                            s.close();
                            return;
                        }
                        requests.incrementAndGet();
                        JSONObject answer = new JSONObject().put("i", json.getString("i")).put("c", 200)
                                .put("h", new JSONObject());
                        byte[] body = ("tunnel:" + json.getString("m") + " " + json.getString("u")).getBytes(StandardCharsets.UTF_8);
                        write(out, 103, "{\"b\":\"kb\",\"t\":\"kt\"}", crypt(Cipher.ENCRYPT_MODE, part(answer.toString(), body)));
                    }
                }
            } catch (Exception e) {
                // the connection is gone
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

        private static synchronized void write(DataOutputStream out, int flag, String plainJson, byte[] rest) throws IOException {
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
