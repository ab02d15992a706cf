/*
 * Checks that ProtoLink3 carries length-prefixed frames over a real loopback TCP socket in both
 * directions. The test's server socket plays the peer: it reads the frame the link sends field by
 * field, then writes a reply in two pieces so the link must put it back together before handing it
 * to onData. The handler's latches and queue pass events from the link's threads to the test
 * thread, and closing the peer's socket must end with onDisconnected and a link that reports
 * itself not connected.
 */
package com.sankuai.xm.protobase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The long connection's link over loopback: connect, send a packet, receive a packet that
 * arrives in pieces, and see the peer close.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtoLink3Test {

    @Test
    public void linkSendsAndReassemblesPacketsOverTcp() throws Exception {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        final int[] receivedUri = new int[1];

        // Port 0 lets the system choose a free port and the backlog of 1 is enough for the single
        // link, which reads the port back through getLocalPort.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ProtoLink3 link = new ProtoLink3(true, new IProtoLinkHandler() {
                @Override
                public void onData(int linkid, byte[] pb) {
                    // Reads the int that follows the 4-byte length prefix, the same field that the
                    // peer reads second from the link's own frame.
                    receivedUri[0] = java.nio.ByteBuffer.wrap(pb).getInt(4);
                    received.add(pb);
                }

                @Override
                public void onParseError(byte[] pb) {
                }

                @Override
                public void onConnected(int linkid) {
                    connected.countDown();
                }

                @Override
                public void onDisconnected(int linkid) {
                    disconnected.countDown();
                }

                @Override
                public void onTimer(int linkid, int id) {
                }
            }, false);
            link.connect("127.0.0.1", server.getLocalPort());

            try (Socket peer = server.accept()) {
                // Nothing is sent before onConnected has fired, so send never runs on a link that
                // is still connecting.
                assertTrue(connected.await(5, TimeUnit.SECONDS));

                PBasePing ping = new PBasePing();
                ping.setRequestStamp(1234567890123L);
                byte[] out = ping.marshall();
                link.send(out, 0, out.length);

                DataInputStream in = new DataInputStream(peer.getInputStream());
                // 18 is the whole frame, including this length int itself: 4 (length) + 4 + 2 + 8
                // (the stamp), matching the reads below and the length checked at the end.
                assertEquals(18, in.readInt());
                assertEquals(1966080010, in.readInt());
                // This short is read only to reach the stamp, and its value is not checked.
                in.readShort();
                assertEquals(1234567890123L, in.readLong());

                PBasePing reply = new PBasePing();
                reply.setRequestStamp(42L);
                byte[] bytes = reply.marshall();
                OutputStream os = peer.getOutputStream();
                // The first 5 bytes hold the full length and one byte of the next int, and the
                // pause lets the link read them on their own, so the link must wait for the rest
                // before it delivers anything.
                os.write(bytes, 0, 5);
                os.flush();
                Thread.sleep(200);
                os.write(bytes, 5, bytes.length - 5);
                os.flush();

                // On a timeout poll returns null, and the length check below then fails with a
                // NullPointerException rather than hanging.
                byte[] packet = received.poll(5, TimeUnit.SECONDS);
                assertEquals(18, packet.length);
                assertEquals(1966080010, receivedUri[0]);
                PBasePing parsed = new PBasePing();
                parsed.unmarshall(packet);
                assertEquals(42L, parsed.getRequestStamp());
            }
            // The try block has closed the peer's socket by now, so the link sees end of stream
            // and has to report it.
            assertTrue(disconnected.await(5, TimeUnit.SECONDS));
            assertTrue(!link.isConnected());
        }
    }
}
