/*
 * Drives RxAndroidUtnConnectionService against a UDP peer that the test itself runs on a loopback
 * port. The peer answers pings and gathers a request's blocks. It then unzips them and sends back
 * a response chain whose body is "udp:" plus the request URL. The first request must come back
 * with -181 while getServer() is still null. The test then polls until the ping answer has set a
 * server, and checks that a second request returns 200 with that body.
 */
package com.dianping.nvnetwork.utn.client;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.utn.BaseRequest;
import com.dianping.nvnetwork.utn.ResponseBlock;
import com.dianping.nvnetwork.utn.ResponseChain;
import com.dianping.nvnetwork.utn.UtnResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;

/**
 * UTN (HTTP over UDP) against a loopback peer: no server is known before a ping is answered, then
 * requests go as blocks and their answer comes back as blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class UtnConnectionTest {

    private DatagramSocket peer;

    @After
    public void tearDown() {
        NVGlobal.debugTunnelAddress(null, 0);
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void aRequestGoesOverUdpOnceAServerAnsweredThePing() throws Exception {
        peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final DatagramSocket udp = peer;
        Thread t = new Thread() {
            @Override
            public void run() {
                // One receive buffer serves every datagram, so each block's payload is copied into
                // request before the next receive overwrites it.
                byte[] buf = new byte[2048];
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        udp.receive(p);
                        ByteBuffer in = ByteBuffer.wrap(buf, 0, p.getLength());
                        int type = in.get();
                        if (type == 1) {
                            // A ping (type 1) gets a 5-byte pong: type 2, then the ping's int
                            // echoed in ByteBuffer's big-endian order, e.g. ping 01 00 00 00 07
                            // gives 02 00 00 00 07.
                            byte[] pong = ByteBuffer.allocate(5).put((byte) 2).putInt(in.getInt()).array();
                            udp.send(new DatagramPacket(pong, 5, p.getSocketAddress()));
                        } else if (type == 3) {
                            // Request block layout: one skipped byte, the request id, a short
                            // count, one more short, then payload appended to what earlier blocks
                            // brought.
                            in.get();
                            BaseRequest req = new BaseRequest();
                            req.requestId = in.getInt();
                            int count = in.getShort();
                            in.getShort();
                            request.write(buf, in.position(), in.remaining());
                            // Blocks are gathered until one whose count field is 1 arrives; only
                            // then is the joined gzip payload unpacked and answered.
                            if (count != 1) {
                                continue;
                            }
                            byte[] plain = gunzip(request.toByteArray());
                            // The unzipped request is JSON ended by a zero byte; only the text
                            // before it is parsed, and its "u" field is echoed in the body.
                            int end = 0;
                            while (plain[end] != 0) {
                                end++;
                            }
                            UtnResponse resp = new UtnResponse();
                            resp.statusCode = 200;
                            resp.body = ("udp:" + new JSONObject(new String(plain, 0, end, StandardCharsets.UTF_8)).getString("u"))
                                    .getBytes(StandardCharsets.UTF_8);
                            for (ResponseBlock b : new ResponseChain(req, resp).blocks) {
                                byte[] data = b.encode(ResponseBlock.TYPE_RESPONSE);
                                udp.send(new DatagramPacket(data, data.length, p.getSocketAddress()));
                            }
                            // Empties the gathered payload so the next request's blocks start
                            // fresh.
                            request.reset();
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        // Daemon, so the receive loop cannot keep the JVM alive; tearDown's close makes receive
        // throw and ends it.
        t.setDaemon(true);
        t.start();
        NVGlobal.debugTunnelAddress("127.0.0.1", peer.getLocalPort());

        RxAndroidUtnConnectionService utn = new RxAndroidUtnConnectionService(RuntimeEnvironment.getApplication());
        String url = "https://merchant-api.example/mapi/shop.mp?id=3";
        assertEquals(-181, utn.exec(new Request.Builder().url(url).get()).toBlocking().first().statusCode());
        // Waits up to 20 seconds of wall time for the ping answer to set a server before the
        // second request is sent.
        long end = System.currentTimeMillis() + 20000;
        while (utn.getServer() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Response response = utn.exec(new Request.Builder().url(url).get()).toBlocking().first();
        assertEquals(200, response.statusCode());
        assertEquals("udp:" + url, new String(response.result(), StandardCharsets.UTF_8));
        assertEquals(3, response.source);
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
